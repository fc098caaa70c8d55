/*
 * Non-cancelable two-button confirmation dialog with a transparent background. Each button reports
 * DIALOG_OK or DIALOG_CANCEL to an optional listener and then dismisses the dialog.
 */
package com.lorretra.xysdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lorretra.xysdk.tools.ResourceUtils;

public class EnsureDialog extends AlertDialog {
	/**
	 * May be null; both buttons then only dismiss the dialog.
	 */
	private EnsureListener listener;
	public static final int DIALOG_OK = 0;
	public static final int DIALOG_CANCEL = 1;

	public EnsureDialog(Context context, EnsureListener listener) {
		super(context);
		setCancelable(false);
		this.listener = listener;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * Called once per button tap with DIALOG_OK or DIALOG_CANCEL, before the dialog is dismissed.
	 */
	interface EnsureListener {
		public void ensureRes(int code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayId(getContext(), "xysdk_ensure_dialog"));
		findViewById(ResourceUtils.getWidgetId(getContext(), "xysdk_ensure")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.ensureRes(DIALOG_OK);
				EnsureDialog.this.dismiss();
			}
		});
		findViewById(ResourceUtils.getWidgetId(getContext(), "xysdk_cancel")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.ensureRes(DIALOG_CANCEL);
				EnsureDialog.this.dismiss();
			}
		});
	}

}
