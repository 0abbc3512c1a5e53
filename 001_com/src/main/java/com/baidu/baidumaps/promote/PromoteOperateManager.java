/*
 * Turns the current or cached operation result into views inside a caller's LinearLayout for one
 * promotion page. addOperateViews walks the items and skips any that have no city codes or none
 * matching, lack a type, texts or font sizes, or fall outside their start and end seconds. It
 * sends "logo" items to the LOGO page as image or text rows, and the first "banner" item to the
 * BANNER page as a HotPromoteView. It reports whether at least one row was added.
 */
package com.baidu.baidumaps.promote;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.baidumaps.promote.banner.DividerView;
import com.baidu.baidumaps.promote.banner.HotPromoteView;
import com.baidu.baidumaps.promote.banner.ImagePromoteView;
import com.baidu.baidumaps.promote.banner.TextLineView;
import com.baidu.baidumaps.promote.model.AdItem;
import com.baidu.baidumaps.promote.model.OperateResult;
import com.baidu.baidumaps.promote.manager.PromoteManager;
import com.baidu.mapframework.app.fpstack.TaskManagers;

import java.util.List;

/**
 * 提供添加接口返回数据功能
 * 
 */
public class PromoteOperateManager {
	private static final boolean DEBUG = false;

	/**
	 * 单例实现
	 */
	private static class SingletonHolder {
		/**
		 * The holder class is initialised on the first getInstance call, and JVM class
		 * initialisation creates exactly one instance.
		 */
		static final PromoteOperateManager INSTANCE = new PromoteOperateManager();
	}

	public static PromoteOperateManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 往页面添加接口返回数据
	 * 
	 * @param pageId
	 *            页面id
	 * @param list
	 *            添加数据的容器
	 * @param context
	 *            上下文参数
	 * @return 是否添加成功
	 */
	public boolean addOperateViews(int pageId, LinearLayout list,
			Context context) {
		OperateResult opr = PromoteManager.getInstance().getResultOrCached();
		boolean addSuccess = false;
		if (opr != null && opr.operateList != null
				&& opr.operateList.items != null) {
			List<AdItem> operateItems = opr.operateList.items;
			// 当前时间
			int timeNow = (int) (System.currentTimeMillis() / 1000);
			int addNum = 0;
			// Orientation is forced to vertical whenever a result with an item list exists, even
			// if no item later qualifies.
			list.setOrientation(LinearLayout.VERTICAL);
			for (final AdItem item : operateItems) {
				if (item.cityCodes == null || item.cityCodes.length == 0) {
					continue;
				}
				int iCityCode = 0;
				// 判断活动是否和当前城市id匹配
				int cityId = PromoteInfo.getCityId();
				for (; iCityCode < item.cityCodes.length; iCityCode++) {
					// A code of 0 matches every city. The loop ends with iCityCode equal to the
					// length only when nothing matched. For example, codes {131, 289} with city
					// 289 stop at index 1, and city 75 runs to 2 and is skipped.
					if (item.cityCodes[iCityCode] == 0
							|| item.cityCodes[iCityCode] == cityId) {
						break;
					}
				}
				if (iCityCode == item.cityCodes.length) {
					continue;
				}
				if (item.adType == null || item.texts == null
						|| item.texts.length == 0
						|| item.textFontSizes == null
						|| item.textFontSizes.length == 0
						|| item.endTime < timeNow || item.startTime > timeNow) {
					continue;
				}

				if (item.adType.equals("logo")) {
					// LOGO活动只在PAGE_TYPE_LOGO页面添加，只有第一项可显示图片
					if (pageId == PromotePageType.PAGE_TYPE_LOGO) {
						// addNum counts rows actually added, so only the first logo row added may
						// show an image. If the first item is rejected for a null clickUrl, the
						// next item gets the image chance.
						if (addNum == 0) {
							if (addTextOrBannerItem(list, item, context, true)) {
								addNum++;
							}
						} else {
							if (addTextOrBannerItem(list, item, context, false)) {
								addNum++;
							}
						}
					}
				} else if (item.adType
						.equals("banner")) {
					// BANNER活动只在PAGE_TYPE_BANNER页面添加
					if (pageId == PromotePageType.PAGE_TYPE_BANNER) {
						// addLogoItem always succeeds, so a banner is always counted. The break
						// ends the whole loop after the first qualifying banner on the BANNER
						// page, but banner items seen on other pages do not stop it.
						if (addLogoItem(list, item, context)) {
							addNum++;
						}
						// 当前此页面只有一个BANNER
						break;
					}
				}
			}
			if (addNum != 0) {
				addSuccess = true;
			}
		}
		return addSuccess;
	}

	/**
	 * 添加LOGO项
	 * 
	 * @param list
	 *            添加数据的容器
	 * @param item
	 *            接口返回value
	 * @param context
	 *            上下文参数
	 * @return 是否添加成功
	 */
	private boolean addLogoItem(LinearLayout list, AdItem item, Context context) {
		// Only the first text and font size are used. addOperateViews has already checked that
		// both arrays are non-empty, so index 0 exists.
		HotPromoteView logoView = new HotPromoteView(item.textFontSizes[0],
				item.texts[0]);
		ViewGroup group = logoView.createView(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		list.addView(group, p);
		return true;
	}

	/**
	 * 添加非LOGO项
	 * 
	 * @param list
	 *            添加数据的容器
	 * @param item
	 *            接口返回value
	 * @param context
	 *            上下文参数
	 * @param isShowImg
	 *            是否显示图片
	 * @return 是否添加成功
	 */
	private boolean addTextOrBannerItem(LinearLayout list, final AdItem item,
			final Context context, boolean isShowImg) {
		// Items without a click target are rejected before any view is added, so the layout is
		// untouched and the item is not counted.
		if (item.clickUrl == null) {
			return false;
		}
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup group;
		// 如果有图片并且isShowImg=true，则显示图片项
		if (item.imageUrls != null && item.imageUrls.length != 0 && isShowImg) {
			ImagePromoteView bannerView = new ImagePromoteView(
					item.textFontSizes[0], item.texts[0], item.imageUrls[0]);
			group = bannerView.createView(context);
			list.addView(group, p);
		} else {// 显示非图片项
			TextLineView textLineView = new TextLineView(true,
					item.textFontSizes[0], item.texts[0]);
			group = textLineView.createView(context);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 100);
			list.addView(group, p1);
		}
		group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// clickUrl is read from the captured item at click time and passed to
				// PromoteWebPage under URL_KEY.
				bundle.putString(PromoteWebPage.URL_KEY, item.clickUrl);
				TaskManagers.get()
						.startPage(context, PromoteWebPage.class.getName(), bundle);
			}
		});
		// Each row is followed by a divider, so n added rows give 2n children.
		DividerView divisionView = new DividerView();
		list.addView(divisionView.createView(context), p);
		return true;
	}
}
