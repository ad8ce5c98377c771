package com.privotec.mobile.services;

import java.util.TimerTask;

/**
 * Delay timer that shows the dialog if still wanted.
 */
class ProgressDialogService$1 extends TimerTask
{
	final ProgressDialogService this$0;

	ProgressDialogService$1(ProgressDialogService service)
	{
		this$0 = service;
	}

	@Override
	public void run()
	{
		this$0.showProgressDialogAfterDelay();
	}
}
