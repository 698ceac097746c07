/*
 * Shows or hides the last child of a vertical layout; with two or more children the first becomes
 * a handle that toggles it, and the content starts hidden after inflation until a tap or a call to
 * open().
 */
package com.example.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 抽屉：最后一个子 View 是内容；有两个子 View 时第一个是把手，点把手开合。初始关闭，open()/close() 由代码调用
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With a single child there is no handle, so that child can only be shown by calling
		// open().
		if (getChildCount() > 1) {
			getChildAt(0).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any state other than VISIBLE, including INVISIBLE, counts as closed, so a
					// tap opens it.
					if (content().getVisibility() == View.VISIBLE) {
						close();
					} else {
						open();
					}
				}
			});
		}
		// Runs after inflation so the content starts hidden; the layout needs at least one child
		// here because content() is dereferenced.
		close();
	}

	private View content() {
		return getChildAt(getChildCount() - 1);
	}

	public void open() {
		content().setVisibility(View.VISIBLE);
	}

	public void close() {
		content().setVisibility(View.GONE);
	}
}
