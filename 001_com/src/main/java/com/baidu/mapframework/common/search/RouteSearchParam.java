/*
 * Carries the parameters of one route-planning request: start and end PlaceNodes, mode, indices,
 * JSON strings, vehicle, strategy and sort values, a map bound, flags, via points and an extras
 * map. Both constructors start from reset(), so a new object always has fresh nodes and bound
 * points at (0,0). copyFrom deep-copies nodes and bounds from another instance, and swapNodes
 * reverses the direction. writeToParcel and the private Parcel constructor move a fixed subset of
 * fields across a Parcel in one shared order that both sides must keep.
 */
package com.baidu.mapframework.common.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.platform.comapi.geo.MapBound;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.fav.NamedPoint;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * MapFramework中 RouteSearchParam的作用：
 * <ul>
 * <li>1.配合PlaceNode使用，构造起终点信息</li>
 * <li>2.设置路线规划算路参数</li>
 * </ul>
 * </p>
 */
public class RouteSearchParam implements Parcelable {
	/**
	 * reset replaces this with a fresh node at (0,0) with source Others; swapNodes exchanges it
	 * with endNode by reference.
	 */
	public PlaceNode startNode = null;
	public PlaceNode endNode = null;
	public int mode=0;
	public int startIndex;
	public int endIndex;
	public String extraJson = null;
	public String planParam = null;
	public String preferenceJson = null;
	public int vehicleType = 0;
	/**
	 * The initializer is overwritten: reset, called by both constructors, sets 3, so a new
	 * instance starts with strategy 3.
	 */
	public int strategy = 0;
	public int sortType = 0;
	public MapBound mapBound = null;
	/**
	 * reset sets this to 0 right after the initializer runs, so a constructed object starts at 0,
	 * not 16.
	 */
	public int routeFlags = 16;
	/**
	 * reset does not touch it and it is not written to a Parcel, so it is null after unparcelling;
	 * copyFrom gives it a new list holding the same NamedPoint references.
	 */
	public ArrayList<NamedPoint> viaPoints = null;
	/**
	 * reset replaces it with an empty map; neither copyFrom nor the Parcel carries it, so a copied
	 * or unparcelled object keeps its own map.
	 */
	public HashMap<String, Object> extras = null;

	/**
	 * Travels in a Parcel as one byte, 1 for true and 0 for false.
	 */
	public boolean hasDetail;
	/** Set by the component platform and street view callers; not written to a Parcel. */
	public String currentCityName, startCityName, endCityName;
	/**
	 * Neither copyFrom, reset nor the Parcel touches these.
	 */
	public int searchType, entryType;
	
    
    // extra参数的
    public static final String JSON_STRING          = "json_string";
    public static final String RESULT_TYPE          = "result_type";
    public static final String PLAN_INDEX           = "plan_index";
    public static final String ROUTE_RESULT_DETAIL_MAP = "isRouteResultDetailMap";
    public static final String PARAM                = "param";
    public static final String BUSLINE_INDEX        = "busline_index";
    public static final String SEGMENT_INDEX       = "segment_index";
    public static final String FROM_FAVORITE_PAGE       = "is_from_favorite_page";

    public static final String EXP_TYPE              = "exptype";
    public static final String EXP_TIME              = "exptime";
    public static final String DEP_ALL              = "depall";
    public static final String VEHICLE_KEY = "vehicle";
    
    public static class NodeType {
        public static final int TYPE_FIRST = 0;
        public static final int TYPE_SECOND = 1;
        public static final int TYPE_THIRD = 2;
    }
    
    /**
     * Top-level aliases of the NodeType values 0, 1 and 2.
     */
    public static final int TYPE_FIRST  = NodeType.TYPE_FIRST;
    public static final int TYPE_SECOND = NodeType.TYPE_SECOND;
    public static final int TYPE_THIRD  = NodeType.TYPE_THIRD;
    
    public static final int INVALID_PLAN_INDEX = -1;
    public static final int INVALID_SEGMENT_INDEX = -1;
    
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FASTEST = 1;
    public static final int MODE_SHORTEST = 2;
    /**
     * Shares value 2 with MODE_SHORTEST, so the mode int alone cannot tell these two apart; the
     * same holds for MODE_MIXED and MODE_NO_HIGHWAY at 3.
     */
    public static final int MODE_LEAST_TRANSFER = 2;
    public static final int MODE_NO_HIGHWAY = 3;
    public static final int MODE_MIXED = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;

    public static final int MODE_SIX = 6;
    public static final int MODE_SEVEN = 7;

    
    // 节点信息
    public static final String START_TYPE            = "start_type";
    public static final String START_KEYWORD         = "start_keyword";
    public static final String START_UID             = "start_uid";
    public static final String START_LONGITUDE       = "start_longitude";
    public static final String START_LATITUDE        = "start_latitude";
    public static final String START_CITY_ID         = "start_cityid";
    
    public static final String END_TYPE              = "end_type";
    public static final String END_KEYWORD           = "end_keyword";
    public static final String END_UID               = "end_uid";
    public static final String END_LONGITUDE         = "end_longitude";
    public static final String END_LATITUDE          = "end_latitude";
    public static final String END_CITY_ID           = "end_cityid";

    public static final String CURRENT_CITY_ID       = "current_cityid";
    
    // 公交搜索策略
    public static final String BUS_STRATEGY          = "bus_strategy";
    // 驾车搜索策略
    public static final String CAR_STRATEGY          = "car_strategy";
    
    // 地图级别
    public static final String MAP_LEVEL             = "maplevel";
    
    // 地图边界
    public static final String MAP_BOUND_LB_X        = "mapbound_ptLB_X";
    public static final String MAP_BOUND_LB_Y        = "mapbound_ptLB_Y";
    public static final String MAP_BOUND_RT_X        = "mapbound_ptRT_X";
    public static final String MAP_BOUND_RT_Y        = "mapbound_ptRT_Y";
    
    /**
     * Delegates to reset so every field has its default and no node or bound point is null.
     */
    public  RouteSearchParam() {
        reset();

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reset runs first so startNode,
     * endNode, their points and mapBound exist before being filled. Fields outside the Parcel keep
     * their reset values: uid and viaPoints stay null and extras is an empty map.
     */
    private RouteSearchParam(Parcel in){
        reset();
        startNode.startName = in.readString();
        startNode.routeType = in.readInt();
        startNode.endName = in.readString();
        startNode.source = in.readString();

        // Coordinates come after the node's strings and routeType, matching the write order.
        startNode.point.x = in.readInt();
        startNode.point.y = in.readInt();
        
        endNode.startName = in.readString();
        endNode.routeType = in.readInt();
        endNode.endName = in.readString();
        endNode.source = in.readString();

        endNode.point.x = in.readInt();
        endNode.point.y = in.readInt();
        
        mode = in.readInt();
        startIndex = in.readInt();
        endIndex = in.readInt();
        
        extraJson = in.readString();
        planParam = in.readString();
        preferenceJson = in.readString();
        vehicleType = in.readInt();
        strategy = in.readInt();
        sortType = in.readInt();
        // The four bound ints go left-bottom x, y, then right-top x, y.
        mapBound.leftBottomPt.x = in.readInt();
        mapBound.leftBottomPt.y = in.readInt();
        mapBound.rightTopPt.x = in.readInt();
        mapBound.rightTopPt.y = in.readInt();
        routeFlags = in.readInt();
        
        // Any nonzero byte reads as true.
        hasDetail = in.readByte()!=0;
    }
    /**
     * A null argument resets this object. Otherwise nodes, their points and the map bound are
     * rebuilt as new objects so later edits on either side stay separate, while strings and ints
     * are copied directly. A null node, bound or via list in params leaves this object's current
     * value in place rather than nulling it; extras, city names, searchType and entryType are not
     * copied.
     */
    public void copyFrom(final RouteSearchParam params){
        if(params == null){
            reset();

        }else {
            // Only startName, routeType, endName, source and point are copied, so uid is null on
            // the new node.
            if(params.startNode != null) {
                startNode = new PlaceNode();
                startNode.startName = params.startNode.startName;
                startNode.routeType = params.startNode.routeType;
                startNode.endName = params.startNode.endName;
                startNode.source = params.startNode.source;
                // If the source point is null, the new node keeps whatever point a new PlaceNode
                // has.
                if(params.startNode.point != null){
                    startNode.point = new Point();
                    startNode.point.x = params.startNode.point.x;
                    startNode.point.y = params.startNode.point.y;
                }

            }
            if(params.endNode != null) {
                endNode = new PlaceNode();
                endNode.startName = params.endNode.startName;
                endNode.routeType = params.endNode.routeType;
                endNode.endName = params.endNode.endName;
                endNode.source = params.endNode.source;
                if(params.endNode.point != null) {
                    endNode.point = new Point();
                    endNode.point.x = params.endNode.point.x;
                    endNode.point.y = params.endNode.point.y;
                }

            }

            mode = params.mode;
            startIndex = params.startIndex;
            endIndex = params.endIndex;
            extraJson = params.extraJson;
            planParam = params.planParam;
            preferenceJson = params.preferenceJson;
            vehicleType = params.vehicleType;
            strategy = params.strategy;
            sortType = params.sortType;
            hasDetail = params.hasDetail;
            if(params.mapBound != null) {
                mapBound = new MapBound();
                if (params.mapBound.leftBottomPt != null) {
                    mapBound.leftBottomPt = new Point();
                    mapBound.leftBottomPt.x = params.mapBound.leftBottomPt.x;
                    mapBound.leftBottomPt.y = params.mapBound.leftBottomPt.y;
                }

                if(params.mapBound.rightTopPt != null) {
                    mapBound.rightTopPt = new Point();
                    mapBound.rightTopPt.x = params.mapBound.rightTopPt.x;
                    mapBound.rightTopPt.y = params.mapBound.rightTopPt.y;
                }

            }
            routeFlags = params.routeFlags;
            // The list is new but its NamedPoint elements are shared with params.
            if(params.viaPoints != null) {
                viaPoints = new ArrayList<>();
                viaPoints.addAll(params.viaPoints);
            }
        }
    }
    // 设置默认值
    public void reset() {
    	startNode = new PlaceNode();
        startNode.startName = null;
    	startNode.routeType = 0;
        startNode.endName = null;
    	startNode.point = new Point();
    	startNode.point.x = 0;
    	startNode.point.y = 0;
    	startNode.source = PlaceNode.SOURCE_OTHERS;
    	endNode = new PlaceNode();
    	endNode.startName = null;
    	endNode.routeType = 0;
    	endNode.endName = null;
    	endNode.point = new Point();
    	endNode.point.x = 0;
    	endNode.point.y = 0;
    	endNode.source = PlaceNode.SOURCE_OTHERS;
        mode = 0;
        startIndex = 0;
        endIndex = 0;
        extraJson = null;
        planParam = null;
        preferenceJson = null;
        vehicleType = 0;
        strategy = 3;
        sortType = 0;
        hasDetail = false;
        mapBound = new MapBound();
        mapBound.leftBottomPt = new Point();
        mapBound.leftBottomPt.x = 0;
        mapBound.leftBottomPt.y = 0;
        mapBound.rightTopPt = new Point();
        mapBound.rightTopPt.x = 0;
        mapBound.rightTopPt.y = 0;
        routeFlags = 0;
        
        extras = new HashMap<String, Object>();

    }   

    /**
     * Swaps the node references and the two indices together, e.g. startIndex 2 and endIndex 5
     * become 5 and 2.
     */
    public void swapNodes() {
        PlaceNode tmpNode = startNode;
        startNode = endNode;
        endNode = tmpNode;
        
        int tmpI = startIndex;
        startIndex = endIndex;
        endIndex = tmpI;
    }
    
    /**
     * Android's Parcelable factory; createFromParcel goes through the private Parcel constructor.
     */
    public static final Parcelable.Creator<RouteSearchParam> CREATOR = new Creator() {
        @Override
        public RouteSearchParam[] newArray(int size) {
            return new RouteSearchParam[size];
        }
        @Override
        public RouteSearchParam createFromParcel(Parcel source) {
            return new RouteSearchParam(source);
        }
    };
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(startNode == null)startNode = new PlaceNode();
        dest.writeString(startNode.startName);
        dest.writeInt(startNode.routeType);
        dest.writeString(startNode.endName);
        dest.writeString(startNode.source);

        // A null point becomes (0,0) so two ints are always written and the reader stays aligned.
        if(startNode.point == null)startNode.point = new Point(0,0);
        dest.writeInt(startNode.point.x);
        dest.writeInt(startNode.point.y);
        if(endNode == null)endNode = new PlaceNode();
        dest.writeString(endNode.startName);
        dest.writeInt(endNode.routeType);
        dest.writeString(endNode.endName);
        dest.writeString(endNode.source);

        if(endNode.point == null)endNode.point = new Point(0,0);
        dest.writeInt(endNode.point.x);
        dest.writeInt(endNode.point.y);


        dest.writeInt(mode );
        dest.writeInt(startIndex);
        dest.writeInt(endIndex );
        dest.writeString(extraJson);
        dest.writeString(planParam);
        dest.writeString(preferenceJson);
        dest.writeInt(vehicleType);
        dest.writeInt(strategy);
        dest.writeInt(sortType);
        
        // Missing bound parts become (0,0) for the same alignment reason.
        if(mapBound == null)mapBound = new MapBound();
        if(mapBound.leftBottomPt == null)mapBound.leftBottomPt = new Point(0,0);
        dest.writeInt(mapBound.leftBottomPt.x);
        dest.writeInt(mapBound.leftBottomPt.y);
        
        if(mapBound.rightTopPt == null)mapBound.rightTopPt = new Point(0,0);
        dest.writeInt(mapBound.rightTopPt.x);
        dest.writeInt(mapBound.rightTopPt.y);
        
        dest.writeInt(routeFlags);
        dest.writeByte((byte)(hasDetail?1:0));
    }
}
