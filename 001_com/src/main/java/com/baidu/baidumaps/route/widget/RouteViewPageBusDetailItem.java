/*
 * Builds one bus-route detail page as a FrameLayout: a header, a list of route steps sized to show
 * every row, and a taxi row with the fare. The constructor inflates the layout and wires the
 * parts, and bindHeader later fills the header from one entry of a title list. Step clicks and
 * header clicks reuse one RouteBundleHolder, setting its index and posting it on the default
 * EventBus. The taxi row and its button open the taxi page only when that page category is
 * available.
 */
package com.baidu.baidumaps.route.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.route.adapter.RouteSpecialAdapter;
import com.baidu.baidumaps.route.RouteBundleHolder;
import com.baidu.baidumaps.route.util.RouteResultUtils;
import com.baidu.components.platform.manager.ComponentManager;
import com.baidu.mapframework.app.fpstack.BaseTask;
import com.baidu.mapframework.app.fpstack.PageCategory;
import com.baidu.mapframework.util.time.TimeFormatter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class RouteViewPageBusDetailItem extends FrameLayout implements View.OnClickListener {

    private TextView titleView = null;

    private View topView;
    
    private View contentView;
    
    private TextView timeView;
    
    private TextView distanceView;

    private TextView walkView;

    private TextView arriveTimeView;

    private Context context = null;

    private EventBus eventBus = null;

    private RouteBundleHolder routeMessage = null;
    
    private ListView busListView = null;
    
    /**
     * Row data for the step list; each map is read by the adapter under the keys "ItemImage" and
     * "ItemTitle".
     */
    private ArrayList<HashMap<String, Object>> busDetailItems;
    
    /**
     * Display width in pixels, used as the AT_MOST width when measuring list rows.
     */
    private int screenWidth;
    
    private int taxiTotalPrice;
    
    public RouteViewPageBusDetailItem(Context context, ArrayList<HashMap<String, Object>> busDetailListItem,
            int taxiTotalPrice){
        super(context);
        // With a null context nothing is inflated and the view fields stay null, so the item shows
        // nothing.
        if (context != null) {
            this.context = context;
            WindowManager wm = (WindowManager) this.context
            .getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth(); 
            busDetailItems = busDetailListItem;
            this.taxiTotalPrice = taxiTotalPrice;
            eventBus = EventBus.getDefault();
            routeMessage = new RouteBundleHolder();
            inflateLayout(context);
        }           
    }
    
    /**
     * contentView must be inflated before the init methods look up their children, and it is added
     * to this layout only after all of them are wired.
     */
    private void inflateLayout(Context context){
        contentView = LayoutInflater.from(context).inflate(R.layout.route_busdetail_viewpage_layer, null);
        initBusList();
        initTopView();
        initTaxiEntry();
        addView(contentView);
    }
    
    private void initTaxiEntry(){
        TextView view = (TextView) contentView.findViewById(R.id.navresult_taxi);
        String taxiStr = context.getString(R.string.route_taxi_title);
        // The fare is substituted into the format pattern held by the route_taxi_title string
        // resource.
        taxiStr = String.format(taxiStr, taxiTotalPrice);
        view.setText(taxiStr);
        TextView taxiBtn = (TextView) contentView.findViewById(R.id.navresult_taxi_btn);
        taxiBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RouteResultUtils.launchTaxiPage(10);
            }
        });
        View verticalLineBtn = contentView.findViewById(R.id.vertical_line);
        View taxiInfoBtn = contentView.findViewById(R.id.taxi_info_id);
        taxiInfoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RouteResultUtils.launchTaxiPage(10);
            }
        });
        // setOnClickListener makes a view clickable, so in the unavailable branch
        // setClickable(false) must come after the listener above to actually disable the row; the
        // button and divider are hidden and the text gets the secondary color.
        if (ComponentManager.getInstance().isCategoryAvailable(PageCategory.TAXI)) {
            taxiBtn.setVisibility(View.VISIBLE);
            verticalLineBtn.setVisibility(View.VISIBLE);
            view.setTextColor(context.getResources().getColor(R.color.defaultText));
            taxiInfoBtn.setBackgroundResource(R.drawable.common_listitem_singleline_selector);
            taxiInfoBtn.setClickable(true);
        } else {
            taxiBtn.setVisibility(View.GONE);
            verticalLineBtn.setVisibility(View.GONE);
            view.setTextColor(context.getResources().getColor(R.color.listitem_secondtext));
            taxiInfoBtn.setBackgroundResource(R.drawable.common_listitem_singleline_normal);
            taxiInfoBtn.setClickable(false);
        }
    }
    
    private void initBusList(){
        busListView = (ListView) contentView.findViewById(R.id.listview_busroute);
        // Each step click replaces the bundle on the shared holder with the clicked position under
        // "positionInAll" and posts it with index 1026.
        busListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                routeMessage.index = 1026;
                Bundle bundle = new Bundle();
                bundle.putInt("positionInAll", position);
                routeMessage.setBundle(bundle);
                eventBus.post(routeMessage);
            }           
        });        
        initAdapter();
    }
    
    private void initAdapter(){
        // The adapter pairs each key with the view id at the same array index: "ItemImage" with
        // ItemImage and "ItemTitle" with ItemTitle.
        RouteSpecialAdapter specialAdapter = new RouteSpecialAdapter(context, busDetailItems,
                R.layout.busresult_list_items,
                new String[] { "ItemImage", "ItemTitle" },
                new int[] { R.id.ItemImage, R.id.ItemTitle });
        busListView.setAdapter(specialAdapter);
        // Runs after setAdapter because fitListViewHeight reads the adapter back from the list.
        fitListViewHeight(busListView); 
    }
    
    /**
     * Sets the list height to the sum of its measured row heights so every row shows at once
     * instead of scrolling inside the list. Each row is built fresh with getView(i, null,
     * listview) and measured with a width of at most screenWidth; the height spec 0 is UNSPECIFIED
     * mode, so rows take their natural height. For example, three rows of 60, 60 and 90 pixels
     * give a height of 210. Does nothing when the list has no adapter.
     */
    private void fitListViewHeight(ListView listview){
        BaseAdapter listAdapter = (BaseAdapter)listview.getAdapter();  
        if (listAdapter != null){  
            int totalHeight = 0;   
            ViewGroup.LayoutParams params = listview.getLayoutParams(); 
            params.height = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {  
         
                View listItem = listAdapter.getView(i, null, listview);  
              
                if(listItem != null){
                    if (listItem instanceof ViewGroup) {
                        // Inside this FrameLayout subclass LayoutParams resolves to
                        // FrameLayout.LayoutParams; ViewGroup rows get wrap_content on both axes
                        // before they are measured.
                        listItem.setLayoutParams(new LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT));
                    }
                    listItem.measure(MeasureSpec.makeMeasureSpec(screenWidth,
                            MeasureSpec.AT_MOST), 0);               
                    totalHeight += listItem.getMeasuredHeight();  
                }          
            }  
            params.height = totalHeight; 
            listview.setLayoutParams(params);  
        }       
    }
    
    private void initTopView(){
        topView = contentView.findViewById(R.id.route_top_id);
        // findViewById on a view returns the view itself when the id matches, so this registers
        // the click on topView itself.
        topView.findViewById(R.id.route_top_id).setOnClickListener(this);
        titleView = (TextView) topView.findViewById(R.id.tv_route_title);
        arriveTimeView = (TextView) topView.findViewById(R.id.tv_route_arrivaltime);
        timeView = (TextView) topView.findViewById(R.id.tv_route_time);
        distanceView = (TextView) topView.findViewById(R.id.tv_route_distance);
        walkView = (TextView) topView.findViewById(R.id.tv_route_walk);
    }
    
    /**
     * 通过列表项的值决定Title控件的值
     */
    public void bindHeader(final ArrayList<HashMap<String, Object>> busTitleListItems, final int index) {
        if (busTitleListItems != null && busTitleListItems.size() > index) {
            HashMap<String, Object> hmHead = busTitleListItems.get(index);
            if (hmHead.containsKey("ItemTitle")) {
                titleView.setText(hmHead.get("ItemTitle").toString());
            }
            if (timeView != null && hmHead.containsKey("ItemTime")) {
                timeView.setText(hmHead.get("ItemTime").toString());
            }
            // 到达时间
            if (arriveTimeView != null) {
                if (!TextUtils.isEmpty((String) hmHead.get("arrive_time"))) {
                    arriveTimeView.setVisibility(View.VISIBLE);
                    if (hmHead.containsKey("arrive_time")) {
                        TimeFormatter dateTime = new TimeFormatter(
                                (String) hmHead.get("arrive_time"));
                        arriveTimeView.setText(new StringBuilder(String.valueOf(dateTime
                                .format("hh:mm"))).append("到达").toString());
                    }
                } else {
                    arriveTimeView.setVisibility(View.GONE);
                }
            }

            if (distanceView != null && hmHead.containsKey("ItemDistance")) {
                distanceView.setText(hmHead.get("ItemDistance").toString());
            }
            
            if (walkView != null && hmHead.containsKey("ItemWalkTotal")) {
                walkView.setText(hmHead.get("ItemWalkTotal").toString());
            }
        }
    }

    /**
     * 处理出现在公交路线详情页面的点击事件
     */
    @Override
    public void onClick(View view) {
        // Only the top view registers this listener in this class; the taxi views use their own
        // anonymous listeners.
        switch (view.getId()) {
            case R.id.btn_buslinedetail_back:
                ((BaseTask)context).goBack();
                break;
            case R.id.route_top_id:
                // The shared holder may still carry the bundle set by an earlier step click, since
                // that bundle is never cleared.
                routeMessage.index = 1019;
                eventBus.post(routeMessage);
                break;
            default:
                break;
        }
    }
}
