/*
 * Two-button dialog that passes the user's choice to a DialogClickListener and then closes itself.
 */
package com.drameto.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.zalvotro.R;

/**
 * 首次进入时询问是否接收推送
 */
public class PushDialog extends Dialog implements View.OnClickListener {

	private DialogClickListener listener;

	public PushDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_dialog);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	public void setClickListener(DialogClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Any click not on btnConfirm counts as cancel. setClickListener must be called first,
		// because listener is used here without a null check.
		if (v.getId() == R.id.btnConfirm) {
			listener.onConfirmClickListener();
		} else {
			listener.onCancelClickListener();
		}
		// Dismissed after the callback, so the listener still sees the dialog open.
		dismiss();
	}

	public interface DialogClickListener {
		void onConfirmClickListener();

		void onCancelClickListener();
	}
}
