package com.obdatia.hxdsb.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;

/**
 * Reads a JSON array into objects whose field names are the JSON keys.
 */
public class GsonTools {

	public static <T> List<T> getList(JSONArray array, Class<T> type) {
		// A List<T> type is built at run time, since List<T>.class cannot be written.
		return new Gson().fromJson(array.toString(), TypeToken.getParameterized(List.class, type).getType());
	}
}
