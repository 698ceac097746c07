/*
 * A single-line TextView whose text scrolls as a marquee without end, even when the view lacks
 * real focus.
 */
package com.example.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直滚动的跑马灯文字
 */
public class ScrollFocusTextView extends TextView {

	public ScrollFocusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee indefinitely instead of stopping after a fixed number of passes.
		setMarqueeRepeatLimit(-1);
	}

	// 始终当作有焦点，跑马灯才会滚动
	@Override
	public boolean isFocused() {
		return true;
	}
}
