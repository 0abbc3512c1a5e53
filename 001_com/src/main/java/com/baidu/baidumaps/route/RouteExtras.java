/*
 * Gathers the string keys used to store and read route page values; the result controller in this
 * codebase uses several of them as keys of the row maps it builds for the route list.
 */
package com.baidu.baidumaps.route;

public class RouteExtras {

    /**
     * Tag list
     * 
     */
    public class ExtraKeys {

        public static final String ROUTE_PLAN = "routePlan";
        public static final String BUS_INDEX = "busIndex";
        public static final String SEGMENT_INDEX = "segmentIndex";
        /**
         * ITEM_TITLE, ITEM_TIME, ITEM_DISTANCE and ITEM_WALK_TOTAL key each plan's group row in
         * the result list; ITEM_IMAGE and ITEM_INSTRUCTION also key every step row, including the
         * start and end rows.
         */
        public static final String ITEM_TITLE = "ItemTitle";
        public static final String ITEM_INSTRUCTION = "ItemInstrution";
        public static final String ITEM_TYPE = "ItemType";
        public static final String ITEM_IMAGE = "ItemImage";
        public static final String FOCUS_INDEX = "FocusIndex";
        public static final String ITEM_TIME = "ItemTime";
        public static final String ITEM_DISTANCE = "ItemDistance";
        public static final String ITEM_WALK_TOTAL = "ItemWalkTotal";
        public static final String ITEM_TAXI = "ItemTaxi";
        public static final String IS_FROM_FAVORITE = "is_from_favorite";

        /**
         * Plan-level tip keys; the controller copies each plan's type, tag, label and note into
         * TIP, TIP_TEXT, TIP_BACKGROUND and ARRIVE_TIME of the group row.
         */
        public static final String TIP = "tip";
        public static final String TIP_TEXT = "tip_text";
        public static final String TIP_BACKGROUND = "tip_background";
        public static final String ARRIVE_TIME = "arrive_time";

        /**
         * Per-step tip keys, filled in each step row from the step's order, note and desc fields.
         */
        public static final String STEP_TIP = "step_tip";
        public static final String STEP_TIP_TEXT = "step_tip_text";
        public static final String STEP_TIP_BACKGROUND = "step_tip_background";

        public static final String FROM_WHICH_PAGE = "from_which_page";
        public static final String IS_BACK_WAY = "is_back_way";

        //taxi param informations
        public static final String TAXI_FROM_WHERE_LOC_LAT = "taxi_from_where_loc_lat";
        /**
         * Taxi endpoints are stored as separate latitude, longitude and label keys for the start
         * and for the destination.
         */
        public static final String TAXI_FROM_WHERE_LOC_LNG = "taxi_from_where_loc_lng";
        public static final String TAXI_GO_WHERE_LOC_LAT = "taxi_go_where_loc_lat";
        public static final String TAXI_GO_WHERE_LOC_LNG = "taxi_go_where_loc_lng";
        public static final String TAXI_FROM_WHERE_TEXT = "taxi_from_where_text";
        public static final String TAXI_GO_WHERE_TEXT = "taxi_go_where_text";
        //taxi param informations
    }
}
