/*
 * Renders one place entry of the POI result list into a reused row view. createView inflates the
 * place layout and bindViews caches its child views once. bindData is then run for each entry: it
 * fills in a default flag template if the entry has none, and then runs a fixed series of show
 * steps. Each step reads poi.showTemplate and poi.route and shows, hides or disables one part of
 * the row. The adapter supplies the bus-line offset for numbering, the flag icon map, the activity
 * for resources, and the shared click listeners.
 */
package com.baidu.baidumaps.poi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.jump.JumpInfo;
import com.baidu.baidumaps.common.jump.SearchParams;
import com.baidu.baidumaps.common.widget.AsyncImageView;
import com.baidu.platform.comapi.parser.PlaceResult;

import java.util.ArrayList;

/**
 * All widget fields are filled by bindViews and must be set before bindData runs, or the show
 * steps throw on null views.
 */
class PlaceViewHolder extends BaseViewHolder {
    /**
     * Hidden on every bind, whatever showImage says.
     */
    AsyncImageView itemImage;
    ImageView flagOne;
    ImageView flagTwo;
    TextView distanceText;
    TextView titleText;
    RatingBar ratingBar;
    TextView priceText;
    Button mapButton;
    RelativeLayout mapLayout;
    Button callButton;
    RelativeLayout callLayout;
    Button bookButton;
    RelativeLayout bookLayout;
    ImageView favoriteIcon;
    RelativeLayout businessDesLayout;
    TextView placeTagText;
    LinearLayout commentContainer;
    TextView commentsText;
    TextView discountText;
    TextView groupDesText;
    TextView addressText;
    /**
     * Shows the row's list number followed by a dot.
     */
    TextView titleNumText;
    RelativeLayout telAndBookContainer;
    /**
     * Divider images next to the call and book slots; showButtons sets their visibility from which
     * buttons are shown.
     */
    ImageView verticalLine1;
    ImageView verticalLine2;

    /**
     * Stores the adapter before any bind, because the show steps read busLineCount, flagResIds,
     * activity and the listener getters from it.
     */
    PlaceViewHolder(PoiListAdapter adapter) {
        super();
        this.viewType = ViewType.PlaceView;
        this.adapter = adapter;
    }

    @Override
    View createView(LayoutInflater inflater) {
        // inflate tags the new view with this holder and runs bindViews, so the widget fields are
        // ready when this returns.
        return super.inflate(inflater, R.layout.poi_list_item_place);
    }

    @Override
    void bindViews(View v) {
        // findViewById returns null for an id that is not in the inflated layout, and the first
        // show step that uses that field then throws.
        itemImage = (AsyncImageView) v.findViewById(R.id.ItemImage);
        flagOne = (ImageView) v.findViewById(R.id.icon_flag_one);
        flagTwo = (ImageView) v.findViewById(R.id.icon_flag_two);
        distanceText = (TextView) v.findViewById(R.id.ItemDistance);
        titleText = (TextView) v.findViewById(R.id.ItemTitle);
        ratingBar = (RatingBar) v.findViewById(R.id.place_ratingbar);
        priceText = (TextView) v.findViewById(R.id.consume_price);
        addressText = (TextView) v.findViewById(R.id.address);
        mapLayout = (RelativeLayout) v.findViewById(R.id.button_map_layout);
        mapButton = (Button) v.findViewById(R.id.button_map);
        callLayout = (RelativeLayout) v.findViewById(R.id.button_call_layout);
        callButton = (Button) v.findViewById(R.id.button_call);
        bookLayout = (RelativeLayout) v.findViewById(R.id.button_book_layout);
        bookButton = (Button) v.findViewById(R.id.button_book);
        favoriteIcon = (ImageView) v.findViewById(R.id.favorite_icon);
        businessDesLayout = (RelativeLayout) v.findViewById(R.id.business_des_container);
        placeTagText = (TextView) v.findViewById(R.id.place_tag_des);
        commentContainer = (LinearLayout) v.findViewById(R.id.comment_container);
        commentsText = (TextView) v.findViewById(R.id.comments);
        discountText = (TextView) v.findViewById(R.id.discount_des);
        groupDesText = (TextView) v.findViewById(R.id.gruouup_des);
        titleNumText = (TextView) v.findViewById(R.id.title_num);
        telAndBookContainer = (RelativeLayout) v.findViewById(R.id.tel_and_book_container);
        verticalLine1 = (ImageView) v.findViewById(R.id.vertical_line1);
        verticalLine2 = (ImageView) v.findViewById(R.id.vertical_line2);
    }

    /**
     * Mutates poi: a null showTemplate is replaced by the default flag set before any show step reads
     * it.
     */
    public void bindData(SearchParams poi, int position) {
        // The default enables every gate except showEcReason and showEpChar, so reasons stay hidden
        // for such entries.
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

        // The image slot is always collapsed, even though the default template sets showImage.
        itemImage.setVisibility(View.GONE);

        // Every show step after this reads poi.showTemplate without a null check, so the default
        // above must be in place first.
        showTitle(poi, position);
        showFlags(poi);
        showDistance(poi);
        showAddress(poi);
        showRating(poi);
        showPrice(poi);
        showButtons(poi);
        // The business description and place tag are collapsed on every bind; no show step reveals
        // them.
        businessDesLayout.setVisibility(View.GONE);
        placeTagText.setVisibility(View.GONE);
        showReasons(poi);
        setFavorite(poi.selected);
    }

    private void showTitle(SearchParams poi, int position) {
        // List numbers skip the bus-line rows above the places: at position 3 with busLineCount 2,
        // the title number is 3 + 1 - 2 = 2, shown as "2.".
        titleNumText.setText(String.format("%s.", position + 1 - this.adapter.busLineCount));
        // The name may carry HTML markup, such as highlight tags, so it is parsed rather than
        // set as plain text.
        Spanned name = Html.fromHtml(poi.name);
        // The title is gated by showName.
        if (poi.showTemplate.showName) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(name);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    private void showFlags(SearchParams poi) {
        // Both flags start hidden, so a view bound before shows no stale icon when the new entry
        // has fewer or unknown flags.
        flagOne.setVisibility(View.GONE);
        flagTwo.setVisibility(View.GONE);
        // poi.route is read with no null check, so every entry must carry a route object.
        ArrayList<String> iconFlagArray = poi.route.flags;
        if (poi.showTemplate.showIcon && iconFlagArray != null && iconFlagArray.size() > 0) {
            int iconCount = iconFlagArray.size();
            // Only the first two flags are looked at. For ["a","b","c"], "c" is ignored, and a key
            // missing from flagResIds leaves its slot hidden without moving the next flag forward.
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

    /**
     * Shows poi.distance in the distance field, gated by showDistance. Null or empty text hides the
     * field.
     */
    private void showDistance(SearchParams poi) {
        String distance = poi.distance;
        // Both null and "" collapse the field, so no empty gap is left in the row.
        if (!poi.showTemplate.showDistance || distance == null || "".equals(distance)) {
            distanceText.setVisibility(View.GONE);
        } else {
            distanceText.setText(distance);
            distanceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows poi.city in the address field, gated by showAddress.
     */
    private void showAddress(SearchParams poi) {
        String addr = poi.city;
        if (!poi.showTemplate.showAddress || addr == null || addr.length() <= 0) {
            addressText.setVisibility(View.GONE);
        } else {
            addressText.setText(addr);
            addressText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gated by showOverallRating. A missing or unparseable rating still shows the bar, at zero
     * stars.
     */
    private void showRating(SearchParams poi) {
        // Read before the gate is checked, so a null route throws even when the rating is hidden.
        String strRating = poi.route.overallRating;
        if (!poi.showTemplate.showOverallRating) {
            ratingBar.setVisibility(View.GONE);
        } else if (strRating == null || "".equals(strRating)) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(0.0f);
        } else {
            try {
                // A value of "4.5" gives 4.5 stars, and "n/a" falls into the catch and gives 0.
                Float rate = Float.parseFloat(strRating);
                ratingBar.setRating(rate.floatValue());
            } catch (NumberFormatException e) {
                ratingBar.setRating(0.0f);
            }
            ratingBar.setVisibility(View.VISIBLE);
        }
    }

    private void showPrice(SearchParams poi) {
        String avgPrice = poi.route.price;
        // Gated by showPrice. The price may contain HTML markup.
        if (!poi.showTemplate.showPrice || TextUtils.isEmpty(avgPrice)) {
            priceText.setVisibility(View.GONE);
        } else {
            // Parsed as HTML like the name, so markup in the price text is rendered, not shown
            // raw.
            priceText.setText(Html.fromHtml(avgPrice));
            priceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Book shows only when showBookInfo and bookInfo are both set. Call is enabled when
     * showPhoneButton is set and phone is non-empty. Otherwise call is hidden if book
     * shows, or else shown disabled as a placeholder.
     */
    private void showButtons(SearchParams poi) {
        // The map slot is always wired. The tag carries this entry so the shared listener can tell
        // which row was tapped.
        mapLayout.setTag(poi);
        mapLayout.setOnClickListener(adapter.getHereToClickListener());
        boolean bookshow;
        boolean telshow;
        JumpInfo bookInfo = poi.route.bookInfo;
        // Book needs both the gate and a non-null bookInfo; otherwise its slot collapses.
        if (poi.showTemplate != null && poi.showTemplate.showBookInfo && bookInfo != null) {
            setupBookButton(bookLayout, bookButton, poi);
            bookshow = true;
        } else {
            bookLayout.setVisibility(View.GONE);
            bookshow = false;
        }

        String telephone = poi.phone;
        // Call is enabled only when the gate is set and the phone is neither null nor "".
        if (poi.showTemplate != null && poi.showTemplate.showPhoneButton && telephone != null && !"".equals(telephone)) {
            setupCallButton(callLayout, callButton, true, poi);
            telshow = true;
        } else if (bookshow) {
            callLayout.setVisibility(View.GONE);
            telshow = false;
        } else {
            // With neither book nor a usable phone, call still shows but disabled, so the button
            // row does not end up empty.
            setupCallButton(callLayout, callButton, false, poi);
            telshow = true;
        }

        // The second divider appears only between two visible buttons.
        if (bookshow && telshow) {
            verticalLine2.setVisibility(View.VISIBLE);
        } else {
            verticalLine2.setVisibility(View.GONE);
        }

        if (!telshow && !bookshow) {
            verticalLine1.setVisibility(View.GONE);
        } else {
            verticalLine1.setVisibility(View.VISIBLE);
        }
    }

    private void setupCallButton(RelativeLayout callLayout, Button callButton, boolean enabled, SearchParams poi) {
        // The adapter's activity supplies the resources for the text colors.
        Context context = adapter.activity;
        if (enabled) {
            callButton.setTextColor(context.getResources().getColor(R.color.des));
            callButton.setEnabled(true);
            callLayout.setTag(poi);
            callLayout.setOnClickListener(adapter.getTelClickListener());
            callLayout.setEnabled(true);
            callLayout.setVisibility(View.VISIBLE);
        } else {
            callButton.setTextColor(context.getResources().getColor(R.color.btn_disabled));
            callButton.setEnabled(false);
            // Clearing the listener stops taps on a reused view from reaching an entry bound
            // earlier; the layout's old tag stays.
            callLayout.setOnClickListener(null);
            callLayout.setEnabled(false);
            callLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupBookButton(RelativeLayout bookLayout, Button bookButton, SearchParams poi) {
        bookLayout.setTag(poi);
        bookLayout.setOnClickListener(adapter.getBookClickListener());
        bookLayout.setVisibility(View.VISIBLE);
        // Default label. The hotel and plain branches keep it, and only the cinema branch replaces
        // it.
        String text = "预订";
        Drawable drawable;
        Context context = adapter.activity;
        // Checked first, so a hotel entry gets the hotel icon even when its movieFilmCount is zero
        // or more.
        if ("hotel".equals(poi.placeName)) {
            drawable = context.getResources().getDrawable(R.drawable.icon_poilist_hotel_book);
        } else if (poi.route.movieFilmCount >= 0) {
            drawable = context.getResources().getDrawable(R.drawable.icon_poilist_cinema_book);
            text = "订座";
        } else {
            drawable = context.getResources().getDrawable(R.drawable.icon_poilist_bookbtn_bg);
        }

        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first or the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        bookButton.setCompoundDrawables(drawable, null, null, null);
        bookButton.setText(text);
    }

    private void showReasons(SearchParams poi) {
        ArrayList<String> reasonArray = poi.tags;
        // Gated by showEcReason. One to three tags are joined with commas and shown in
        // commentsText. Four or more hide the container.
        if (!poi.showTemplate.showEcReason || reasonArray == null || reasonArray.size() <= 0) {
            commentContainer.setVisibility(View.GONE);
            commentsText.setVisibility(View.GONE);
            discountText.setVisibility(View.GONE);
            groupDesText.setVisibility(View.GONE);
        } else {
            commentContainer.setVisibility(View.VISIBLE);
            // Picks the layout by how many tags there are; the existing comment above gives the
            // count rule.
            int num = reasonArray.size();
            switch (num) {
                case 1:
                    Spanned resonDes = Html.fromHtml(reasonArray.get(0));
                    commentsText.setVisibility(View.VISIBLE);
                    commentsText.setText(resonDes);
                    // Only the single-tag case sets gravity. The two- and three-tag cases keep
                    // whatever gravity the layout or an earlier bind left.
                    commentsText.setGravity(Gravity.CENTER_VERTICAL);
                    discountText.setVisibility(View.GONE);
                    groupDesText.setVisibility(View.GONE);
                    break;
                case 2:
                    // Tags ["a","b"] become "a,b", and the joined string is parsed as HTML as a
                    // whole.
                    String resString = reasonArray.get(0) + "," + reasonArray.get(1);
                    resonDes = Html.fromHtml(resString);
                    commentsText.setVisibility(View.VISIBLE);
                    commentsText.setText(resonDes);
                    discountText.setVisibility(View.GONE);
                    groupDesText.setVisibility(View.GONE);
                    break;
                case 3:
                    resString = reasonArray.get(0) + "," + reasonArray.get(1) + "," + reasonArray.get(2);
                    resonDes = Html.fromHtml(resString);
                    commentsText.setVisibility(View.VISIBLE);
                    commentsText.setText(resonDes);
                    discountText.setVisibility(View.GONE);
                    groupDesText.setVisibility(View.GONE);
                    break;
                default:
                    commentContainer.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Driven by poi.selected: true shows the favorite icon, false collapses it.
     */
    private void setFavorite(boolean haveFav) {
        if (haveFav) {
            favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            favoriteIcon.setVisibility(View.GONE);
        }
    }
}
