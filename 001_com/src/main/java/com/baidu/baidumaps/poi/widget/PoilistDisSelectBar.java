/*
 * A distance selector drawn in two stacked rows. The upper row holds equal-width text tabs. The
 * lower row lays a horizontal line under a row of dots and shows a larger marker on the selected
 * dot. The item labels and the listener are static and shared by every instance, and setData must
 * be called before a view is constructed: if the items are null, the constructors build nothing
 * and the bar stays empty. Building fills itemViews, which has one map of views per item. Clicks
 * look up the tapped index in itemViews, restyle every tab and marker, and then report the index
 * to the static listener.
 */
package com.baidu.baidumaps.poi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PoilistDisSelectBar extends LinearLayout {

	/**
	 * Static, so one setData call supplies the labels for every bar created after it.
	 */
	private static List<String> items = null;
	private Context context;
	private int itemCount;

	private ImageView lineView;
	private View firstIcon;
	private View lastIcon;
	/**
	 * Index i holds the views for item i under textKey, bigIconKey and iconContainerKey. createTab
	 * and createIcon fill it, and the click code reads it.
	 */
	private ArrayList<HashMap<String, View>> itemViews;
	private TabClickListener tabClickListener;
	/**
	 * Both createTab and createIcon read this when they build views, so whichever item it names is
	 * drawn as selected from the start.
	 */
	private int selectedIndex = 0;

	/**
	 * These are in sp, because TextView.setTextSize with a single argument treats its value as sp.
	 */
	private final int selectedTextSize = 14;// sp
	private final int normalTextSize = 12;// sp

	private final String selectedTextColor = "#333333";
	private final String normalTextColor = "#737373";

	private final int textHeightDp = 25;
	private final int marginTopDp = 15;
	private final int marginDp = 5;
	private final int itemWidthDp = 50;
	private int textHeight;
	private int textMarginTop;
	private int lineMargin;
	private int itemWidth;

	private int screenWidth;

	private final String textKey = "text";
	private final String bigIconKey = "big_icon";
	private final String iconContainerKey = "icon_container";

	/**
	 * This only changes the stored index, and the tabs already drawn keep their styles. The new
	 * value matters for views built later and for the index check in TabClickListener.
	 */
	public void resetSelection() {
		selectedIndex = 0;
	}

	private static DisSelectBarListener listener;

	public interface DisSelectBarListener {
		void onItemSelected(int position);
	}

	public PoilistDisSelectBar(Context context) {
		super(context);
		this.context = context;
		if (items != null) {
			initDimens();
			initViews();
		}
	}

	public PoilistDisSelectBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (items != null) {
			initDimens();
			initViews();
		}
	}

	public static void setData(List<String> itemList,
			DisSelectBarListener disSelBarOnClickInterface) {
		items = itemList;
		listener = disSelBarOnClickInterface;
	}

	/**
	 * The result is rounded to the nearest pixel. For example, 25dp at density 1.5 gives 37.5 +
	 * 0.5 = 38 px, and at density 2 gives 50.5, which truncates to 50 px.
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Converts the fixed dp sizes to pixels once, before any view is built. createTab and
	 * createIconContainer depend on these values.
	 */
	void initDimens() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getMetrics(dm);

		textHeight = dpToPx(context, textHeightDp);
		textMarginTop = dpToPx(context, marginTopDp);
		lineMargin = dpToPx(context, marginDp);
		itemWidth = dpToPx(context, itemWidthDp);
	}

	/**
	 * The order of these steps matters. itemViews must exist before createTabLayout and
	 * createIndicatorFrame, because those store views into it by index. bindClickListeners runs
	 * last because it reads the views they stored.
	 */
	@SuppressLint("NewApi")
	void initViews() {
		tabClickListener = new TabClickListener();
		itemCount = items.size();
		initItemViews();
		LinearLayout upLinearLayout = createTabLayout();
		// Returning true consumes touches that land on the row outside its clickable children, so
		// they are not passed on to views beneath the bar.
		upLinearLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		FrameLayout lowerFrameLayoutframe = createIndicatorFrame();
		lowerFrameLayoutframe.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		addView(upLinearLayout);
		addView(lowerFrameLayoutframe);
		setOrientation(LinearLayout.VERTICAL);
		bindClickListeners();
	}

	void initItemViews() {
		itemViews = new ArrayList<HashMap<String, View>>();
		for (int i = 0; i < itemCount; i++) {
			itemViews.add(new HashMap<String, View>());
		}
	}

	void bindClickListeners() {
		for (int i = 0; i < itemViews.size(); i++) {
			TextView tView = (TextView) itemViews.get(i).get(textKey);
			tView.setOnClickListener(tabClickListener);
			FrameLayout iconContainer = (FrameLayout) itemViews.get(i).get(
					iconContainerKey);
			iconContainer.setOnClickListener(tabClickListener);
		}
	}

	LinearLayout createTabLayout() {
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textLayout.setLayoutParams(params);
		textLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		for (int i = 0; i < itemCount; i++) {
			TextView tvView = createTab(i, items.get(i));
			textLayout.addView(tvView);
		}
		return textLayout;
	}

	/**
	 * Each tab has width itemWidth and weight 1, so all tabs share the row's spare width equally.
	 * The top margin spaces the text away from the bar's top edge.
	 */
	TextView createTab(int index, String strItem) {
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, textHeight, 1);

		params.setMargins(0, textMarginTop, 0, 0);
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(params);

		if (index == selectedIndex) {
			tv.setTextSize(selectedTextSize);
			tv.setTextColor(Color.parseColor(selectedTextColor));
			tv.getPaint().setFakeBoldText(true);
		} else {
			tv.setTextSize(normalTextSize);
			tv.setTextColor(Color.parseColor(normalTextColor));
		}
		tv.setText(strItem);
		itemViews.get(index).put(textKey, tv);
		return tv;
	}

	/**
	 * The line container is added first, so the dot frames added after it are drawn on top of the
	 * line. Both containers are centred vertically in the frame.
	 */
	FrameLayout createIndicatorFrame() {
		FrameLayout frame = new FrameLayout(context);
		frame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		frame.setBackgroundColor(Color.parseColor("#ffffff"));
		LinearLayout bgLineContainer = createLineContainer();
		LinearLayout bgIconContainer = createIconContainer();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		bgLineContainer.setLayoutParams(params);
		bgIconContainer.setLayoutParams(params);
		frame.addView(bgLineContainer);
		frame.addView(bgIconContainer);
		return frame;
	}

	LinearLayout createLineContainer() {
		LinearLayout bgLineContainer = new LinearLayout(context);
		lineView = new ImageView(context);
		lineView.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.icon_poilist_dis_line));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 10);
		params.gravity = Gravity.CENTER;
		params.setMargins(lineMargin, 0, lineMargin, 0);
		lineView.setLayoutParams(params);
		bgLineContainer.addView(lineView);
		return bgLineContainer;
	}

	/**
	 * Every dot frame gets the same width and weight as the text tabs, so each dot lines up under
	 * its tab. The one LayoutParams object is shared by all the frames.
	 */
	LinearLayout createIconContainer() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				itemWidth, itemWidth, 1);
		params.setMargins(0, 0, 0, 0);
		LinearLayout bgIconContainer = new LinearLayout(context);
		for (int i = 0; i < itemCount; i++) {
			FrameLayout iconFrame = createIcon(i);
			iconFrame.setLayoutParams(params);
			bgIconContainer.addView(iconFrame);
			// With a single item, that frame is both the first and the last icon. onLayout uses
			// lastIcon to trim the line.
			if (itemCount == 1) {
				lastIcon = iconFrame;
				firstIcon = iconFrame;
			} else if (i == 0) {
				firstIcon = iconFrame;
			} else if (i == itemCount - 1) {
				lastIcon = iconFrame;
			}
		}
		return bgIconContainer;
	}

	/**
	 * The small dot is always visible. The larger marker is stacked over it in the same frame and
	 * is set to GONE unless this index is the selected one.
	 */
	FrameLayout createIcon(int index) {
		FrameLayout iconFrame = new FrameLayout(context);
		ImageView small = new ImageView(context);
		small.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.icon_poilist_dis_dot));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		small.setLayoutParams(params);
		small.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		ImageView big = new ImageView(context);
		big.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.icon_poilist_seekbar_index));
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER;
		big.setLayoutParams(params1);
		big.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		if (!(index == selectedIndex)) {
			big.setVisibility(View.GONE);
		}

		iconFrame.addView(small);
		iconFrame.addView(big);
		HashMap<String, View> map = itemViews.get(index);
		map.put(bigIconKey, big);
		map.put(iconContainerKey, iconFrame);
		return iconFrame;
	}

	class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Every item is checked against both its text view and its dot frame. If the tapped
			// view matches none of them, index stays 0.
			int index = 0;
			for (int i = 0; i < itemViews.size(); i++) {
				if (v == itemViews.get(i).get(iconContainerKey)) {
					index = i;
				} else if (v == itemViews.get(i).get(textKey)) {
					index = i;
				}
			}
			// Tapping the item that is already selected does nothing. Otherwise, for example with
			// 0 selected and item 2's text tapped: tab 2 becomes bold and dark, its marker shows,
			// selectedIndex becomes 2, resetTabStyles restores every other item, and the listener
			// receives 2.
			if (index != selectedIndex) {
				TextView tView = (TextView) itemViews.get(index).get(textKey);
				tView.setTextSize(selectedTextSize);
				tView.getPaint().setFakeBoldText(true);
				tView.setTextColor(Color.parseColor(selectedTextColor));

				ImageView icon = (ImageView) itemViews.get(index).get(bigIconKey);
				icon.setVisibility(View.VISIBLE);
				selectedIndex = index;
				resetTabStyles(index);

				listener.onItemSelected(index);
			}
		}
	}

	/**
	 * Every item except currentItem goes back to the normal size, colour and weight, and its
	 * marker is hidden.
	 */
	private void resetTabStyles(int currentItem) {
		for (int i = 0; i < itemViews.size(); i++) {
			if (!(i == currentItem)) {
				TextView tView = (TextView) itemViews.get(i).get(textKey);
				tView.setTextSize(normalTextSize);
				tView.getPaint().setFakeBoldText(false);
				tView.setTextColor(Color.parseColor(normalTextColor));

				ImageView icon = (ImageView) itemViews.get(i).get(bigIconKey);
				icon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * This runs after the normal layout, so that the line can be re-laid using the icon widths
	 * that were just measured.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// lineView is null when the bar was built without items, so there is nothing to adjust.
		if (lineView == null) {
			return;
		}
		// Both ends of the line are trimmed by half the last icon's width. For a 720 px bar with
		// 100 px icons, the line runs from 50 to 670, between the centres of the end dots. With no
		// items, cutOff is the whole width, so the line is left with no positive width.
		int cutOff = 0;
		if (!(itemCount == 0)) {
			cutOff = lastIcon.getWidth() / 2;
		} else {
			cutOff = getWidth();
		}
		lineView.layout(cutOff, lineView.getTop(), r - l - cutOff,
				lineView.getBottom());
	}

}
