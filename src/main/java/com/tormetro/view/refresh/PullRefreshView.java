package com.tormetro.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.tormetro.yjjy_pos_android.R;

/**
 * Wraps one scrolling content view (the XML child). Pulling down at the top and letting go past
 * the header's height calls OnPullListener.onRefresh(); pulling up at the bottom past the
 * footer's height calls onLoad(). The header/footer stay shown until refreshFinish().
 * Both gestures are off until PullRefreshUtil.setRefresh turns them on.
 */
public class PullRefreshView extends ViewGroup {

	public interface OnPullListener {
		void onRefresh();

		void onLoad();
	}

	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int RELEASE_TO_ACT = 2;
	private static final int WORKING = 3;

	private TextView header;
	private TextView footer;
	private View content;
	private OnPullListener listener;
	private boolean refreshEnable;
	private boolean loadMoreEnable;
	private int state = IDLE;
	/** +1 while the header is pulled, -1 while the footer is pulled. */
	private int direction;
	private float downY;
	private final int touchSlop;
	private final Scroller scroller;

	public PullRefreshView(Context context) {
		this(context, null);
	}

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = (TextView) inflater.inflate(R.layout.refresh_head, this, false);
		footer = (TextView) inflater.inflate(R.layout.refresh_load_more, this, false);
		addView(header);
		addView(footer);
	}

	public void setOnPullListener(OnPullListener listener) {
		this.listener = listener;
	}

	public void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setLoadMoreEnable(boolean enable) {
		loadMoreEnable = enable;
	}

	/** Ends a refresh or load: the header/footer slide away. */
	public void refreshFinish() {
		state = IDLE;
		direction = 0;
		header.setText("下拉刷新");
		footer.setText("上拉加载更多");
		smoothScrollTo(0);
	}

	private View content() {
		if (content == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != header && child != footer) {
					content = child;
					break;
				}
			}
		}
		return content;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		measureChild(header, childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		measureChild(footer, childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		View c = content();
		if (c != null) {
			c.measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		header.layout(0, -header.getMeasuredHeight(), width, 0);
		View c = content();
		if (c != null) {
			c.layout(0, 0, width, height);
		}
		footer.layout(0, height, width, height + footer.getMeasuredHeight());
	}

	private boolean atTop() {
		View c = content();
		return c == null || !c.canScrollVertically(-1);
	}

	private boolean atBottom() {
		View c = content();
		return c == null || !c.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (state == WORKING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev);
		default:
			break;
		}
		return false;
	}

	/** Starts a pull when the finger moved far enough in a direction that is on. */
	private boolean startPull(MotionEvent ev) {
		float dy = ev.getY() - downY;
		if (dy > touchSlop && refreshEnable && atTop()) {
			direction = 1;
		} else if (dy < -touchSlop && loadMoreEnable && atBottom()) {
			direction = -1;
		} else {
			return false;
		}
		state = PULLING;
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == WORKING) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Nothing inside took the touch (e.g. an empty list): follow it here.
			downY = ev.getY();
			return refreshEnable || loadMoreEnable;
		}
		if (direction == 0 && !(ev.getAction() == MotionEvent.ACTION_MOVE && startPull(ev))) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel, so the pull feels heavy.
			int offset = (int) ((ev.getY() - downY) / 2);
			if (direction > 0) {
				offset = Math.max(offset, 0);
				scrollTo(0, -offset);
				boolean past = offset >= header.getHeight();
				state = past ? RELEASE_TO_ACT : PULLING;
				header.setText(past ? "松开刷新" : "下拉刷新");
			} else {
				offset = Math.min(offset, 0);
				scrollTo(0, -offset);
				boolean past = -offset >= footer.getHeight();
				state = past ? RELEASE_TO_ACT : PULLING;
				footer.setText(past ? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_ACT) {
				state = WORKING;
				if (direction > 0) {
					header.setText("正在刷新...");
					smoothScrollTo(-header.getHeight());
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					footer.setText("正在加载...");
					smoothScrollTo(footer.getHeight());
					if (listener != null) {
						listener.onLoad();
					}
				}
			} else {
				refreshFinish();
			}
			return true;
		default:
			return true;
		}
	}

	private void smoothScrollTo(int y) {
		scroller.forceFinished(true);
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}
}
