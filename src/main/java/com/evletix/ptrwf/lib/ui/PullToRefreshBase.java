package com.evletix.ptrwf.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list under a header that a downward pull at the top of the list uncovers; released past
 * the threshold it refreshes: the header stays until onRefreshComplete().
 */
public abstract class PullToRefreshBase extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	static final int RESET = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	static final String[] TEXTS = { "", "下拉刷新", "释放立即刷新", "正在刷新…" };

	private final ListView refreshableView;
	private final TextView header;
	private final int threshold;
	private final int touchSlop;
	private OnRefreshListener listener;
	private boolean refreshEnabled = true;
	private int state = RESET;
	private float downY;
	private boolean dragging;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(0xFF888888);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract ListView createRefreshableView(Context context);

	public ListView getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public boolean isRefreshing() {
		return state == REFRESHING;
	}

	public void onRefreshComplete() {
		setState(RESET, 0);
	}

	private void setState(int newState, int headerHeight) {
		state = newState;
		header.setText(TEXTS[newState]);
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = headerHeight;
		header.setLayoutParams(lp);
	}

	private boolean isReadyForPull() {
		ListView lv = refreshableView;
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!refreshEnabled || state == REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop && isReadyForPull()) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		int pull = (int) Math.max(0, (ev.getY() - downY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setState(pull >= threshold ? RELEASE : PULL, pull);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (ev.getAction() == MotionEvent.ACTION_UP && pull >= threshold) {
				setState(REFRESHING, threshold);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setState(RESET, 0);
			}
			break;
		}
		return true;
	}
}
