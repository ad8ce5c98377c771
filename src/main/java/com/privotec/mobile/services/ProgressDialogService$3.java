package com.privotec.mobile.services;

/**
 * Hides on the UI thread, only if currently visible.
 */
class ProgressDialogService$3
	implements Runnable
{
	final ProgressDialogService this$0;

	ProgressDialogService$3(ProgressDialogService service)
	{
		this$0 = service;
	}

	@Override
	public void run()
	{
		if (this$0.dialog.isShowing())
		{
			this$0.dialog.hide();
		}
	}
}
