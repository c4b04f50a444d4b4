package com.valbevo.lemon.android.views.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valbevo.lemon.android.R;

/**
 * 下拉刷新基类
 * Wraps a scrolling view T. Pulling down at its start (or, in Mode.BOTH, up at its end) reveals a
 * loading header; releasing once the header is fully shown calls onRefresh once and keeps the
 * header until onRefreshComplete(). Subclasses place the header (the list keeps it as its only
 * header row); the footer sits below T.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final float FRICTION = 2.0f;

	public static enum Mode {
		PULL_FROM_START, BOTH
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing = false;
	// 1 while pulling from the start, -1 from the end, 0 otherwise
	private int mPullDirection = 0;
	private float mInitialY;
	private int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		mRefreshableView = createRefreshableView(context, attrs);
		// T is built from this view's attributes: keep its id and visibility out of the way.
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		addHeaderLayout(mHeaderLayout);
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/**
	 * Puts the header above the refreshable view.
	 */
	protected void addHeaderLayout(View header) {
		super.addView(header, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Children declared inside this view in XML go into the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * Ends a refresh and hides the header; does nothing when no refresh is running.
	 */
	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderLayout.reset();
			mFooterLayout.reset();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			startPullIfReady(ev.getY());
			break;
		}
		return mPullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mPullDirection = 0;
			return isReadyForPullStart() || (mMode == Mode.BOTH && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			if (startPullIfReady(ev.getY())) {
				getPullingLayout().setPull(getPullDistance(ev.getY()));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
			if (startPullIfReady(ev.getY())) {
				LoadingLayout layout = getPullingLayout();
				int distance = getPullDistance(ev.getY());
				mPullDirection = 0;
				if (distance >= layout.getContentHeight()) {
					mRefreshing = true;
					layout.setRefreshing();
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					layout.reset();
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (mPullDirection != 0) {
				getPullingLayout().reset();
				mPullDirection = 0;
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Starts a pull once the finger has moved past the touch slop towards an edge that T has
	 * reached. Returns whether a pull is under way.
	 */
	private boolean startPullIfReady(float y) {
		if (mPullDirection == 0) {
			float dy = y - mInitialY;
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mPullDirection = 1;
			} else if (-dy > mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
				mPullDirection = -1;
			}
		}
		return mPullDirection != 0;
	}

	private LoadingLayout getPullingLayout() {
		return mPullDirection > 0 ? mHeaderLayout : mFooterLayout;
	}

	private int getPullDistance(float y) {
		return Math.round(Math.max(0, (y - mInitialY) * mPullDirection) / FRICTION);
	}

	/**
	 * The header or footer: the pull_to_refresh_header_vertical content, shown as far as it has
	 * been pulled by moving it out of its own bounds with a negative padding.
	 */
	static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private boolean mFromStart;
		private View mInner;
		private ImageView mImage;
		private ProgressBar mProgress;
		private TextView mText;
		private TextView mSubText;
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel;

		LoadingLayout(Context context, boolean fromStart) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			mFromStart = fromStart;
			LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
			mInner = findViewById(R.id.fl_inner);
			mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
			mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
			mText = (TextView) findViewById(R.id.pull_to_refresh_text);
			mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
			mPullLabel = context.getString(fromStart ? R.string.pull_to_refresh_pull_label
					: R.string.pull_to_refresh_from_bottom_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			reset();
		}

		int getContentHeight() {
			mInner.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			return mInner.getMeasuredHeight();
		}

		void setPull(int distance) {
			showPart(distance);
			mText.setText(distance >= getContentHeight() ? mReleaseLabel : mPullLabel);
		}

		void setRefreshing() {
			showPart(getContentHeight());
			mImage.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mText.setText(mRefreshingLabel);
		}

		void reset() {
			showPart(0);
			mImage.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mText.setText(mPullLabel);
		}

		private void showPart(int visible) {
			int offset = visible - getContentHeight();
			if (mFromStart) {
				setPadding(0, offset, 0, 0);
			} else {
				setPadding(0, 0, 0, offset);
			}
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubText.setText(label);
			mSubText.setVisibility(label == null ? View.GONE : View.VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable imageDrawable) {
			mImage.setImageDrawable(imageDrawable);
		}

		@Override
		public void setTextTypeface(Typeface typeface) {
			mText.setTypeface(typeface);
		}
	}
}
