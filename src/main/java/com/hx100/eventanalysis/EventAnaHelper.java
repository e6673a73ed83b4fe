/*
 * Records each analytics event as a JSON object appended to a batch kept in a local file, and
 * starts a background upload once the batch is big enough or spans enough time. dataHandle reads
 * the stored array through Utils, adds the new event, writes the whole array back, then checks two
 * triggers: at least 20 events, or at least 3600 seconds between the first and last timestamps. An
 * upload runs HttpEngine on a new thread, and that thread deletes the file on success. The file is
 * the only state carried from one call to the next.
 */
package com.hx100.eventanalysis;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventAnaHelper {
	
	/**
	 * volatile is needed for the double-checked locking in getInstance, so no thread sees a
	 * half-built instance.
	 */
	private static volatile EventAnaHelper uniqueInstance = null;
	
	private static final int DATA_NUM = 20;
	/**
	 * Measured in seconds to match timeStamp, which is currentTimeMillis()/1000. For example, a
	 * first event at 1000 and the newest at 4600 differ by 3600, so a batch of 5 events still
	 * uploads.
	 */
	private static final int INTER_TIME = 60*60;
	
	
	public static EventAnaHelper getInstance(){
		if (uniqueInstance == null) {
			synchronized (EventAnaHelper.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new EventAnaHelper();
				}
			}
		}
		return uniqueInstance;
	}
	
	public void eventHandle(Context context,String event,Map<String, Object> params){
		
		dataHandle(context,event,params);
		
	}
	
	private void uploadData(JSONArray jArray){
		
		HttpEngine httpEngine = HttpEngine.getInstance(jArray.toString());
		Thread thread = new Thread(httpEngine);  
        thread.start();
		
	}
	
	private void dataHandle(Context context,String event,Map<String, Object> params){
		
        // This call must come first because it sets the static context that readTxtFile and
        // saveTxtFile use to find the file.
        Utils.getInstance(context);
        String dataJSON = Utils.readTxtFile();
        
        JSONArray jArray = null;
        
        // An empty or unparsable file starts a fresh batch, and saveTxtFile below then overwrites
        // the unreadable content.
        if(!TextUtils.isEmpty(dataJSON)){
        	try {
	        	jArray = new JSONArray(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
				jArray = new JSONArray();
			}
        }else{
        	jArray = new JSONArray();
        }
        
        JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("eventId", event);
			jsonObj.put("timeStamp", System.currentTimeMillis()/1000);
			jsonObj.put("deviceId",DeviceUtils.getIMEI(context));
			jsonObj.put("attr", mapToJSONObject(params));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jArray.put(jsonObj);
		// The whole batch is saved before any upload. The file is deleted only when HttpEngine
		// gets a success reply, so a failed upload keeps the events, the newest too, for the next
		// call.
		Utils.saveTxtFile(jArray.toString());
		
		if(jArray.length() >= DATA_NUM){
			uploadData(jArray);
		}else{
			
			// The new event was just added, so index 0 exists. With a single event, both ends are
			// that event and the difference is 0.
			JSONObject jObj1 = jArray.optJSONObject(0);
			long time1 = jObj1.optLong("timeStamp");
			
			JSONObject jObj2 = jArray.optJSONObject(jArray.length()-1);
			long time2 = jObj2.optLong("timeStamp");
			
			if(time2 - time1 >= INTER_TIME){
				uploadData(jArray);
			}
			
		}
        
    }
	
	/**
	 * A null map gives an empty attr object. An entry whose put throws is skipped, and the
	 * remaining entries are still added.
	 */
	private JSONObject mapToJSONObject(Map<String, Object> map){
		
		JSONObject jsonObject = new JSONObject();
		if(map != null){
			Set<String> key = map.keySet();
			
			for (Iterator<String> it = key.iterator(); it.hasNext();) {
				String s = it.next();
				try {
					jsonObject.put(s, map.get(s));
				} catch (JSONException e) {
					 e.printStackTrace();
				}
				
			}
		}
		
		return jsonObject;
		
	}
	

}
