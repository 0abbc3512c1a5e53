/*
 * Horizontal selection strip, used here for floors, whose item labels come from a string list and
 * are bound into a LinearLayout inside an SSHorizontalScrollView. A separator image sits between
 * each pair of consecutive items, so item i is child 2*i, and every selection index is doubled
 * before it reaches setFocused. An item click reports the item index to the FloorSelectListener
 * and moves the highlight. The header and footer buttons scroll by one item width and are enabled
 * or disabled after each layout and each scroll. setVisibility is overridden to scale the strip
 * horizontally, selecting and centring mDefaultSelected when shown, so setListData and
 * setDefaultSelected belong before showing it.
 */
package com.baidu.components.street.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.baidu.BaiduMap.fute.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 创建一个支持横向列表滑动的复杂案例。
 * 支持单击切换。
 * 
 */
public class SSHorizontalList extends FrameLayout implements View.OnClickListener,
		View.OnTouchListener, SSHorizontalScrollView.ScrollListener {
	private SSHorizontalScrollView mScrollView;
	private LinearLayout mListView;
	private ImageButton mHeaderView;
	private ImageButton mFooterView;
	private Button mLineLeft;
	private Button mLineRight;

	/**
	 * 列表数据
	 */
	private SimpleAdapter mListAdapter;

	/**
	 * 按钮焦点按钮索引
	 */
	private int mFocusedPosition;

	private Context mContext;

	/**
	 * Receives item indices, not child indices; while it is null, every click, including header
	 * and footer clicks, is ignored.
	 */
	private FloorSelectListener mOnClickListener;

	/**
	 * Item index, not child index; it is doubled when applied in the show animation.
	 */
	private int mDefaultSelected;

	public SSHorizontalList(Context context) {
		super(context);
		mContext = context;
	}

	public SSHorizontalList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SSHorizontalList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 改写改方法以实现动画
	 */
	@Override
	public void setVisibility(int visibility) {
		// The hide branch only calls super.setVisibility(GONE) when its animation ends, so
		// getVisibility still reports VISIBLE during a hide, and a VISIBLE request made then
		// returns here without restoring the strip.
		if (getVisibility() == visibility) {
			return;
		}

		switch (visibility) {
		case View.VISIBLE:

			super.setVisibility(visibility);

			// Scales X from 0 to 1 with Y fixed at 1 around the default pivot at the left edge, so
			// the strip grows rightwards.
			ScaleAnimation animShow = new ScaleAnimation(0f, 1f, 1, 1);
			animShow.setDuration(500);
			animShow.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation paramAnimation) {
					setFocused(mDefaultSelected * 2);
					// 让改楼层按钮尽量居于中间
					View child = mListView.getChildAt(mDefaultSelected * 2);
					if (child != null) {
						// Offset centres the child in the viewport: with a scroll width of 300,
						// child width 60 and total padding 20, offset = (300-60-20)/2 = 110, so a
						// child at left 400 gives scrollTo(290).
						int offset = (mScrollView.getWidth() - child.getWidth()
								- mScrollView.getTotalPadding()) / 2;
						mScrollView.scrollTo(child.getLeft() - offset, 0);
					}
				}

				public void onAnimationRepeat(Animation paramAnimation) {
				}

				public void onAnimationEnd(Animation paramAnimation) {
				}
			});

			startAnimation(animShow);

			break;
		// INVISIBLE is treated like GONE, so the strip always ends up GONE after the shrink.
		case View.INVISIBLE:
		case View.GONE:
			ScaleAnimation animGone = new ScaleAnimation(1f, 0f, 1, 1);
			animGone.setDuration(500);
			animGone.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation paramAnimation) {
				}

				public void onAnimationRepeat(Animation paramAnimation) {
				}

				public void onAnimationEnd(Animation paramAnimation) {
					hideAfterAnimation();
				}
			});

			startAnimation(animGone);
			break;
		}
	}

	/**
	 * Calls the superclass directly to skip the animated override, which would otherwise start a
	 * new shrink.
	 */
	void hideAfterAnimation() {
		super.setVisibility(GONE);
	}

	public void setHeaderEnabled(boolean flag) {
		if (mHeaderView != null) {
			mHeaderView.setEnabled(flag);
		}
	}

	public void setFooterEnabled(boolean flag) {
		if (mFooterView != null) {
			mFooterView.setEnabled(flag);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setupViews();
	}

	private void setupViews() {
		mScrollView = (SSHorizontalScrollView) findViewById(R.id.scroll);
		mListView = (LinearLayout) findViewById(R.id.list);
		mHeaderView = (ImageButton) findViewById(R.id.header);
		mFooterView = (ImageButton) findViewById(R.id.footer);
		mLineLeft = (Button) findViewById(R.id.seperate_line_left);
		mLineRight = (Button) findViewById(R.id.seperate_line_right);

		if (mHeaderView != null) {
			mHeaderView.setOnClickListener(this);
			mHeaderView.setOnTouchListener(this);
		}
		if (mFooterView != null) {
			mFooterView.setOnClickListener(this);
			mFooterView.setOnTouchListener(this);
		}
		if (mScrollView != null) {
			mScrollView.setOnScrollListener(this);
		}
	}

	/**
	 * Each label becomes a one-entry map under "title", bound to R.id.title in h_list_item. A null
	 * or empty list removes all children but keeps the previous adapter.
	 */
	public void setListData(ArrayList<String> listItem) {
		if (listItem != null && listItem.size() > 0) {
			ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < listItem.size(); i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("title", listItem.get(i));
				items.add(item);
			}
			mListAdapter = new SimpleAdapter(mContext, items,
					R.layout.h_list_item, new String[] { "title" },
					new int[] { R.id.title });
			fillListViews();
		} else {
			clearListViews();
		}
	}

	public void setDefaultSelected(int index) {
		mDefaultSelected = index;
	}

	/**
	 * 设置某个按钮获得焦点
	 */
	private void setFocused(int pos) {
		if (mListView == null) {
			return;
		}

		int totalCount = mListView.getChildCount();
		// 当前选中按钮取消选中状态
		if (mFocusedPosition >= 0 && mFocusedPosition < totalCount) {
			mListView.getChildAt(mFocusedPosition).setSelected(false);

			int preIndex = mFocusedPosition - 1;
			int nextIndex = mFocusedPosition + 1;
			if (preIndex >= 0) {
				View child = mListView.getChildAt(preIndex);
				child.setVisibility(View.VISIBLE);
			} else {
				mLineLeft.setVisibility(View.VISIBLE);
			}
			if (nextIndex < totalCount) {
				View child = mListView.getChildAt(nextIndex);
				child.setVisibility(View.VISIBLE);
			} else {
				mLineRight.setVisibility(View.VISIBLE);
			}
		}

		mFocusedPosition = pos;
		// 设置新的选中按钮
		if (mFocusedPosition >= 0 && mFocusedPosition < totalCount) {
			mListView.getChildAt(mFocusedPosition).setSelected(true);

			int preIndex = mFocusedPosition - 1;
			int nextIndex = mFocusedPosition + 1;
			if (preIndex >= 0) {
				View child = mListView.getChildAt(preIndex);
				child.setVisibility(View.GONE);
			} else {
				mLineLeft.setVisibility(View.GONE);
			}
			if (nextIndex < totalCount) {
				View child = mListView.getChildAt(nextIndex);
				child.setVisibility(View.GONE);
			} else {
				mLineRight.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Expects mListAdapter to have been set; setListData sets it before calling here. Rebuilds
	 * every child from scratch.
	 */
	public void fillListViews() {
		if (mListView == null) {
			return;
		}

		mListView.removeAllViews();
		for (int i = 0; i < mListAdapter.getCount(); i++) {
			View view = mListAdapter.getView(i, null, mListView);
			// The tag carries the item index that onClick reads back.
			view.setTag(i);
			view.setOnClickListener(this);
			mListView.addView(view);
			
			// 隔一竖线
			if(i != mListAdapter.getCount() -1 ){
				ImageView iv = new ImageView(mContext);
				iv.setBackgroundResource(R.drawable.h_list_seperate_line2);
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				mListView.addView(iv, param);
			}
			
		}
	}

	private void clearListViews() {
		if (mListView != null) {
			mListView.removeAllViews();
		}
	}

	public void setOnItemClickListener(FloorSelectListener l) {
		mOnClickListener = l;
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Layout changes the widths that updateViews compares, so the button states are
		// re-evaluated after each pass.
		updateViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (mOnClickListener == null) {
			return;
		}

		if (mHeaderView == v) {
			handleListScroll(-1);
		} else if (mFooterView == v) {
			handleListScroll(1);
		} else {
			// Any other clicked view is an item view; its tag holds the item index, which becomes
			// child index 2*index for the highlight.
			int index = (Integer) v.getTag();
			mOnClickListener.onFloorSelected(index);
			setFocused(index * 2);
		}
	}

	private void handleListScroll(int direction) {
		// Steps by the width of child 0, the first item; with no child there is nothing to scroll.
		View first = mListView.getChildAt(0);
		if (first == null) {
			return;
		}
		int width = first.getWidth();
		// Direction is -1 for the header (left) and +1 for the footer (right).
		mScrollView.scrollBy(width * direction, 0);

	}

	@Override
	public void onScroll() {
		updateViews();
	}

	/**
	 * The header is disabled only at scrollX 0. The footer is disabled once the viewport's right
	 * edge reaches the list width plus padding: with a list of 800, padding 20 and a viewport of
	 * 300, that happens at scrollX 520 or more.
	 */
	private void updateViews() {
		if (mListView != null && mListView.getChildCount() > 0) {
			int listViewWidth = mListView.getWidth();
			int scrollViewWidth = mScrollView.getWidth();
			int scrollX = mScrollView.getScrollX();

			if (scrollX == 0) {
				setHeaderEnabled(false);
			} else {
				setHeaderEnabled(true);
			}

			if (scrollX + scrollViewWidth >= (listViewWidth + mScrollView
					.getTotalPadding())) {
				setFooterEnabled(false);
			} else {
				setFooterEnabled(true);
			}
		}
	}


	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
}
