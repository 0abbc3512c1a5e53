/*
 * Shows one transit line's detail: its name, first and last stations, a time text, a price text
 * and a list of every station it passes, all taken from the TransitDetail that SearchResultFacade
 * holds. setArguments copies the FromPoiList and FromMap flags into the controller's line data.
 * onCreateView inflates and wires the views and adapter. onViewCreated binds clicks, copies the
 * remaining arguments, fetches the result, fills the views and toggles the controller's timer.
 * While resumed, the page observes SearchResultFacade, and update() reacts to its message codes,
 * for example by opening BusLineMapPage.
 */
package com.baidu.baidumaps.poi.page;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.common.jump.SubwayCities;
import com.baidu.baidumaps.common.util.ListScrollHelper;
import com.baidu.baidumaps.common.util.RtdReminder;
import com.baidu.baidumaps.poi.adapter.PoiLineDetailAdapter;
import com.baidu.baidumaps.poi.adapter.RoundedCornerAdapterWithHeader;
import com.baidu.baidumaps.poi.controller.PoiBusLineController;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.app.fpstack.TaskManagers;
import com.baidu.mapframework.common.prefs.AppPrefs;
import com.baidu.mapframework.search.result.SearchResultFacade;
import com.baidu.mapframework.stats.ActionLogger;
import com.baidu.mapframework.util.acd.ActionBinding;
import com.baidu.mapframework.util.acd.Binder;
import com.baidu.mapframework.util.acd.Binding;
import com.baidu.mapframework.util.acd.Id;
import com.baidu.mapframework.widget.MessageToast;
import com.baidu.mapframework.widget.ProgressDialogHelper;
import com.baidu.mapframework.widget.TitleBar;
import com.baidu.platform.comapi.parser.TransitDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class PoiLineDetailPage extends BasePage implements AdapterView.OnItemClickListener,
        Binder, TitleBar.TitleBarListener, Observer {

    public static final String TAG = "BusLineActivity";
    View rootView = null;
    private View resultView;
    private TitleBar titleBar = null;
    private ListView passByListView = null;
    /**
     * Holds one map per station keyed "ItemText"; onCreateView builds the adapter over this same
     * instance, so the clear() and add() calls in bindLineData change what the list shows.
     */
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private PoiLineDetailAdapter lineDetailAdapter = null;
    private LinearLayout subwayHeaderView = null;
    private RelativeLayout subwayCityView = null;
    private LinearLayout headBackView = null;
    LayoutInflater layoutInflater = null;
    TextView lineNameView = null;
    TextView fromStationView = null;
    TextView toStationView = null;
    TextView passByTitleView = null;
    TextView timeView = null;
    TextView priceView = null;
    TextView subwayCityNameView = null;
    TextView rightMapView = null;
    Button bottomButton = null;
    LinearLayout goToButton = null;
    Button searchAroundButton = null;
    LinearLayout searchAroundLayout = null;

    /**
     * Owns the line data (result, cityId, searchKey, index and flags) that nearly every method
     * here reads or writes.
     */
    public PoiBusLineController controller = new PoiBusLineController();

    private RtdReminder reminder = null;

    /**
     * Set in bindLineData when some station carries timing info while unsetFlag is false.
     */
    private boolean hasRealInfo = false;
    private boolean unsetFlag = false;
    Dialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the addObserver in onResume, so update() only runs between onResume and
        // onPause.
        SearchResultFacade.getInstance().removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SearchResultFacade.getInstance().addObserver(this);
    }

    @Override
    public String getPageLogTag() {
        return "BLDPG";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layoutInflater = inflater;
        // attachToRoot is false because the returned view is attached by the caller, not here.
        rootView = inflater.inflate(R.layout.poi_linedetail_page, container,
                false);
        // The field is switched to the activity's inflater, which inflates the header below with
        // no parent.
        layoutInflater = getActivity().getLayoutInflater();
        lineNameView = (TextView) rootView.findViewById(R.id.PoiLineName);
        fromStationView = (TextView) rootView.findViewById(R.id.fromstation);
        toStationView = (TextView) rootView.findViewById(R.id.tostation);

        subwayHeaderView = (LinearLayout) layoutInflater.inflate(
                R.layout.poistationdetail_subway_header, null);
        subwayCityView = (RelativeLayout) rootView.findViewById(R.id.SubwayCity);
        subwayCityNameView = (TextView) subwayCityView
                .findViewById(R.id.tv_listitem_singleline_text);
        passByTitleView = (TextView) subwayHeaderView
                .findViewById(R.id.PassBySubwayOrBus);
        passByTitleView.setText("途经站点");

        passByListView = (ListView) rootView
                .findViewById(R.id.PassbySubwayline);
        // The header is added before setAdapter and is not selectable, so taps on it never reach
        // onItemClick; ListView positions still count it as row 0.
        passByListView.addHeaderView(subwayHeaderView, null, false);

        timeView = (TextView) rootView.findViewById(R.id.PoiLineStartEndTime);
        priceView = (TextView) rootView.findViewById(R.id.bussubwayprice);
        rightMapView = (TextView) rootView.findViewById(R.id.tv_topbar_right_map);
        goToButton = (LinearLayout) rootView.findViewById(R.id.ButtonGoTo);
        searchAroundLayout = (LinearLayout) rootView
                .findViewById(R.id.ButtonSearchAround);
        headBackView = (LinearLayout) rootView
                .findViewById(R.id.ll_poidetail_head_back);
        // The title bar is looked up in this separately inflated layout, not in rootView.
        resultView = View.inflate(getActivity(), R.layout.poibusresult, null);

        listData = new ArrayList<HashMap<String, Object>>();
        // Each row's TextView01 is filled from the row map's "ItemText" value.
        lineDetailAdapter = new PoiLineDetailAdapter(getActivity(), listData,
                R.layout.poibusresult_listitems, new String[]{"ItemText"},
                new int[]{R.id.TextView01});
        passByListView.setAdapter(new RoundedCornerAdapterWithHeader(
                lineDetailAdapter));
        titleBar = (TitleBar) resultView.findViewById(R.id.title_bar);
        titleBar.setTitleBarListener(this);
        titleBar.setRightText("地图");
        titleBar.setLeftText("返回");
        titleBar.setTitle("路线详情");
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Logs the tapped position and shows a progress dialog; update() dismisses that dialog
        // when the facade reports back.
        ActionLogger.getInstance().put("listitem_index", position);
        ActionLogger.getInstance().send("BLDPG.buslineInfoListCell");
        ProgressDialogHelper.showMessageDialog(getActivity(), null, "正在搜索您所需的信息...");
        controller.onStationItemClick(lineDetailAdapter, position);
    }

    /**
     * Returns without touching any view when there is no result or it has no details; only the
     * first detail, index 0, is shown.
     */
    private void bindLineData(boolean scrollToSelection) {
        if (null == controller.getBusLineData().result
                || controller.getBusLineData().result.getDetails().size() == 0)
            return;
        bindSubwayCity();

        TransitDetail.StationGroup line = controller.getBusLineData().result.getDetail(0);
        // The list is cleared before the station check, so a line with no stations leaves the list
        // empty while the subway row bound above stays as set.
        listData.clear();
        //无站点，数据非法
        ArrayList<TransitDetail.StationGroup.StationPoint> stations = line.getStations();
        if (stations == null || stations.size() == 0) {
            return;
        }

        // Only slots 0 and 1 are filled; the adapter receives the array as is.
        String[] sarrValue = new String[4];

        sarrValue[0] = line.startName;
        sarrValue[1] = line.endName;

        String name = line.name;
        String mLineFromString = line.getStation(0).name;
        // The last station is at index size - 1, e.g. 12 stations give index 11.
        String mLineToString = line.getStation(stations.size() - 1).name;
        lineNameView.setText(line.name);
        fromStationView.setText(mLineFromString);
        toStationView.setText(mLineToString);
        timeView.setText("首末班时间:" + line.startName + "~" + line.endName);
        String trafficPrice = "";
        try {
            // The value is divided by 100 and shown with two decimals, e.g. 250 becomes 2.5f and
            // then "2.50元".
            trafficPrice = String.format("%.2f元", (float) line.type / 100);
        } catch (Exception e) {
            trafficPrice = "";
        }

        // isWalk alone picks which of the two monthly-ticket texts is shown.
        if (line.isWalk) {
            priceView.setText("票价：  " + trafficPrice + " |月票信息：允许月票");
        } else {
            priceView.setText("票价：  " + trafficPrice + " |月票信息：不允许月票");
        }
        HashMap<String, Object> map = new HashMap<String, Object>();

        String[] sarrCaption = new String[stations.size()];
        String sarrRealInfo[] = new String[stations.size()];

        // Builds three index-aligned outputs per station: a caption, a real-time text (null when
        // the station has no timing) and a row map for listData.
        for (int i = 0; i < stations.size(); i++) {
            sarrCaption[i] = String.format("%s", stations.get(i).name);

            //没有timing情报
            if (!stations.get(i).hasTiming()) {
                sarrRealInfo[i] = null;
            } else {
                sarrRealInfo[i] = controller.formatNextTripText(stations.get(i).extra.timing.startTime);
                // The flag is only ever set to true here, never back to false within this method.
                hasRealInfo = !unsetFlag ? true : false;
            }

            map = new HashMap<String, Object>();
            map.put("ItemText", sarrCaption[i]);

            listData.add(map);
        }

        // The adapter receives captions, the two name values and real-time texts before it is told
        // the data changed.
        lineDetailAdapter.setData(sarrCaption, sarrValue, sarrRealInfo);
        lineDetailAdapter.setType(controller.getBusLineData().lineType);

        lineDetailAdapter.notifyDataSetChanged();
        if (lineDetailAdapter != null) {
            lineDetailAdapter.notifyDataSetChanged();
            // After 100 ms, scrolls the list back to its first row, the header.
            passByListView.postDelayed(new Runnable() {
                public void run() {
                    passByListView.setSelection(0);
                }
            }, 100);
        }

        ListScrollHelper.setScrollThreshold(passByListView, 10);

    }

    private void bindSubwayCity() {
        // The int city id is turned into a string key for SubwayCities; the subway row shows only
        // when that city has a subway, labelled with the city name plus "地铁图".
        int cityID = controller.getBusLineData().cityId;
        boolean hasSubway = false;
        hasSubway = SubwayCities.getInstance().hasSubway(
                Integer.toString(cityID));
        if (hasSubway) {
            subwayCityView.setVisibility(View.VISIBLE);
            subwayCityNameView.setText(SubwayCities.getInstance().getCityName(
                    Integer.toString(cityID))
                    + "地铁图");
        } else {
            subwayCityView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLeftClick(View v) {

    }

    @Override
    public void onRightClick(View v) {

    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be a non-null Integer, since it is cast and then unboxed by the switch.
        Integer msgCode = (Integer) data;
        // The progress dialog is dismissed for every code, including those that do nothing else.
        ProgressDialogHelper.dismissDialog();
        switch (msgCode) {
            case 0: // search failed
                int errorCode = SearchResultFacade.getInstance()
                        .getLastError();
                // The toast text comes from the facade's last error code.
                String errorMsg = SearchResultFacade.getInstance()
                        .getErrorMessage(errorCode);
                MessageToast.show(getActivity(), errorMsg);
                break;
            case 6: // open the bus line map
                // Passes the line's index, search key and city to BusLineMapPage, with FromBusline
                // set to false.
                Bundle bundle = new Bundle();
                bundle.putInt("poiindex", controller.getBusLineData().index);
                bundle.putBoolean("FromBusline", false);
                bundle.putString("SearchKey", controller.getBusLineData().searchKey);
                bundle.putInt("CityId", controller.getBusLineData().cityId);
                TaskManagers
                        .get()
                        .startPage(getActivity(),
                                BusLineMapPage.class.getName(), bundle);
                break;
            case 12:
                TransitDetail busLineMapData = (TransitDetail) SearchResultFacade
                        .getInstance().getResult(12, 1);
                if (busLineMapData == null) {
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * ActionBinding, started in onViewCreated, routes clicks on these four views to this method.
     */
    @Binding({@Id(R.id.iv_topbar_left_back), @Id(R.id.tv_topbar_right_map), @Id(R.id.LinearLayout01),
            @Id(R.id.SubwayCity)})
    private void onViewsClick(View view) {
        switch (view.getId()) {
            case R.id.iv_topbar_left_back:
                goBack();
                break;

            case R.id.tv_topbar_right_map:
                // A page opened with FromMap true returns to the previous page instead of opening
                // a new map page.
                if (controller.getBusLineData().fromMap) {
                    this.goBack();
                } else {
                    controller.openBusLineMap();
                }
                break;

            // This view acts exactly like the top bar's map button.
            case R.id.LinearLayout01:
                if (controller.getBusLineData().fromMap) {
                    this.goBack();
                } else {
                    controller.openBusLineMap();
                }
                break;

            case R.id.SubwayCity:
                controller.openSubway(1, controller.getBusLineData().cityId, getActivity());
                break;
        }
    }

    @Override
    public void onBinded() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the view tree from onCreateView, where passByListView was already assigned.
        new ActionBinding(this, view).startBinding();
        passByListView.setOnItemClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt yields 0 when "CityId" is absent; FromMap is not read here but in
            // setArguments.
            controller.getBusLineData().cityId = bundle.getInt("CityId");
            controller.getBusLineData().isFromPoiList = bundle.getBoolean("FromPoiList", false);
            controller.getBusLineData().searchKey = bundle.getString("SearchKey");
        }

        // The result is read from the facade whether or not arguments exist; bindLineData does
        // nothing if it is null.
        controller.getBusLineData().result =
                (TransitDetail) com.baidu.mapframework.search.result.SearchResultFacade.getInstance()
                        .getResult(12, 1);

        // The controller gets the activity before the data is bound and before its timer is
        // toggled.
        controller.setActivity(getActivity());
        bindLineData(true);
        controller.toggleTimer();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Reads getPageArguments() rather than the args parameter after the base class stores
        // them.
        Bundle bundle = getPageArguments();
        if (bundle != null) {
            controller.getBusLineData().isFromPoiList = bundle.getBoolean("FromPoiList", false);
            controller.getBusLineData().fromMap = bundle.getBoolean("FromMap", false);
        }
    }

    @Override
    public int[] getCustomAnimations() {
        // With animations disabled, four zero ids are returned; otherwise a page not opened from
        // the POI list slides in from the bottom and out at the top, and one opened from it uses
        // the base page's animations.
        return !AppPrefs.getInstance().isAnimationEnabled() ? new int[4] : !controller
                .getBusLineData().isFromPoiList ? new int[]{R.anim.slide_in_bottom,
                R.anim.slide_out_top, R.anim.slide_in_top, R.anim.slide_out_bottom} : super
                .getCustomAnimations();
    }
}
