/*
 * A ViewPager that sets its height to that of its tallest attached page before the normal measure
 * runs.
 */
package com.example.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随当前页内容的 ViewPager
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each page is measured with the pager's width and an almost unbounded height, which
			// gives its natural height; pages the pager has not attached are not counted.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// Pages of 120 and 300 px give an exact height of 300; with no pages, or only empty ones,
		// the original height spec is kept.
		super.onMeasure(widthMeasureSpec, height == 0 ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
