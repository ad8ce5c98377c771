package com.privotec.mobile.services;

import com.privotec.mpandroid.R;

/**
 * Shows the dialog on the UI thread with the custom layout.
 */
class ProgressDialogService$2
	implements Runnable
{
	final ProgressDialogService this$0;

	ProgressDialogService$2(ProgressDialogService service)
	{
		this$0 = service;
	}

	@Override
	public void run()
	{
		this$0.dialog.onStart();
		this$0.dialog.show();
		// Content view is set after show.
		this$0.dialog.setContentView(R.layout.progress_dialog);
	}
}
