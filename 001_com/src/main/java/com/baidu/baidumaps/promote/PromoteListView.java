/*
 * A LinearLayout that fills itself with promotion rows for one page id. The id comes from a
 * styleable attribute at inflation, or from showPage later. loadPage clears the children and asks
 * PromoteOperateManager to add operation items. It posts SecondPageId when items were added and
 * FirstPageId when none were, then appends a fixed text line on the LOGO page. The view registers
 * with EventBus while attached, unregisters on detach and drops its context at that point.
 */
package com.baidu.baidumaps.promote;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.BaiduMap.res.R;
import com.baidu.baidumaps.promote.banner.DividerView;
import com.baidu.baidumaps.promote.banner.HotPromoteView;
import com.baidu.baidumaps.promote.banner.ImagePromoteView;
import com.baidu.baidumaps.promote.banner.TextLineView;
import com.baidu.baidumaps.promote.manager.FirstPageId;
import com.baidu.baidumaps.promote.manager.SecondPageId;
import com.baidu.baidumaps.promote.manager.ThirdPageId;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.stats.PageTimerImpl;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class PromoteListView extends LinearLayout {
	private int pageId;
	private Context context;
	private static final boolean DEBUG = false;

	public PromoteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray type = context.obtainStyledAttributes(attrs,
				R.styleable.PromoteListView);
		// Index 0 of the PromoteListView styleable supplies the page id. A missing attribute gives
		// PAGE_TYPE_NONE, and that value still goes through loadPage.
		pageId = type.getInt(0, PromotePageType.PAGE_TYPE_NONE);
		loadPage(pageId);
		type.recycle();
	}

	public void showPage(Context context, int page) {
		// PAGE_TYPE_NONE is ignored here, so the view keeps its previous page id, context and
		// children.
		if (page != PromotePageType.PAGE_TYPE_NONE) {
			this.context = context;
			this.pageId = page;
			loadPage(page);
			invalidate();
		}
	}

	private void loadPage(int pageId) {
		// Clearing first stops repeated loads, for example from showPage, from stacking duplicate
		// rows.
		removeAllViews();
		// 添加接口返回的结果
		boolean isShow = PromoteOperateManager.getInstance().addOperateViews(
				pageId, this, context);
		if (isShow) {
            // The event carries this view's page id, so listeners can tell which page got
            // operation items.
            EventBus.getDefault().post(new SecondPageId(pageId));
		} else {
			// When addOperateViews reports nothing added, the layout is cleared again and
			// FirstPageId is posted instead.
			removeAllViews();
            EventBus.getDefault().post(new FirstPageId(pageId));
		}
		// The LOGO page always ends with the fixed text line, whether or not operation items were
		// added and after the event is posted.
		if (pageId == PromotePageType.PAGE_TYPE_LOGO) {
			addTextLineView(this);
		}
	}

	// 调试用的LOGO项
	private void addLogoView() {
		HotPromoteView logoView = new HotPromoteView(15,
				"周边生活成本大揭秘(DEBUG)");
		ViewGroup group = logoView.createView(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(group, p);
	}

	// 调试用的图片项
	private void addBannerView() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ImagePromoteView bannerView = new ImagePromoteView(18,
				"周边生活成本大揭秘(DEBUG)",
				"http://images.example/pc/62d0340a3badcd8ded517cf40025f4f7(700x700)/thumb.jpg");
		ViewGroup group = bannerView.createView(context);
		layout.addView(group, p);
		group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(PromoteWebPage.URL_KEY,
						"http://promote.example/lifecost/lifecost.html");
				TaskManagers.get().startPage(context,
						PromoteWebPage.class.getName(), bundle);
			}
		});
		DividerView divisionView = new DividerView();
		layout.addView(divisionView.createView(context), p);
		addTextLineView(layout);
		addView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void addTextLineView(ViewGroup layout) {
		TextLineView textLineView = new TextLineView(true, 16, "生活圈鉴定");
		ViewGroup viewGroup = textLineView.createView(context);
		// A fixed height of 100 pixels, the same height PromoteOperateManager gives its text rows.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 100);
		layout.addView(viewGroup, p);

		viewGroup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only location x, location y and city id are sent, under the names LocX, LocY and
				// CityId. buildBundle stores all three as ints.
				Bundle bundle = PromoteInfo
						.buildBundle(new HashMap<Integer, String>() {
							{
								put(PromoteInfo.KEY_LOC_X, "LocX");
								put(PromoteInfo.KEY_LOC_Y, "LocY");
								put(PromoteInfo.KEY_CITY_ID, "CityId");
							}
						});
				Intent intent = new Intent();
				intent.setAction("baidumaps.intent.action.WEBSHELL");
				intent.putExtra("com.baidu.BaiduMap.MY_LOCATION_HAPPINESS_BUNDLE",
						bundle);
				
				// The page timer for WebPG is started just before the intent is launched.
				PageTimerImpl.getInstance().onPageStart("WebPG", System.currentTimeMillis());
				TaskManagers.get().startIntent(context, intent);
			}
		});
	}

	@Override
	protected void onFinishInflate() {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// context is nulled on detach. Restoring it from the view here means a later showPage or
		// loadPage has a usable context.
		if (context == null) {
			context = getContext();
		}
        EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
		// After detach, showPage must be passed a context again, and it stores that context
		// itself.
		context = null;
	}

    private void onEventMainThread(ThirdPageId operateData) {
        // A ThirdPageId for this page or for PAGE_TYPE_NONE reloads the current page id. Any other
        // id is ignored.
        if (operateData.getPageId() == pageId || operateData.getPageId() == PromotePageType.PAGE_TYPE_NONE) {
			showPage(context, pageId);
		}
	}
}
