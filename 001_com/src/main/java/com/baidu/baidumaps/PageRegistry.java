/*
 * Keeps the fixed list of page and fragment classes that the page stack framework can show, and
 * passes it to FpPageRegistry in one call. The list is a static array, so every PageRegistry
 * instance registers the same classes in the same order. MapFramePage, which MapsActivity uses as
 * its root history page and its default navigation target, is the first entry. A class left off
 * this array is never passed to FpPageRegistry by this code, so adding a page means adding an
 * import and an entry here.
 */
package com.baidu.baidumaps;

import com.baidu.baidumaps.base.MapFramePage;
import com.baidu.baidumaps.base.indoor.IndoorPage;
import com.baidu.baidumaps.base.local.LMMainPage;
import com.baidu.baidumaps.mylocation.page.MyLocationDetailPage;
import com.baidu.baidumaps.nearby.NearbyPage;
import com.baidu.baidumaps.personalcenter.commonplace.ShortcutPoiSearchPage;
import com.baidu.baidumaps.personalcenter.commonplace.ShortcutSettingPage;
import com.baidu.baidumaps.poi.page.BusLineMapPage;
import com.baidu.baidumaps.poi.page.BusStationDetailPage;
import com.baidu.baidumaps.poi.page.DiscountDetailPage;
import com.baidu.baidumaps.poi.page.GrouponDetailPage;
import com.baidu.baidumaps.poi.page.PlaceCommentEditPage;
import com.baidu.baidumaps.poi.page.PlaceDeepDetailPage;
import com.baidu.baidumaps.poi.page.PoiDeepDetailPage;
import com.baidu.baidumaps.poi.page.PoiDetailMapPage;
import com.baidu.baidumaps.poi.page.PoiErrorReportPage;
import com.baidu.baidumaps.poi.page.PoiLineDetailPage;
import com.baidu.baidumaps.poi.page.PoiListPage;
import com.baidu.baidumaps.poi.page.PoiNormalDetailPage;
import com.baidu.baidumaps.poi.page.PoiPlaceDetailPage;
import com.baidu.baidumaps.poi.page.PoiScenesPage;
import com.baidu.baidumaps.poi.page.PoiSearchPage;
import com.baidu.baidumaps.promote.PromoteWebPage;
import com.baidu.baidumaps.route.page.RouteResultBusDetailMapPage;
import com.baidu.baidumaps.route.page.RouteResultBusDetailPage;
import com.baidu.baidumaps.route.page.RouteResultBusPage;
import com.baidu.baidumaps.route.page.RouteResultDetailMapPage;
import com.baidu.baidumaps.route.page.RouteResultDetailSegmentMapPage;
import com.baidu.baidumaps.route.page.RouteResultPage;
import com.baidu.baidumaps.route.page.RouteSearchInputPage;
import com.baidu.baidumaps.route.page.RouteSearchPage;
import com.baidu.baidumaps.setting.page.SettingPage;
import com.baidu.baidumaps.sharelocation.page.AddFriendPage;
import com.baidu.baidumaps.sharelocation.page.DestinationSelectPage;
import com.baidu.baidumaps.sharelocation.page.ModifyPage;
import com.baidu.baidumaps.sharelocation.page.SharelocationMainPage;
import com.baidu.baidumaps.sharelocation.page.SharelocationMapPage;
import com.baidu.baidumaps.sharelocation.page.SharelocationSettingPage;
import com.baidu.baidumaps.tools.page.ToolsPage;
import com.baidu.baidumaps.tour.FeatureRecommendPage;
import com.baidu.baidumaps.tour.RecommendDetailPage;
import com.baidu.baidumaps.ugc.favourite.FavoritePage;
import com.baidu.baidumaps.ugc.usercenter.page.CalDisPage;
import com.baidu.baidumaps.ugc.usercenter.page.ListRecommendDetailsPage;
import com.baidu.baidumaps.ugc.usercenter.page.ListRecommendPage;
import com.baidu.baidumaps.ugc.usercenter.page.UserCenterPage;
import com.baidu.baidumaps.ugc.usercenter.page.UserCenterWebViewPage;
import com.baidu.components.street.page.IndoorScapePage;
import com.baidu.components.street.page.StreetscapePage;
import com.baidu.components.street.page.StreetscapeReportErrorPage;
import com.baidu.components.street.page.StreetscapeViewMapPage;
import com.baidu.components.uploadpic.fragment.ChoosePhotoFragment;
import com.baidu.components.uploadpic.fragment.DishNameFragment;
import com.baidu.components.uploadpic.fragment.PhotoDetailFragment;
import com.baidu.components.uploadpic.fragment.UploadSuccFragment;
import com.baidu.mapframework.app.fpstack.FpPageRegistry;

/**
 * Holds no state of its own; instances only give callers a way to run the registration.
 */
class PageRegistry {

	/**
	 * Pages and Fragment subclasses share this one array and are passed to the registry the same
	 * way; the order here is the order in which they are handed over.
	 */
	static final Class<?>[] PAGE_CLASSES = {
			MapFramePage.class,
			PoiSearchPage.class,
			NearbyPage.class,
			RouteSearchPage.class,
			RouteSearchInputPage.class,
			RouteResultBusPage.class,
			RouteResultDetailMapPage.class,
			RouteResultPage.class,
			RouteResultBusDetailPage.class,
			RouteResultBusDetailMapPage.class,
			RouteResultDetailSegmentMapPage.class,
			PoiDetailMapPage.class,
			PoiPlaceDetailPage.class,
			PoiNormalDetailPage.class,
			PlaceDeepDetailPage.class,
			PoiDeepDetailPage.class,
			PoiScenesPage.class,
			PoiLineDetailPage.class,
			BusStationDetailPage.class,
			BusLineMapPage.class,
			PlaceCommentEditPage.class,
			PoiErrorReportPage.class,
			GrouponDetailPage.class,
			DiscountDetailPage.class,
			LMMainPage.class,
			UserCenterPage.class,
			SettingPage.class,
			ToolsPage.class,
			IndoorPage.class,
			MyLocationDetailPage.class,
			PromoteWebPage.class,
			SharelocationMainPage.class,
			SharelocationMapPage.class,
			AddFriendPage.class,
			DestinationSelectPage.class,
			ModifyPage.class,
			SharelocationSettingPage.class,
			FavoritePage.class,
			FeatureRecommendPage.class,
			RecommendDetailPage.class,
			PoiListPage.class,
			ShortcutSettingPage.class,
			ShortcutPoiSearchPage.class,
			CalDisPage.class,
			UserCenterWebViewPage.class,
			StreetscapePage.class,
			StreetscapeViewMapPage.class,
			StreetscapeReportErrorPage.class,
			IndoorScapePage.class,
			ListRecommendPage.class,
			ListRecommendDetailsPage.class,
			ChoosePhotoFragment.class,
			DishNameFragment.class,
			PhotoDetailFragment.class,
			UploadSuccFragment.class
	};

	/**
	 * Explicit public constructor on a package-private class; it does no work.
	 */
	public PageRegistry() {
	}

	/**
	 * Passes the whole array in a single call, so each call registers every listed class again.
	 */
	public void registerPages() {
		FpPageRegistry.registerPages(PAGE_CLASSES);
	}

}
