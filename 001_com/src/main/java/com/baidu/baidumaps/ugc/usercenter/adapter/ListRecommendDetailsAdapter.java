/*
 * Renders each SearchParams entry as a card row. getView reuses or creates a DetailItemLayout,
 * keeps its child views in a DetailHolder stored as the view's tag, and marks the row HEADER,
 * MIDDLE or BOTTOM by position. bindItem then fills the picture, name, rating, a joined detail
 * line, the reason row and the groupon and discount badges, each according to the item's
 * showTemplate flags. Whether pictures load is held in showPicture. updateShowPicFlag sets it from
 * canShowPicture, which checks Wi-Fi and then a stored preference, and may open a dialog whose
 * buttons rewrite both the flag and the preference.
 */
package com.baidu.baidumaps.ugc.usercenter.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.jump.PlaceDetail;
import com.baidu.baidumaps.common.jump.SearchParams;
import com.baidu.baidumaps.common.widget.AsyncImageView;
import com.baidu.baidumaps.place.PlaceCfgInfo;
import com.baidu.baidumaps.place.PlaceFieldLoader;
import com.baidu.baidumaps.tour.widget.AbstractItemLayout;
import com.baidu.baidumaps.tour.widget.DetailItemLayout;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ListRecommendDetailsAdapter extends BaseGroupAdapter<SearchParams> {

	public static final String TAG_POI_LIST = "PoiListAdapter";
	/**
	 * Key passed to PlaceFieldLoader when looking up the price label; only the label read from
	 * that config is used here.
	 */
	private String defaultPlaceId = "none_place";
	private Context context;
	public static final String DISCOUNT_TYPE="discount";//优惠
	public static final String GROUPON_TYPE="groupon";//团购

	/**
	 * Starts false, so pictures stay hidden until updateShowPicFlag runs or a dialog button sets
	 * it.
	 */
	boolean showPicture = false;
	public ListRecommendDetailsAdapter(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * Call this with an Activity context: when Wi-Fi is off and the stored preference is 0,
	 * canShowPicture casts the context to Activity to open its dialog.
	 */
	public void updateShowPicFlag(){
		showPicture = canShowPicture(context);
	}
	HashMap<String, Integer>  tagIndexMap;


	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		// A recycled view is assumed to be a DetailItemLayout, because the next line casts it
		// without checking.
		if (view == null) 
			view = new DetailItemLayout(context);

		DetailItemLayout  itemLayout = (DetailItemLayout)view;
		final SearchParams poi = (SearchParams) getItem(position);
		DetailHolder holder = null;
		// Both branches set the position type on every bind, because a recycled view can move to
		// another position. With getCount 5, position 0 is HEADER, 4 is BOTTOM and 1 to 3 are
		// MIDDLE. With one item, position 0 is HEADER because that check comes first.
		if(itemLayout!=null && itemLayout.getTag() instanceof DetailHolder){
			if (position == 0) {
				itemLayout.setItemPosition(AbstractItemLayout.ItemPositionType.HEADER);
			} else if (position == getCount() - 1) {
				itemLayout.setItemPosition(AbstractItemLayout.ItemPositionType.BOTTOM);
			} else {
				itemLayout.setItemPosition(AbstractItemLayout.ItemPositionType.MIDDLE);
			}
			holder = (DetailHolder) itemLayout.getTag();
		} else{
			holder = new DetailHolder();
			if (position == 0) {
				itemLayout.setItemPosition(AbstractItemLayout.ItemPositionType.HEADER);
			} else if (position == getCount() - 1) {
				itemLayout.setItemPosition(AbstractItemLayout.ItemPositionType.BOTTOM);
			} else {
				itemLayout.setItemPosition(AbstractItemLayout.ItemPositionType.MIDDLE);
			}
			// listview item的左图标
			holder.image =  (AsyncImageView) itemLayout.findViewById(R.id.content_image);
			holder.image.setRequestSize(602, 250);
			holder.name = (TextView) itemLayout.findViewById(R.id.content_name);

			holder.rating = (RatingBar) itemLayout.findViewById(R.id.content_rating);

			// 第三行信息布局综合
			holder.detail = (TextView) itemLayout.findViewById(R.id.content_detail);

			holder.reasonLayout=(LinearLayout) itemLayout.findViewById(R.id.content_reason_layout);
			holder.reason=(TextView) itemLayout.findViewById(R.id.content_reason);

			holder.activityLayout=(LinearLayout) itemLayout.findViewById(R.id.content_activity_layout);
			// group
			holder.groupon = (TextView) itemLayout.findViewById(R.id.ontent_activity_groupon);
			holder.offPrice = (TextView) itemLayout.findViewById(R.id.content_activity_off_price);
			// Storing the holder as the tag lets later recycles of this view skip the findViewById
			// lookups.
			itemLayout.setTag(holder);
		}

		bindItem(holder, poi,position);
		return view;
	}

	private class DetailHolder {
		AsyncImageView image;
		TextView name;
		RatingBar rating;
		TextView detail;
		LinearLayout reasonLayout; 
		TextView reason; 
		LinearLayout activityLayout; 
		TextView groupon;
		TextView offPrice;
	}
	/**
	 * Set by bindItem for a null item and cleared at the end of that same branch, so the next bind
	 * renders normally again.
	 */
	boolean skipRender = false;
	/**
	 * 为每个Item安排填充内容
	 * 
	 * @param holder
	 * @param poi
	 * @param index
	 */
	private void bindItem(DetailHolder holder, SearchParams poi, int index) {

		// A null item hides every subview instead of being dereferenced below.
		if(poi==null)
			skipRender = true;

		if(!skipRender){
			PlaceDetail placeItem = null;
			// With no route, placeItem stays null and later reads fall back: the rating becomes
			// empty, the price "0" and both badge counts "0".
			if(poi.route!=null){
				placeItem = poi.route;
			}
			//如果数据接口没有定制卡片展示内容，则设置默认卡片模板
			if (poi.showTemplate == null) {
				// The default template is written back into poi.showTemplate, so later binds of this
				// item reuse it. showImage drives the picture, showName the name, showOverallRating
				// the rating, showEpChar the business text, showDistance the address, showPrice the
				// price and showEcReason the reason. With these defaults, business text and reason
				// stay hidden.
				PlaceResult.PlaceFlags defaultTemplet = new PlaceResult.PlaceFlags();
				defaultTemplet.showAddress=true;
				defaultTemplet.showDistance=true;
				defaultTemplet.showIcon=true;
				defaultTemplet.showImage=true;

				defaultTemplet.showMapButton=true;
				defaultTemplet.showName=true;//展示名称
				defaultTemplet.showOverallRating=true;//展示星级
				defaultTemplet.showPhoneButton=true;
				defaultTemplet.showPrice=true;
				defaultTemplet.showEcReason=false;

				defaultTemplet.showEpChar=false;
				poi.showTemplate=defaultTemplet;
			}

			// The picture is hidden only when pictures are off or showImage is false. With no route
			// or an empty imageUrl, the view stays visible with a null URL.
			if(poi.showTemplate!=null&&poi.showTemplate.showImage){
				// 计算图片URL，并设置数据
				if (!showPicture) {
					holder.image.setImageUrl(null);
					holder.image.setVisibility(View.GONE);
				} else if(placeItem==null){
					holder.image.setImageUrl(null);
					holder.image.setVisibility(View.VISIBLE);
				}else{
					if (placeItem.image == null
							|| "".equals(placeItem.image)) {
						holder.image.setImageUrl(null);
						holder.image.setVisibility(View.VISIBLE);
					} else {
						holder.image.setImageUrl(placeItem.image);
						holder.image.setVisibility(View.VISIBLE);
					}
				}
			}else{
				holder.image.setImageUrl(null);
				holder.image.setVisibility(View.GONE);
			}



			//商户名称
			String name = poi.name;
			if(poi.showTemplate!=null&&poi.showTemplate.showName){
				holder.name.setVisibility(View.VISIBLE); 
				holder.name.setText(name);
			}else{
				holder.name.setVisibility(View.GONE);
			}

			// 星级
			String strRating="";
			if(placeItem==null){
				strRating="";
			}else{
				strRating = placeItem.overallRating;				
			}
			// A null, empty or unparsable rating gives 0 stars, and the bar still shows while
			// showOverallRating is set.
			if(poi.showTemplate!=null&&poi.showTemplate.showOverallRating){
				if (strRating != null && !"".equals(strRating)) {
					try {
						float rate = Float.parseFloat(strRating);
						holder.rating.setRating(rate);
					} catch (NumberFormatException e) {
						holder.rating.setRating(0);
					}
					holder.rating.setVisibility(View.VISIBLE);
				} else {
					holder.rating.setVisibility(View.VISIBLE);
					holder.rating.setRating(0);
				}

			}else{
				holder.rating.setVisibility(View.GONE);
			}

			// poi.business must not be null. Only the first space-separated token is used, e.g.
			// "open 9-21" gives "open".
			String business = poi.business;
			String businessDes="";

			String businessDesArray[] = business.split("\\ ");
			// With the default template, showEpChar is false, so businessDes stays empty. split
			// never returns null, so that check always passes.
			if (poi.showTemplate!=null&&poi.showTemplate.showEpChar&&businessDesArray!=null&&businessDesArray.length>0) {
				businessDes = businessDesArray[0];
			}

			String distance = poi.distance;

			String distanceDes = "";
			if (poi.showTemplate!=null&&poi.showTemplate.showDistance&&distance!=null) {
				distanceDes=distance;
			}

			String avgPrice="";
			// A price of "0" means no price, and the check below then leaves priceDes empty.
			if(placeItem==null){
				avgPrice="0";
			}else{
				avgPrice= placeItem.price;
			}

			String priceDes = "";
			if (poi.showTemplate!=null&&poi.showTemplate.showPrice& avgPrice!=null && !avgPrice.equals("0")) {
				// The label comes from the config for defaultPlaceId and falls back to "人均" when
				// there is no config or its label is empty. A price of "58" with no config gives
				// "人均58".
				PlaceCfgInfo pl = PlaceFieldLoader.getInstance().getPlaceConfig(
						defaultPlaceId);
				String priceTag = "人均";
				if (pl != null) {
					priceTag = pl.getPriceTag();
				}

				if (priceTag == null || "".equals(priceTag)) {
					priceTag = "人均";
				}
				priceDes+=priceTag+avgPrice;
			}
			//第三行【营业状态、行政区、距离、人均】
			Spanned descriptDes = Html.fromHtml("&nbsp;"+
					(businessDes.equalsIgnoreCase("")?"":(businessDes+ " | "))+
					(distanceDes.equalsIgnoreCase("")?"":(distanceDes+ " | ")) +
					priceDes
					);
			// Built as a leading &nbsp; followed by each non-empty part plus " | ", with the price
			// last. For example, "open", "1.2km" and "人均58" give " open | 1.2km | 人均58". Fields
			// pass through Html.fromHtml, so markup in them is interpreted.
			holder.detail.setText(descriptDes);
			holder.detail.setVisibility(View.VISIBLE);

			//推荐理由
			ArrayList<String> reson = poi.tags;

			// Only the first tag is shown, prefixed and passed through Html.fromHtml. Tags ["环境好",
			// "实惠"] give "推荐理由：环境好". A null or empty list hides the whole reason row.
			if(poi.showTemplate!=null && poi.showTemplate.showEcReason){
				if(reson==null || (reson!=null&&reson.size()<1)){
					holder.reasonLayout.setVisibility(View.GONE);
				}else{

					if(reson!=null){
						holder.reasonLayout.setVisibility(View.VISIBLE);
						Spanned resonDes=Html.fromHtml("推荐理由："+reson.get(0));
						holder.reason.setVisibility(View.VISIBLE);
						holder.reason.setText(resonDes);
						holder.reason.setGravity(Gravity.CENTER_VERTICAL);
					}
				}		

			}else{
				holder.reasonLayout.setVisibility(View.GONE);
			}

			// The activity row is made visible for every rendered item, even when both badges
			// below end up hidden.
			holder.activityLayout.setVisibility(View.VISIBLE);
			bindGroupon(holder, placeItem==null?"0":placeItem.grouponTotal);
			bindDiscount(holder, placeItem==null?"0":placeItem.discountTotal);
		}else{
			// Null-item path: every subview is hidden and skipRender is reset for the next call.
			holder.reason.setVisibility(View.GONE);
			holder.reasonLayout.setVisibility(View.GONE);
			holder.detail.setVisibility(View.GONE);
			holder.groupon.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			holder.name.setVisibility(View.GONE);
			holder.offPrice.setVisibility(View.GONE);
			holder.rating.setVisibility(View.GONE); 
			holder.activityLayout.setVisibility(View.GONE);
			skipRender = false;
		}
	}
	/**
	 * Any parse failure, including a null or non-numeric string, leaves count at 0 and hides the
	 * badge. From 1 up, the badge shows the original string, so "3" gives "团购3".
	 */
	private void bindGroupon(DetailHolder holder,
			String strCount) {
		int count=0;
		try {
			count=Integer.valueOf(strCount);
		} catch (Exception e) {
		}


		if (count < 1) {
			holder.groupon.setVisibility(View.GONE);
		} else {

			String des = "团购"+strCount;
			holder.groupon.setText(des);
			holder.groupon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same rule as bindGroupon: "2" gives "优惠2", while "0", null or "abc" hide the badge.
	 */
	private void bindDiscount(DetailHolder holder,
			String count) {
		int discount=0;
		try {
			discount=Integer.valueOf(count);
		} catch (Exception e) {
		}

		if (discount < 1) {
			holder.offPrice.setVisibility(View.GONE);
		} else {

			String des = "优惠"+count;
			holder.offPrice.setText(des);
			holder.offPrice.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * @param context
	 * @return true表示设置加载图片，    false表示不设置加载图片
	 */
	public boolean canShowPicture(Context context) {
		// 首先判断wifi打开状态
		if (NetworkUtils.isWifiActive(context)) {
			return true;
		} else {
			// 3g或2g
			boolean isWifiConnected = NetworkUtils.isWifiActive(context);
			if (isWifiConnected) {
				return true;
			} else {
				// Off Wi-Fi, the stored preference decides: 1 or any unknown value shows pictures,
				// 2 hides them, and 0 asks the user with a dialog.
				final AppPrefs configInfo = AppPrefs.getInstance();
				int index = configInfo.getPoiListShowImageWithoutWifi();
				switch (index) {
				case 0:
					// The dialog is only built while the Activity is not finishing, because
					// showing one on a finishing Activity is not allowed.
					if (!((Activity) context).isFinishing()) {
						new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage(R.string.poi_list_show_pic_tip)
						.setPositiveButton(R.string.dlg_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// OK turns pictures off and stores 2, and Cancel turns
										// them on and stores 1. Each also refreshes the list so
										// rows rebind with the new flag. Once the preference is no
										// longer 0, the dialog does not appear again.
										showPicture = false;
										notifyDataSetChanged();
										configInfo
										.setPoiListShowImageWithoutWifi(2);
										MessageToast.show(
												context,
												"您可以在设置中更改是否显示图片");
									}
								})
								.setNegativeButton(
										R.string.dlg_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												showPicture = true;
												notifyDataSetChanged();
												configInfo
												.setPoiListShowImageWithoutWifi(1);
												MessageToast.show(
														context,
														"您可以在设置中更改是否显示图片");
											}
										}).create().show();
					}
					// Returns true before the user answers, so pictures show until a button
					// changes showPicture.
					return true;
				case 1:
					return true;
				case 2:
					return false;
				default:
					return true;

				}
			}
		}

	}

}
