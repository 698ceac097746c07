/*
 * Draws one dot per ViewFlow page, with the current page opaque white and the others translucent.
 * It reads the page count and position from the ViewFlow on every measure and draw, and ViewFlow
 * invalidates it after each page change.
 */
package com.example.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 的页码圆点，当前页为实心白点
 */
public class CircleFlowIndicator extends View {
	private ViewFlow viewFlow;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Called from ViewFlow.setFlowIndicator; triggers a relayout because the dot count sets the
	 * width.
	 */
	void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = viewFlow == null ? 0 : viewFlow.getCount();
		// Each dot takes 4 radii, plus a margin of 2 radii: density 2 gives radius 8, so five dots
		// ask for 176×32 px.
		setMeasuredDimension(resolveSize((int) (radius * 4 * count + radius * 2), widthMeasureSpec),
				resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewFlow == null ? 0 : viewFlow.getCount();
		// Centers the row of dots; in a 176 px view with five dots the centers are 24, 56, 88, 120
		// and 152.
		float left = (getWidth() - radius * 4 * count) / 2 + radius * 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == viewFlow.getSelectedItemPosition() ? Color.WHITE : 0x88FFFFFF);
			canvas.drawCircle(left + i * radius * 4, getHeight() / 2f, radius, paint);
		}
	}
}
