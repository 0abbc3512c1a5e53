package com.baidu.navi;

import android.os.Bundle;

/** Last values sent to or received from the engine, kept to redraw the panels. */
public class NaviBundles {
	public static Bundle sharedBundle = new Bundle(), calcBundle = new Bundle(), startBundle = new Bundle(),
			endBundle = new Bundle(), roadBundle = new Bundle(), gpsBundle = new Bundle(), hudBundle = new Bundle(),
			guideBundle = new Bundle(), rasterBundle = new Bundle(), remainBundle = new Bundle(),
			speedBundle = new Bundle(), bundle = new Bundle();
}
