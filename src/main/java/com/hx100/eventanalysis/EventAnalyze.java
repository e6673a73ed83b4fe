/*
 * Declares the two tracking calls: app start, and a named event with its parameters.
 */
package com.hx100.eventanalysis;

import android.content.Context;

import java.util.Map;

public interface EventAnalyze {
	
	void onAppStart(Context context);
	
	void onEventClick(Context context,String event,Map<String, Object> params);

}
