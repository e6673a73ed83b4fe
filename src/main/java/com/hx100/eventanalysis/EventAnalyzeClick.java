/*
 * Static entry points that pass events to the shared EventAnaHelper. onAppStart first gathers
 * device model, OS release, app version, network type and local IP as the attributes of an
 * AppStart event.
 */
package com.hx100.eventanalysis;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class EventAnalyzeClick {

	/**
	 * A null params map is stored as an empty attr object.
	 */
	public static void onEventClick(Context context,String event,Map<String, Object> params){
		EventAnaHelper.getInstance().eventHandle(context,event,params);
	}
	
	public static void onAppStart(Context context){
		
		/**
		 * 手机型号  系统版本  应用版本  网络  ip
		 */
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phoneModel", android.os.Build.MODEL);
		params.put("systemVersion",  android.os.Build.VERSION.RELEASE);
		params.put("appVersion",  DeviceUtils.getVersion(context));
		params.put("appNetwork",  DeviceUtils.getNetworkType(context));
		params.put("phoneIp", DeviceUtils.getLocalIpAddress());
		EventAnaHelper.getInstance().eventHandle(context,"AppStart",params);
		
	}
	
}
