/*
 * Debug page with a column of buttons, each exercising one call on PlatformMessageHandler. One
 * click handler compares the clicked view's ID against each button's ID in turn and runs the
 * matching block. Simple getters print their result, and some also toast it. Request-style calls
 * pass a new ComponentCallback that toasts or prints what comes back. The activity is cached and
 * all buttons are bound while the view is created.
 */
package com.baidu.components.platform.message.test;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.BaiduMap.fute.R;
import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.manager.ComponentConstants;
import com.baidu.components.platform.manager.util.ToastHandler;
import com.baidu.components.platform.message.api.EngineApi.ErrorCode;
import com.baidu.components.platform.message.api.PlatformMessageHandler;
import com.baidu.mapframework.app.fpstack.BasePage;
import com.baidu.mapframework.app.fpstack.PageTask;
import com.baidu.mapframework.location.LocationListener2;
import com.baidu.mapframework.location.LocationManager2;
import com.baidu.platform.comapi.geo.GeoPoint;

@PageTask(taskName = "com.baidu.baidumaps.MapsActivity")
public class TestMain extends BasePage implements OnClickListener,ComponentConstants {
	private Button api1Button;
	private Button api2Button;
	private Button api3Button;
	private Button api4Button;
	private Button api5Button;
	private Button api6Button;
	private Button api7Button;
	private Button api8Button;
	private Button api9Button;
	private Button api10Button;
	private Button api11Button;
	private Button api12Button;
	private Button api13Button;
	private Button api14Button;
	private Button api15Button;
	private Button api15SecondButton;
	private Button api15ThirdButton;

	/**
	 * Activity captured in onCreateView; it is null before that runs.
	 */
	private Context context;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base implementation is called, but its returned view is not used; this page inflates
        // its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
		
		
		context = this.getActivity();
        // Inflated against the container without attaching, so layout parameters come from the
        // parent while the page returns the view itself.
        View mview = inflater.inflate(R.layout.com_platform_testmain, container, false);
		api1Button = (Button)mview.findViewById(R.id.api1);
		api1Button.setOnClickListener(this);
		api2Button = (Button)mview.findViewById(R.id.api2);
		api2Button.setOnClickListener(this);
		api3Button = (Button)mview.findViewById(R.id.api3);
		api3Button.setOnClickListener(this);
		api4Button = (Button)mview.findViewById(R.id.api4);
		api4Button.setOnClickListener(this);
		api5Button = (Button)mview.findViewById(R.id.api5);
		api5Button.setOnClickListener(this);
		api6Button = (Button)mview.findViewById(R.id.api6);
		api6Button.setOnClickListener(this);
		api7Button = (Button)mview.findViewById(R.id.api7);
		api7Button.setOnClickListener(this);
		api8Button = (Button)mview.findViewById(R.id.api8);
		api8Button.setOnClickListener(this);
		api9Button = (Button)mview.findViewById(R.id.api9);
		api9Button.setOnClickListener(this);
		api10Button = (Button)mview.findViewById(R.id.api10);
		api10Button.setOnClickListener(this);
		api11Button = (Button)mview.findViewById(R.id.api11);
		api11Button.setOnClickListener(this);
		api12Button = (Button)mview.findViewById(R.id.api12);
		api12Button.setOnClickListener(this);
		api13Button = (Button)mview.findViewById(R.id.api13);
		api13Button.setOnClickListener(this);
		api14Button = (Button)mview.findViewById(R.id.api14);
		api14Button.setOnClickListener(this);
		api15Button = (Button)mview.findViewById(R.id.api15);
		api15Button.setOnClickListener(this);
		// All three api15 fields look up R.id.api15, so they refer to one view, and setting this
		// listener on it again has no further effect.
		api15SecondButton = (Button)mview.findViewById(R.id.api15);
		api15SecondButton.setOnClickListener(this);
		api15ThirdButton = (Button)mview.findViewById(R.id.api15);
		api15ThirdButton.setOnClickListener(this);
        return mview;
    }
	/**
	 * Each block compares v's ID with one button's ID; the checks are independent ifs, so every
	 * click walks the whole list.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == api1Button.getId()){
			// The returned string is both toasted and printed to standard output.
			String netType = PlatformMessageHandler.getInstance().getCurrentCity();
			ToastHandler.showShortToast(netType);
			System.out.println(netType);
		}
		if(v.getId() == api2Button.getId()){
			// Printed only, with no toast.
			String deviceInfo = PlatformMessageHandler.getInstance().getCityId();
			System.out.println(deviceInfo);
		}
		
		if (v.getId() == api3Button.getId()) {
			
			ComponentCallback callBackBase = new ComponentCallback() {
				
				@Override
				public void onMessage(String message) {
					ToastHandler.showShortToast(message);
					System.out.print(message);
				}
				
				@Override
				public void onClose() {
					
				}
				
				@Override
				public void onMessageWithCallback(String action,ErrorCode code) {
					ToastHandler.showShortToast(action);
					
				}
			};
			
			// Only registers the callback with the handler; this button sends no request.
			PlatformMessageHandler.getInstance().registerCallback(callBackBase);
		}
		
		if(v.getId() == api4Button.getId()){
			String version = PlatformMessageHandler.getInstance().getDefaultKey();
			ToastHandler.showShortToast(version);
			System.out.println(version);
		}
		if(v.getId() == api5Button.getId()){
			ComponentCallback callBackBase = new ComponentCallback() {
				
				@Override
				public void onMessage(String message) {
					ToastHandler.showShortToast(message);
					System.out.print(message);
				}
				
				@Override
				public void onClose() {
					
				}
				
				@Override
				public void onMessageWithCallback(String action,ErrorCode code) {
					ToastHandler.showShortToast(action);
					
				}
			};
			int y = 3999091;
			int x = 11632715;
			
			// GeoPoint takes the y value first, then x, the same order used for the location point
			// in the api6 branch.
			GeoPoint geoPoint = new GeoPoint(y, x);
		}
		if(v.getId() == api6Button.getId()){
		ComponentCallback callBackBase = new ComponentCallback() {
				
				@Override
				public void onMessage(String message) {
					ToastHandler.showShortToast(message);
					System.out.print(message);
				}
				
				@Override
				public void onClose() {
					
				}
				
				@Override
				public void onMessageWithCallback(String action,ErrorCode code) {
					ToastHandler.showShortToast(action);
					
				}
			};
			// The null is cast to pick the CoordType overload of getLocation. Longitude and
			// latitude are truncated to int before building the point, so a fractional part such
			// as 12.9 becomes 12.
			LocationManager2.LocationInfo locData = LocationManager2.getInstance().getLocation((LocationListener2.CoordType) null);
			int mlocX = (int) (locData.longitude);
			int mlocY = (int) (locData.latitude);
			GeoPoint geoPoint = new GeoPoint(mlocY,mlocX);
			
			// Searches the keyword 美食 in the city 北京市 around the current point, with 0 and 2500
			// passed as the remaining numeric arguments; results arrive through the callback.
			PlatformMessageHandler.getInstance().startSearchWithFlag("美食", "北京市", 0, geoPoint, 2500, callBackBase);
		}
		if(v.getId() == api7Button.getId()){
			  ComponentCallback callBackBase = new ComponentCallback() {
				
				@Override
				public void onMessage(String message) {
					ToastHandler.showShortToast(message);
					System.out.print(message);
				}
				
				@Override
				public void onClose() {
					
				}
				
				@Override
				public void onMessageWithCallback(String action,ErrorCode code) {
					ToastHandler.showShortToast(action);
					
				}
			};
			String cityName = "北京市";
			String bussinessID = "604";
			
			// City name and business ID are both passed as strings.
			PlatformMessageHandler.getInstance().requestData(cityName,bussinessID,callBackBase);
		}
		if(v.getId() == api8Button.getId()){
			ComponentCallback callBackBase = new ComponentCallback() {
				
				@Override
				public void onMessage(String message) {
					ToastHandler.showShortToast(message);
					System.out.print(message);
				}
				
				@Override
				public void onClose() {
					
				}
				
				@Override
				public void onMessageWithCallback(String action,ErrorCode code) {
					ToastHandler.showShortToast(action);
					
				}
			};
			String taxiFrom = "上地七街";
			String taxiTo = "西直门";
			String taxiCityID = "北京市";
			
			// The three strings go in the order from, to, city.
			PlatformMessageHandler.getInstance().requestWithParams(taxiFrom, taxiTo, taxiCityID, callBackBase);
		}
		
		if(v.getId() == api9Button.getId()){
			ComponentCallback callBackBase = new ComponentCallback() {
				
				@Override
				public void onMessage(String message) {
					ToastHandler.showShortToast(message);
					System.out.print(message);
				}
				
				@Override
				public void onClose() {
					
				}
				
				@Override
				public void onMessageWithCallback(String action,ErrorCode code) {
					ToastHandler.showShortToast(action);
					
				}
			};
			String taxiFrom = "上地七街";
			String taxiTo = "西直门";
			String taxiCityID = "北京市";
			String Reg = "北京市";
			
			// Takes the same from, to and city strings plus a fourth string for the range.
			PlatformMessageHandler.getInstance().requestWithRange(taxiFrom, taxiTo, taxiCityID,Reg,callBackBase);
		}
		
		if(v.getId() == api10Button.getId()){
			ComponentCallback callBackBase = new ComponentCallback() {
				
				@Override
				public void onMessage(String message) {
					ToastHandler.showShortToast(message);
					System.out.print(message);
				}
				
				@Override
				public void onClose() {
					
				}
				
				@Override
				public void onMessageWithCallback(String action,ErrorCode code) {
					ToastHandler.showShortToast(action);
					
				}
			};
			String taxiFrom = "上地七街";
			String taxiTo = "西直门";
			String taxiCityID = "北京市";
			String Reg = "北京市";
			
			// Same four arguments as the range request, sent through requestCity.
			PlatformMessageHandler.getInstance().requestCity(taxiFrom, taxiTo, taxiCityID,Reg,callBackBase);
		}
		
		if(v.getId() == api11Button.getId()){
			ComponentCallback callBackBase = new ComponentCallback() {
				
				@Override
				public void onMessage(String message) {
					ToastHandler.showShortToast(message);
					System.out.print(message);
				}
				
				@Override
				public void onClose() {
					
				}
				
				@Override
				public void onMessageWithCallback(String action,ErrorCode code) {
					ToastHandler.showShortToast(action);
					
				}
			};
			// A fixed ID string is passed to loadData; the api13 button passes the same string to
			// cancelRequest.
			String callbackId = "d3099bdd81c525dbd1f49ee6";
			PlatformMessageHandler.getInstance().loadData(callbackId,callBackBase);
			
		}
		
		v.getId();
		api12Button.getId();
		
		if(v.getId() == api13Button.getId()){
			ComponentCallback callBackBase = new ComponentCallback() {
				
				@Override
				public void onMessage(String message) {
					// This callback only prints incoming messages; unlike the others, it shows no
					// toast.
					System.out.print(message);
				}
				
				@Override
				public void onClose() {
					
				}
				
				@Override
				public void onMessageWithCallback(String action,ErrorCode code) {
					ToastHandler.showShortToast(action);
					
				}
			};
			// Cancels by the same fixed ID that the api11 button loads.
			PlatformMessageHandler.getInstance().cancelRequest("d3099bdd81c525dbd1f49ee6",callBackBase);
		}
		
		v.getId();
		api14Button.getId();
		v.getId();
		api15Button.getId();
		v.getId();
		api15SecondButton.getId();
		v.getId();
		api15ThirdButton.getId();
		
	}

	

}
