/*
 * Shows a dialog around a given view with OK and cancel buttons. Only OK reaches the caller's
 * callback; cancel just closes the dialog.
 */
package com.torsarex.futoubang.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

	/** 点击确定时调用 */
	public interface dialogMessageClick {
		void sure();
	}

	/** 显示 view 的对话框，带确定和取消 */
	public static void showViewDialog(Context context, View view,
			final dialogMessageClick click) {
		new AlertDialog.Builder(context).setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback runs on OK while the dialog is being dismissed.
						click.sure();
					}
				}).setNegativeButton("取消", null).show();
	}
}
