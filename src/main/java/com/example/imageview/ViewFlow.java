/*
 * Shows one adapter item at a time by swapping its single child on each selection change, and the
 * page index wraps so the pages loop. Swipes caught in onInterceptTouchEvent and onTouchEvent
 * become setSelection calls. After startAutoFlowTimer, a self-reposting Runnable on the main
 * Handler advances one page every timeSpan ms; a touch pauses it and releasing restarts it. An
 * attached CircleFlowIndicator reads getCount and getSelectedItemPosition and is invalidated on
 * every change.
 */
package com.example.imageview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 横向翻页显示 adapter 的各项：左右滑动翻页，可定时自动翻页，循环显示
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter adapter;
	/**
	 * Current page, kept in 0..getCount()-1 by setSelection.
	 */
	private int position;
	/**
	 * A positive value caps the page count below the adapter's item count; 0 uses all items.
	 */
	private int sideBuffer;// 实际的页数
	/**
	 * Delay between automatic page turns, in milliseconds.
	 */
	private long timeSpan = 3000;
	/**
	 * Set once the timer has been started, so that releasing a touch can restart it.
	 */
	private boolean autoFlow;
	private CircleFlowIndicator indicator;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private float downX;

	/**
	 * Reposts itself, so it keeps running until removed from the handler.
	 */
	private final Runnable flowTask = new Runnable() {
		@Override
		public void run() {
			setSelection(position + 1);
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// Reset before setSelection so the new adapter starts on its first page.
		position = 0;
		removeAllViewsInLayout();
		if (getCount() > 0) {
			setSelection(0);
		} else {
			requestLayout();
		}
	}

	// 页数：setSideBuffer 给的张数，没给时为 adapter 的项数
	public int getCount() {
		int count = adapter == null ? 0 : adapter.getCount();
		// For example, an adapter with 5 items gives 3 pages with sideBuffer 3, and 5 pages with
		// sideBuffer 8.
		return sideBuffer > 0 ? Math.min(sideBuffer, count) : count;
	}

	public void setSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setViewFlow(this);
	}

	public int getSelectedItemPosition() {
		return position;
	}

	@Override
	public View getSelectedView() {
		return getChildAt(0);
	}

	@Override
	public void setSelection(int pos) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Wraps both ways: with 3 pages, -1 becomes 2 and 3 becomes 0.
		position = (pos % count + count) % count;
		View old = getChildAt(0);
		removeAllViewsInLayout();
		// The previous page view is offered as convertView so the adapter can rebind it instead of
		// building a new one.
		addViewInLayout(adapter.getView(position, old, this), 0,
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		requestLayout();
		invalidate();
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	public void startAutoFlowTimer() {
		autoFlow = true;
		// Removing first stops repeated calls from stacking several timers.
		handler.removeCallbacks(flowTask);
		handler.postDelayed(flowTask, timeSpan);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so the Runnable does not keep running after the view is detached.
		handler.removeCallbacks(flowTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View child = getChildAt(0);
		if (child != null) {
			// The child always gets the exact width; this view's height follows the child unless
			// the parent fixed it.
			child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				setMeasuredDimension(getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildAt(0);
		if (child != null) {
			child.layout(0, 0, r - l, b - t);
		}
	}

	// 横向拖动时由本控件接管，点击仍交给当前页
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			handler.removeCallbacks(flowTask);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			handler.removeCallbacks(flowTask);
			// Returning true on down keeps the rest of the gesture coming here.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop) {
				// A leftward drag (dx < 0) shows the next page and a rightward drag the previous
				// one; drags within the touch slop change nothing. downX was set here, or in
				// onInterceptTouchEvent when the gesture was taken over partway through.
				setSelection(dx < 0 ? position + 1 : position - 1);
			}
			// 继续往下，恢复自动翻页
		case MotionEvent.ACTION_CANCEL:
			if (autoFlow) {
				startAutoFlowTimer();
			}
			return true;
		}
		return true;
	}
}
