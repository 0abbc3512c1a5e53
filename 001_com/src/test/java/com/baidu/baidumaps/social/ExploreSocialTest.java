package com.baidu.baidumaps.social;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

import com.baidu.BaiduMap.fute.R;
import com.baidu.baidumaps.AppLauncher;
import com.baidu.baidumaps.MapsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExploreSocialTest {
    @After
    public void end() {
        AppLauncher.endProcess();
    }

    static MapsActivity start() {
        return (MapsActivity) AppLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static Fragment page(MapsActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    static void dump(String what, MapsActivity a) {
        AppLauncher.settle();
        System.out.println("### " + what + " top=" + AppLauncher.topPage() + " toast=" + ShadowToast.getTextOfLatestToast());
        Fragment p = page(a);
        if (p != null && p.getView() != null) System.out.println("### texts " + AppLauncher.texts(p.getView()));
    }

    static void tool(MapsActivity a, int id) {
        a.findViewById(R.id.tools).performClick();
        AppLauncher.settle();
        Fragment p = page(a);
        ExpandableListView list = (ExpandableListView) p.getView().findViewById(R.id.el_list);
        android.widget.ExpandableListAdapter ad = list.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            list.expandGroup(g);
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                Object item = ad.getChild(g, c);
                try {
                    int iid = (Integer) item.getClass().getMethod("getId").invoke(item);
                    if (iid == id) {
                        ((ExpandableListView.OnChildClickListener) p).onChildClick(list, null, g, c, 0);
                        return;
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new AssertionError("no tool " + id);
    }

    static void fix() {
        android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(39.915); l.setLongitude(116.404); l.setAccuracy(20); l.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        org.robolectric.Shadows.shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, l);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void shareCreate() {
        fix();
        MapsActivity a = start();
        android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(39.915); l.setLongitude(116.404); l.setAccuracy(20); l.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf(lm).simulateLocation(l);
        AppLauncher.settle();
        System.out.println("### loc " + com.baidu.mapframework.location.LocationManager2.getInstance().isLocationAvailable());
        tool(a, 6);
        dump("share", a);
        page(a).getView().findViewById(R.id.goto_contacts_select).performClick();
        dump("addfriend", a);
        page(a).getView().findViewById(R.id.btn_share).performClick();
        AppLauncher.settle();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("### dialog " + d + " " + (d == null ? null : AppLauncher.texts(d.getWindow().getDecorView())));
        ((android.widget.EditText) d.findViewById(R.id.input)).setText("Tom");
        d.findViewById(R.id.btn_confirm).performClick();
        dump("after nick", a);
        android.app.Dialog d2 = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("### dialog2 " + (d2 == null ? null : d2.isShowing() + " " + AppLauncher.texts(d2.getWindow().getDecorView())));
        android.view.View v = page(a).getView();
        for (String msg : new String[]{"hello", "on my way"}) {
            ((android.widget.EditText) v.findViewById(R.id.chat_input)).setText(msg);
            v.findViewById(R.id.chat_send).performClick();
            dump("chat " + msg, a);
        }
        v.findViewById(R.id.title_btn_right).performClick();
        dump("modify", a);
        a.onBackPressed();
        dump("back from modify", a);
        a.onBackPressed();
        dump("back", a);
        a.onBackPressed();
        dump("back2", a);
    }

    @Test
    public void personal() {
        MapsActivity a = start();
        a.findViewById(R.id.to_personal).performClick();
        dump("personal", a);
        page(a).getView().findViewById(R.id.user_center_login).performClick();
        AppLauncher.settle();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("### login intent " + next);
        if (next != null) {
            org.robolectric.android.controller.ActivityController<com.baidu.sapi2.ui.LoginActivity> lc = org.robolectric.Robolectric.buildActivity(com.baidu.sapi2.ui.LoginActivity.class, next).setup();
            android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) lc.get().findViewById(android.R.id.content)).getChildAt(0);
            ((android.widget.EditText) root.getChildAt(0)).setText("alice");
            root.getChildAt(1).performClick();
            lc.pause().stop().destroy();
        }
        dump("after login", a);
        for (int id : new int[]{R.id.btn_user_center_footmark, R.id.btn_user_center_message}) {
            page(a).getView().findViewById(id).performClick();
            AppLauncher.settle();
            android.content.Intent n2 = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
            System.out.println("### click " + id + " intent " + n2);
            dump("click", a);
            if (!(page(a) instanceof com.baidu.baidumaps.ugc.usercenter.page.UserCenterPage)) { a.onBackPressed(); dump("back", a);} 
        }
        ExpandableListView list = (ExpandableListView) page(a).getView().findViewById(R.id.el_list);
        ((ExpandableListView.OnChildClickListener) page(a)).onChildClick(list, null, 0, 0, 0);
        dump("fav", a);
    }

    @Test
    public void share() {
        MapsActivity a = start();
        android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(39.915); l.setLongitude(116.404); l.setAccuracy(20); l.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf(lm).simulateLocation(l);
        AppLauncher.settle();
        System.out.println("### loc " + com.baidu.mapframework.location.LocationManager2.getInstance().isLocationAvailable());
        tool(a, 6);
        dump("share", a);
    }

    @Test
    public void caldis() {
        MapsActivity a = start();
        tool(a, 10);
        dump("caldis", a);
    }
}
