package com.baidu.navi;

import com.baidu.BaiduMap.fute.R;
import com.baidu.navi.util.SystemUtils;

/** Storage folders of the navigation packs and the icon tables of the guidance panels. */
public class AppPaths {
	/** Folder of the junction-image packs (&lt;Pinyin&gt;.dat); all pack code reads this one folder. */
	public static final String GRID_MAP_DATA_DIR = SystemUtils.getStorageDirectory().getAbsolutePath()
			+ "/BaiduMap/navi/gridmap/";
	public static final String GRID_MAP_DIR = GRID_MAP_DATA_DIR, PATH_OFFLINE = GRID_MAP_DATA_DIR,
			offlineResDir = GRID_MAP_DATA_DIR;

	/** Turn types of the route node list, in engine order. */
	public static final int[] turnTypeIcons = { R.drawable.nav_turn_front_s, R.drawable.nav_turn_front_s,
			R.drawable.nav_turn_right_front_s, R.drawable.nav_turn_right_s, R.drawable.nav_turn_right_back_s,
			R.drawable.nav_turn_back_s, R.drawable.nav_turn_left_back_s, R.drawable.nav_turn_left_s,
			R.drawable.nav_turn_left_front_s, R.drawable.nav_turn_left_side_s, R.drawable.nav_turn_right_side_s,
			R.drawable.nav_turn_branch_left_s, R.drawable.nav_turn_branch_center_s,
			R.drawable.nav_turn_branch_right_s, R.drawable.nav_turn_ring_s, R.drawable.nav_turn_via_1_s };
	public static final String[] turnTypeNames = { "直行", "直行", "右前方转弯", "右转", "右后方转弯", "掉头", "左后方转弯",
			"左转", "左前方转弯", "靠左", "靠右", "左侧岔路", "中间岔路", "右侧岔路", "进入环岛", "途径点" };

	/** Assist (warning) icons by assist type; type 0 is the speed limit, type 4 a direction. */
	public static final int[] assistIconRes = new int[16];
	public static final int[] speedIconRes = { R.drawable.nav_assist_speed };
	/** Speed value (km/h) to index in speedIconRes. */
	public static final int[] speedIndexes = new int[256];
	public static final int[] directionIconRes = { R.drawable.nav_assist_direction };

	static {
		java.util.Arrays.fill(assistIconRes, R.drawable.nav_assist_warning);
	}
}
