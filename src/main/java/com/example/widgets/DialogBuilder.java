/*
 * Thin wrapper over AlertDialog.Builder. The setters pass through and return this for chaining,
 * and show builds and displays the dialog.
 */
package com.example.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示对话框：标题、内容、确定和取消按钮
 */
public class DialogBuilder {
	private final AlertDialog.Builder builder;

	public DialogBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	/**
	 * builder, init, create and setup change nothing and only return this, so any of them can
	 * start a chain.
	 */
	public DialogBuilder builder() {
		return this;
	}

	public DialogBuilder init() {
		return builder();
	}

	public DialogBuilder create() {
		return builder();
	}

	public DialogBuilder setup() {
		return builder();
	}

	public DialogBuilder setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public DialogBuilder setMsg(String msg) {
		builder.setMessage(msg);
		return this;
	}

	public DialogBuilder setMessage(String msg) {
		return setMsg(msg);
	}

	public DialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
		builder.setPositiveButton(text, wrap(listener));
		return this;
	}

	public DialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
		builder.setNegativeButton(text, wrap(listener));
		return this;
	}

	public void show() {
		// Each call builds a new dialog from the same settings.
		builder.show();
	}

	// 按钮点击后对话框关闭，再交给调用方的监听
	private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cast holds because the dialog comes from AlertDialog.Builder. which is the
				// button constant, so the caller's listener receives the pressed Button view.
				listener.onClick(((AlertDialog) dialog).getButton(which));
			}
		};
	}
}
