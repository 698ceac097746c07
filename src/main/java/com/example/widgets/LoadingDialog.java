/*
 * Builds a modal loading dialog in code: a horizontal row with a spinner and a label, padded by 16
 * density-independent pixels. Neither the back key nor a touch outside cancels it, so the code
 * that shows it must also dismiss it.
 */
package com.example.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的模态对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp converted to pixels and truncated; at density 1.5 this gives 24 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}

	public static LoadingDialog create(Context context) {
		return new LoadingDialog(context);
	}

	/**
	 * Same as create; each call builds a new dialog.
	 */
	public static LoadingDialog createDialog(Context context) {
		return create(context);
	}
}
