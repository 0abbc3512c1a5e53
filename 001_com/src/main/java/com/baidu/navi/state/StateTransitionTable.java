/*
 * Shared static maps, one per map view state, each taking an action string to a next-state name.
 * stateTables maps a string key to one of these tables.
 */
package com.baidu.navi.state;

import java.util.HashMap;

/** Per-state tables (action -> next state) filled by BaseMapStateMachine.initStateTable. */
public class StateTransitionTable {
	public static HashMap<String, String> north2DNaviTable, north2DBrowseTable, car3DNaviTable, car3DBrowseTable,
			fullViewTable, fullViewBrowseTable, nodeViewTable, selectPointTable, raster2DNaviTable,
			raster2DBrowseTable, raster3DNaviTable, raster3DBrowseTable, rasterFullViewNaviTable,
			rasterFullViewBrowseTable;
	public static HashMap<String, HashMap<String, String>> stateTables;
}
