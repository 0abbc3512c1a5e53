/*
 * Fills one hotel row of the POI result list from a SearchParams and wires its route and booking
 * taps. bindData first gives the item a default display template if it has none. It then runs one
 * helper per part of the row, each reading poi.showTemplate and poi.route and setting that part's
 * visibility itself. The row keeps the bound position in selectedPosition. When tapped, the
 * booking listener reads that position, posts a PoiCounter event on the default EventBus and logs
 * the tap. bindViews must run before bindData, since every view field is null until then.
 */
package com.baidu.baidumaps.poi.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.jump.JumpInfo;
import com.baidu.baidumaps.common.jump.SearchParams;
import com.baidu.baidumaps.poi.model.PoiCounter;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.platform.comapi.parser.PlaceResult;
import com.baidu.platform.comapi.statistics.StatisticsManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Hotel result row. Each optional part is gated by a field of poi.showTemplate: title by showName,
 * flag icons by showIcon, distance by showDistance, rating by showOverallRating, price by
 * showPrice, booking by showBookInfo, reason tags by showEcReason.
 */
public class HotelItemView extends BaseViewHolder {
    TextView titleNum;
    TextView title;
    ImageView flagOne;
    ImageView flagTwo;
    TextView distance;
    TextView rating;
    TextView placeTag;
    TextView price;
    RelativeLayout routeLayout;
    Button routeButton;
    ImageView verticalLine;
    RelativeLayout bookLayout;
    Button bookButton;
    ImageView favoriteIcon;
    /**
     * Position of the last bound item. The booking listener reads it when tapped, not when the
     * listener is created.
     */
    protected int selectedPosition;
    LinearLayout commentContainer;
    TextView comments;
    TextView discountDes;
    TextView groupDes;

    HotelItemView(PoiListAdapter adapter) {
        this.viewType = ViewType.HotelView;
        this.adapter = adapter;
    }

    @Override
    View createView(LayoutInflater inflater) {
        return super.inflate(inflater, R.layout.poi_list_item_hotel);
    }

    @Override
    void bindViews(View view) {
        titleNum = (TextView) view.findViewById(R.id.title_num);
        title = (TextView) view.findViewById(R.id.ItemTitle);
        flagOne = (ImageView) view.findViewById(R.id.icon_flag_one);
        flagTwo = (ImageView) view.findViewById(R.id.icon_flag_two);
        distance = (TextView) view.findViewById(R.id.ItemDistance);
        rating = (TextView) view.findViewById(R.id.rating_textview);
        placeTag = (TextView) view.findViewById(R.id.place_tag);
        price = (TextView) view.findViewById(R.id.price);
        routeLayout = (RelativeLayout) view.findViewById(R.id.button_route_layout);
        routeButton = (Button) view.findViewById(R.id.button_route);
        verticalLine = (ImageView) view.findViewById(R.id.vertical_line1);
        bookLayout = (RelativeLayout) view.findViewById(R.id.button_book_layout);
        bookButton = (Button) view.findViewById(R.id.button_book);
        commentContainer = (LinearLayout) view.findViewById(R.id.comment_container);
        comments = (TextView) view.findViewById(R.id.comments);
        discountDes = (TextView) view.findViewById(R.id.discount_des);
        groupDes = (TextView) view.findViewById(R.id.gruouup_des);
        favoriteIcon = (ImageView) view.findViewById(R.id.favorite_icon);
    }

    public void bindData(SearchParams poi, int position) {
        // Saved first so the booking listener attached in setBookButton reports this item's
        // position.
        selectedPosition = position;
        // The default is written back into poi, so later binds of the same item reuse it. With it,
        // showEcReason false hides the reason tags.
        if (poi.showTemplate == null) {
            PlaceResult.PlaceFlags defaultTemplet = new PlaceResult.PlaceFlags();
            defaultTemplet.showAddress = true;
            defaultTemplet.showDistance = true;
            defaultTemplet.showIcon = true;
            defaultTemplet.showImage = true;
            defaultTemplet.showMapButton = true;
            defaultTemplet.showName = true;
            defaultTemplet.showOverallRating = true;
            defaultTemplet.showPhoneButton = true;
            defaultTemplet.showBookInfo = true;
            defaultTemplet.showPrice = true;
            defaultTemplet.showEcReason = false;
            defaultTemplet.showEpChar = false;
            poi.showTemplate = defaultTemplet;
        }

        // Every helper below reads poi.showTemplate, so they run only after the default above is
        // in place.
        setTitle(poi, position);
        setFlags(poi);
        setDistance(poi);
        setRating(poi);
        setPlaceTag(poi);
        setPrice(poi);

        // The item is stored as the route layout's tag before the adapter's listener is attached,
        // the same way the booking listener reads its item back with getTag().
        routeLayout.setTag(poi);
        routeLayout.setOnClickListener(adapter.getHereToClickListener());
        setBookButton(poi);
        setReasons(poi);
        setFavorite(poi.selected);
    }

    private void setTitle(SearchParams poi, int position) {
        // Numbering leaves out the bus-line rows the adapter counts: position 4 with busLineCount
        // 2 shows "3.".
        titleNum.setText(String.format("%s.", position + 1 - adapter.busLineCount));
        // The name is parsed as HTML, so markup in it is rendered rather than shown as text.
        Spanned name = Html.fromHtml(poi.name);
        if (poi.showTemplate.showName) {
            title.setVisibility(View.VISIBLE);
            title.setText(name);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    private void setFlags(SearchParams poi) {
        // Both flag slots are hidden first, so a slot stays hidden unless a matching flag is found
        // below.
        flagOne.setVisibility(View.GONE);
        flagTwo.setVisibility(View.GONE);
        ArrayList<String> iconFlagArray = poi.route.flags;
        // Only the first two flags are checked, and a flag missing from adapter.flagResIds leaves
        // its slot hidden. With flags [a, b, c] where only b is mapped, flagOne stays hidden and
        // flagTwo shows b's resource.
        if (poi.showTemplate.showIcon && iconFlagArray != null && iconFlagArray.size() > 0) {
            int iconCount = iconFlagArray.size();
            if (iconCount >= 1) {
                if (adapter.flagResIds.containsKey(iconFlagArray.get(0))) {
                    flagOne.setBackgroundResource(adapter.flagResIds.get(iconFlagArray.get(0)));
                    flagOne.setVisibility(View.VISIBLE);
                }
                if (iconCount >= 2) {
                    if (adapter.flagResIds.containsKey(iconFlagArray.get(1))) {
                        flagTwo.setBackgroundResource(adapter.flagResIds.get(iconFlagArray.get(1)));
                        flagTwo.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void setDistance(SearchParams poi) {
        String addressText = poi.distance;
        // Shown only when the template allows it and the text is neither null nor empty.
        if (poi.showTemplate.showDistance && addressText != null && !"".equals(addressText)) {
            distance.setText(addressText);
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }

    }

    private void setRating(SearchParams poi) {
        SpannableString str;
        String strRating = poi.route.overallRating;
        if(poi.showTemplate.showOverallRating) {
            rating.setVisibility(View.VISIBLE);
            // With rating enabled the label is always visible, and a null or empty rating shows
            // fixed placeholder text in place of a score.
            if(TextUtils.isEmpty(strRating)) {
                rating.setText("暂无评分");
            } else {
                // Only the rating number, the first strRating.length() characters, gets the bold,
                // colour and 15dp size spans. For "4.5" the text is "4.5/5.0分" and the spans cover
                // characters 0 to 3.
                str = new SpannableString(String.format("%s/5.0分", strRating));
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, strRating.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                str.setSpan(new ForegroundColorSpan(0xFF349BF2), 0, strRating.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                str.setSpan(new AbsoluteSizeSpan(15, true), 0, strRating.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                rating.setText(str);
            }
        } else {
            rating.setVisibility(View.GONE);
        }
    }

    private void setPlaceTag(SearchParams poi) {
        String tag = poi.route.tag;
        // The place tag is not gated by the template: any non-empty tag is shown.
        if (!TextUtils.isEmpty(tag)) {
            placeTag.setText(tag);
            placeTag.setVisibility(View.VISIBLE);
        } else {
            placeTag.setVisibility(View.GONE);
        }
    }

    private void setPrice(SearchParams poi) {
        String Price = poi.route.price;
        // Shown only when the template allows it and the string is non-empty. The string is parsed
        // as HTML, so markup in it is rendered.
        if (poi.showTemplate.showPrice && !TextUtils.isEmpty(Price)) {
            price.setText(Html.fromHtml(Price));
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }
    }

    private void setBookButton(SearchParams poi) {
        JumpInfo bookInfo = poi.route.bookInfo;
        Context context = adapter.activity;
        // Booking is enabled only when showBookInfo is set and bookInfo is non-null. Otherwise the
        // listener is removed and the text greyed, so taps do nothing.
        if (poi.showTemplate.showBookInfo && bookInfo != null) {
            bookLayout.setTag(poi);
            // A new listener is created on each bind. It reads selectedPosition and the tapped
            // view's tag at click time.
            bookLayout.setOnClickListener(createBookClickListener());
            bookLayout.setEnabled(true);
            bookButton.setTextColor(context.getResources().getColor(R.color.des));
            bookButton.setEnabled(true);
        } else {
            bookLayout.setEnabled(false);
            bookLayout.setOnClickListener(null);
            bookButton.setTextColor(context.getResources().getColor(R.color.btn_disabled));
            bookButton.setEnabled(false);
        }
    }

    private void setReasons(SearchParams poi) {
        ArrayList<String> reasonArray=poi.tags;
        // Up to three reasons are joined with commas and rendered as HTML in the comments label,
        // and four or more hide the whole container. discountDes and groupDes are hidden in every
        // case here.
        if(poi.showTemplate.showEcReason && reasonArray!=null && reasonArray.size()>0){
            commentContainer.setVisibility(View.VISIBLE);
            int num=reasonArray.size();
            Spanned resonDes;
            switch(num){
                case 1:
                    resonDes=Html.fromHtml(reasonArray.get(0));
                    comments.setVisibility(View.VISIBLE);
                    comments.setText(resonDes);
                    comments.setGravity(Gravity.CENTER_VERTICAL);
                    discountDes.setVisibility(View.GONE);
                    groupDes.setVisibility(View.GONE);
                    break;
                case 2:
                    String resString = reasonArray.get(0) + "," + reasonArray.get(1);
                    resonDes = Html.fromHtml(resString);
                    comments.setVisibility(View.VISIBLE);
                    comments.setText(resonDes);
                    discountDes.setVisibility(View.GONE);
                    groupDes.setVisibility(View.GONE);
                    break;
                case 3:
                    resString = reasonArray.get(0) + "," + reasonArray.get(1) + "," + reasonArray.get(2);
                    resonDes = Html.fromHtml(resString);
                    comments.setVisibility(View.VISIBLE);
                    comments.setText(resonDes);
                    discountDes.setVisibility(View.GONE);
                    groupDes.setVisibility(View.GONE);
                    break;
                default:
                    commentContainer.setVisibility(View.GONE);
                    break;
            }
        }else{
            // Without the template flag or any reasons, the container and all three labels are
            // hidden.
            commentContainer.setVisibility(View.GONE);
            comments.setVisibility(View.GONE);
            discountDes.setVisibility(View.GONE);
            groupDes.setVisibility(View.GONE);
        }
    }

    private void setFavorite(boolean haveFav) {
        // The favorite marker follows the item's selected flag.
        if (haveFav) {
            favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            favoriteIcon.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener createBookClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoiCounter event = new PoiCounter();
                // The event carries the row's position as it stood when the row was last bound.
                event.count = selectedPosition;
                EventBus.getDefault().post(event);
                // setBookButton set this tag to the SearchParams before attaching the listener, so
                // the cast matches what was stored.
                SearchParams item = (SearchParams) v.getTag();
                // Logs the item's placeName under the poi_category key, sends the booking button
                // action, then sends a statistics action through sendStatActionOnce.
                ActionLogger.getInstance().put("poi_category",item.placeName);
                ActionLogger.getInstance().send("PoiListPG.button_book");
                StatisticsManager.getInstance().sendStatActionOnce("list_jiudian_pre_click");
            }
        };
    }
}
