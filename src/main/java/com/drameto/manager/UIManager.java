/*
 * Builds app-styled dialogs from layouts without showing them. Each call makes a new Dialog, so
 * the caller must keep the reference to dismiss it.
 */
package com.drameto.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zalvotro.R;

/**
 * 公共对话框
 */
public class UIManager
{
	/**
	 * 加载中对话框；由调用者显示和关闭
	 */
	public static Dialog getLoadingDialog(Context context)
	{
		Dialog dialog = new Dialog(context, R.style.netLoadingDialog);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	/**
	 * 试用期已过的提示框；确定按钮关闭它
	 */
	public static Dialog getCommWarnDialog2(Context context)
	{
		final Dialog dialog = new Dialog(context, R.style.notitleDialog);
		dialog.setContentView(R.layout.layout_common_dialog2);
		// The close action is wired here, so callers only need to call show().
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		return dialog;
	}
}
