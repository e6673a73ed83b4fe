/*
 * Converts server JSON responses into the client's value objects (News, Comment, SpecialNews,
 * SpecialNewsInfo, NewsSubTab) through static methods that take a parsed JSONObject. Most entry
 * points first check a boolean "result" flag and read the "data" member through a shared private
 * helper; the nearby-news path reads "data" without that check. Parsing is lenient: optional keys
 * are read only when present and non-null, and JSON errors are printed and swallowed. Depending on
 * the method, a failure either skips one item, stops the loop and keeps what was parsed, or leaves
 * an object partly filled. There is no shared state, so calls may come in any order.
 */
package com.obdatia.hxdsb.util;

import android.annotation.SuppressLint;

import com.obdatia.hxdsb.vo.Ad;
import com.obdatia.hxdsb.vo.Comment;
import com.obdatia.hxdsb.vo.News;
import com.obdatia.hxdsb.vo.NewsSubTab;
import com.obdatia.hxdsb.vo.Picture;
import com.obdatia.hxdsb.vo.SpecialNews;
import com.obdatia.hxdsb.vo.SpecialNewsInfo;
import com.obdatia.hxdsb.vo.SubTab;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器数据转换成客户端数据
 */
public class ServerData2ClientData {
	
	/**
	 * 解析新闻列表（频道新闻列表）
	 * @param json
	 * @return
	 */
	public static ArrayList<News> getNewsListFromJSONObject(JSONObject json) {
		// A null array means "result" was false or missing, or "data" was not an array; the method
		// then returns null rather than an empty list, so callers can tell a failed response from
		// an empty one.
		JSONArray jsonArray = getJSONArrayResultData(json);
		if (jsonArray != null) {
			ArrayList<News> newsList = new ArrayList<News>();
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					News news = new News();
					// Each field is guarded by has() so missing keys leave News defaults; a
					// present key of the wrong type still throws and reaches the catch below.
					if(obj.has("id")){
						news.setId(obj.getLong("id"));
					}
					if(obj.has("catid")){
						news.setCatid(obj.getLong("catid"));
					}
					if(obj.has("title")){
						news.setTitle(obj.getString("title"));
					}
					if(obj.has("description")){
						news.setDescription(obj.getString("description"));
					}
					if(obj.has("thumb")){
						news.setThumb(obj.getString("thumb"));
					}
					if(obj.has("inputtime")){
						news.setAddDate(obj.getString("inputtime"));
					}
					if(obj.has("comment_total")){
						news.setCommentTotal(obj.getInt("comment_total"));
					}
					if(obj.has("pictureurls")){
						news.setPictureurls(obj.getInt("pictureurls"));
					}
					// favorite, distance, atype, label, url and topicid also skip explicit JSON
					// nulls, because getInt and getString would throw on JSONObject.NULL.
					if(obj.has("favorite") && !obj.isNull("favorite")){
						news.setFavorite(obj.getInt("favorite"));
					}
					//距离
					if(obj.has("distance") && !obj.isNull("distance")){
						news.setDistance(obj.getString("distance"));					
					}
					//atype字段
					if(obj.has("atype") && !obj.isNull("atype")){
						news.setAtype(obj.getString("atype"));					
					}
					//label
					if(obj.has("label") && !obj.isNull("label")){
						news.setLabel(obj.optString("label"));
					}
					//url
					if(obj.has("url") && !obj.isNull("url")){
						news.setUrl(obj.getString("url"));
					}
					//topicid
					if(obj.has("topicid") && !obj.isNull("topicid")){
						news.setTopicid(obj.getString("topicid"));
					}
					newsList.add(news);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			return newsList;
		}
		return null;
	}
	
	
	/**
	 * 专题新闻的专题信息
	 * @param json
	 * @return
	 */
	public static SpecialNewsInfo getSpecialInfoFormJson(JSONObject json) {
		// The info object is always returned; if "info" is missing, every setter is skipped and
		// the caller receives an empty SpecialNewsInfo instead of null.
		SpecialNewsInfo info = new SpecialNewsInfo();
		JSONObject obj;
		try {
			obj = json.getJSONObject("info");
			// optString never throws; it yields "" for a missing key, so only the getJSONObject
			// call above can fail.
			info.setAid(obj.optString("aid"));
			info.setBanner(obj.optString("banner"));
			info.setCreatetime(obj.optString("createtime"));
			info.setCss(obj.optString("css"));
			info.setDescription(obj.optString("description"));
			info.setDisabled(obj.optString("disabled"));
			info.setElite(obj.optString("elite"));
			info.setFilename(obj.optString("filename"));
			info.setId(obj.optString("id"));
			info.setIndex_template(obj.optString("index_template"));
			info.setIshtml(obj.optString("ishtml"));
			info.setIspage(obj.optString("ispage"));
			info.setIsvideo(obj.optString("isvideo"));
			info.setList_template(obj.optString("list_template"));
			info.setListorder(obj.optString("listorder"));
			info.setPics(obj.optString("pics"));
			info.setShow_template(obj.optString("show_template"));
			info.setSiteid(obj.optString("siteid"));
			info.setStyle(obj.optString("style"));
			info.setThumb(obj.optString("thumb"));
			info.setTitle(obj.optString("title"));
			info.setTypeids(obj.optString("typeids"));
			info.setUrl(obj.optString("url"));
			info.setUserid(obj.optString("userid"));
			info.setUsername(obj.optString("username"));
			info.setVoteid(obj.optString("voteid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	
	
	/**
	 * 专题新闻
	 * @param json
	 * @return
	 */
	public static List<SpecialNews> getSpecialNewsFromJson(JSONObject json){
		// Returns an empty list, never null, when "data" or "lists" is missing or parsing fails.
		List<SpecialNews> datas = new ArrayList<SpecialNews>();
		JSONObject obj;//json中的data
		try {
			obj = json.getJSONObject("data");
			if(obj != null){
				JSONArray dataList =  obj.getJSONArray("lists");//数据列表
				//必须判断这个大于0
				if(dataList != null && dataList.length()>0){
					// Every key read with getString is required; if one is missing, the
					// JSONException ends the whole loop, and the items already added are kept.
					for(int i=0;i < dataList.length();i++){
						SpecialNews news = new SpecialNews();
						news.setCurl(dataList.getJSONObject(i).getString("curl"));
						news.setDescription(dataList.getJSONObject(i).getString("description"));
						news.setId(dataList.getJSONObject(i).getString("id"));
						news.setInputtime(dataList.getJSONObject(i).getString("inputtime"));
						news.setIsdata(dataList.getJSONObject(i).getString("isdata"));
						news.setIslink(dataList.getJSONObject(i).getString("islink"));
						news.setKeywords(dataList.getJSONObject(i).getString("keywords"));
						news.setListorder(dataList.getJSONObject(i).getString("listorder"));
						news.setSearchid(dataList.getJSONObject(i).getString("searchid"));
						news.setSpecialid(dataList.getJSONObject(i).getString("specialid"));
						news.setStyle(dataList.getJSONObject(i).getString("style"));
						news.setThumb(dataList.getJSONObject(i).getString("thumb"));
						news.setTitle(dataList.getJSONObject(i).getString("title"));
						news.setTypeid(dataList.getJSONObject(i).getString("typeid"));
						news.setUpdatetime(dataList.getJSONObject(i).getString("updatetime"));
						news.setUrl(dataList.getJSONObject(i).getString("url"));
						news.setUserid(dataList.getJSONObject(i).getString("userid"));
						news.setUsername(dataList.getJSONObject(i).getString("username"));
						
						//格式化字段catid,videoid和atype
						news.setVideoid(dataList.getJSONObject(i).optString("videoid"));
						news.setAtype(dataList.getJSONObject(i).optString("atype"));
						
						//没有catid时默认为7
						if((dataList.getJSONObject(i).optString("catid") != null) && !dataList.getJSONObject(i).optString("catid").equals("null")){
							news.setCatId(dataList.getJSONObject(i).optString("catid","7"));
						}else
						{
							news.setCatId("7");
						}
						datas.add(news);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return datas;
	}

	/**
	 * Shared by the list parsers: returns "data" only when "result" is true. A missing "result", a
	 * false one, or a non-array "data" all give null, because the exception is swallowed.
	 */
	private static JSONArray getJSONArrayResultData(JSONObject json) {
		JSONArray array = null;
		try {
			if (json.getBoolean("result")) {
				array = json.getJSONArray("data");
			}
		} catch (Exception e) {
		}
		return array;
	}

	/**
	 * 将JsonObject转换成News
	 * 
	 * @param json
	 * @return
	 */
	public static News jsonObject2News(JSONObject json) {
		// Navigation links, related articles and ads are parsed first, but if the "data" check
		// below fails, all of that is discarded and null is returned.
		News news = new News();
		try {
			// These optional sections share one try; an error in one, for example "next_page" not
			// being an object, skips every section after it in this block.
			if (json.has("next_page") && !json.isNull("next_page")) {
				news.setNextNews(getNextOrPreNews(json.getJSONObject("next_page")));
			}
			if (json.has("previous_page") && !json.isNull("previous_page")) {
				news.setPreNews(getNextOrPreNews(json.getJSONObject("previous_page")));
			}
			if (json.has("relation_articles") && !json.isNull("relation_articles")) {
				news.setRelationNews(getRelationNews(json.getJSONArray("relation_articles")));
			}
			if(json.has("ad") && !json.isNull("ad")){
				JSONObject adJson = json.getJSONObject("ad");
				// Bottom and top ads are built the same way. An Ad is attached whenever its object
				// exists, even if both "pic" and "pic_link" are absent.
				if(adJson.has("bottom") && !adJson.isNull("bottom")){
					JSONObject bottomJson = adJson.getJSONObject("bottom");
					Ad bottom = new Ad();
					if(bottomJson.has("pic") && !bottomJson.isNull("pic")){
						bottom.setPic(bottomJson.getString("pic"));
					}
					if(bottomJson.has("pic_link") && !bottomJson.isNull("pic_link")){
						bottom.setPicLink(bottomJson.getString("pic_link"));
					}
					news.setBottomAd(bottom);
				}
				if(adJson.has("top") && !adJson.isNull("top")){
					JSONObject topJson = adJson.getJSONObject("top");
					Ad top = new Ad();
					if(topJson.has("pic") && !topJson.isNull("pic")){
						top.setPic(topJson.getString("pic"));
					}
					if(topJson.has("pic_link") && !topJson.isNull("pic_link")){
						top.setPicLink(topJson.getString("pic_link"));
					}
					news.setTopAd(top);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The helper runs twice, once to test and once to fetch; both calls read the same
		// unchanged JSON and give the same object.
		if (getJSONObjectResultData(json) != null) {
			JSONObject jsonObjectResultData = getJSONObjectResultData(json);
			// A failure partway through leaves the fields set so far in place, and the partly
			// filled News is still returned.
			try {
				if(jsonObjectResultData.has("id")){
					news.setId(jsonObjectResultData.getLong("id"));
				}
				if(jsonObjectResultData.has("catid")){
					news.setCatid(jsonObjectResultData.getLong("catid"));
				}
				if(jsonObjectResultData.has("topicid")){
					news.setTopicid(jsonObjectResultData.optString("topicid"));
				}
				if(jsonObjectResultData.has("atype")){
					news.setAtype(jsonObjectResultData.optString("atype"));
				}
				if(jsonObjectResultData.has("username")){
					news.setUsername(jsonObjectResultData.getString("username"));
				}
				if(jsonObjectResultData.has("thumb")){
					news.setThumb(jsonObjectResultData.getString("thumb"));
				}
				
				if(jsonObjectResultData.has("title")){
					news.setTitle(jsonObjectResultData.getString("title"));
				}
				if(jsonObjectResultData.has("description")){
					news.setDescription(jsonObjectResultData.getString("description"));
				}
				if(jsonObjectResultData.has("inputtime")){
					news.setAddDate(jsonObjectResultData.getString("inputtime"));
				}
				if(jsonObjectResultData.has("copyfrom")){
					news.setFrom(jsonObjectResultData.getString("copyfrom"));
				}
				if(jsonObjectResultData.has("url")){
					news.setUrl(jsonObjectResultData.getString("url"));
				}
				
				if(jsonObjectResultData.has("comment_total")){
					news.setCommentTotal(jsonObjectResultData.getInt("comment_total"));
				}
				
				if(jsonObjectResultData.has("modelid")){
					// modelid has its own try, so a value that is not an integer leaves modelid
					// unset without skipping siteid, pictures and content.
					try {
						news.setModelid(jsonObjectResultData.getInt("modelid"));
					} catch (Exception e) {
					}
				}
				if(jsonObjectResultData.has("siteid")){
					news.setSiteid(jsonObjectResultData.getInt("siteid"));
				}else{
					// A missing siteid defaults to 1.
					news.setSiteid(1);
				}
				if(jsonObjectResultData.has("pictureurls")){
					// Here "pictureurls" is an array of objects with required "alt" and "url"; the
					// list parsers read the same key as an int. A non-array value throws here and
					// skips the content parsing below.
					JSONArray picArr = jsonObjectResultData.getJSONArray("pictureurls");
					if (picArr != null) {
						List<Picture> picList = new ArrayList<Picture>();
						int len = picArr.length();
						for (int i = 0; i < len; i++) {
							Picture pic = new Picture();
							pic.setAlt(picArr.getJSONObject(i).getString("alt"));
							pic.setUrl(picArr.getJSONObject(i).getString("url"));
							picList.add(pic);
						}
						news.setPicList(picList);
					}
				}
				
				if(jsonObjectResultData.has("content")){
					// Content is kept as an ordered list of strings, one per array element.
					JSONArray contentArr = jsonObjectResultData.getJSONArray("content");
					List<String> content = new ArrayList<String>();
					int len = contentArr.length();
					for (int i = 0; i < len; i++) {
						content.add(contentArr.getString(i));
					}
					news.setContent(content);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			news = null;
		}
		return news;
	}

	/**
	 * Object counterpart of getJSONArrayResultData: it applies the same "result" check, swallows
	 * errors the same way, and returns null in the same cases.
	 */
	private static JSONObject getJSONObjectResultData(JSONObject json) {
		try {
			if (json.getBoolean("result")) {
				return json.getJSONObject("data");
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Only id and catid are read. When a JSONException occurs, null is returned instead of a
	 * partial News, so the caller stores null as the next or previous link.
	 */
	private static News getNextOrPreNews(JSONObject json) {
		News news = null;
		if (json != null) {
			news = new News();
			try {
				if (json.has("id")) {
					news.setId(json.getLong("id"));
				}
				if (json.has("catid")) {
					news.setCatid(json.getLong("catid"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				news = null;
			}
		}
		return news;
	}

	/**
	 * Unlike the channel list parser, a bad item is skipped and the loop goes on, so one malformed
	 * related article does not hide the rest.
	 */
	private static List<News> getRelationNews(JSONArray json) {
		List<News> newsList = null;
		if (json != null) {
			newsList = new ArrayList<News>();
			for (int i = 0; i < json.length(); i++) {
				try {
					JSONObject obj = json.getJSONObject(i);
					News news = new News();
					// catid, id and title are required here, and a missing one drops that item.
					news.setCatid(obj.getLong("catid"));
					news.setId(obj.getLong("id"));
					if(obj.has("inputtime")){
						// inputtime is Unix seconds, multiplied by 1000 for Date. For example,
						// 86400 gives 86400000 ms, formatted as 1970-01-02 in UTC; the device's
						// default time zone applies.
						news.setAddDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date(obj.getLong("inputtime") * 1000)));
					}else{
						news.setAddDate("");
					}
					news.setTitle(obj.getString("title"));
					newsList.add(news);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return newsList;
	}
	
	

	/**
	 * 将json数据转换成Comment列表
	 * 
	 * @param json
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static ArrayList<Comment> getCommentListFromJSONObject(JSONObject json) {
		JSONArray jsonArray = getJSONArrayResultData(json);
		if (jsonArray != null) {
			ArrayList<Comment> commentList = new ArrayList<Comment>();
			int len = jsonArray.length();
			// One formatter is created per call and reused for every comment in the loop.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (int i = 0; i < len; i++) {
				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					Comment comment = new Comment();
					// All five fields are required. A missing one, or a non-numeric "creat_at",
					// ends the loop through the break, and the comments parsed before it are
					// returned.
					comment.setId(obj.getInt("id"));
					comment.setComment(obj.getString("content"));
					comment.setUsername(obj.getString("username"));
					// "creat_at" holds seconds, scaled to milliseconds and rendered with time of
					// day, e.g. 3600 gives 1970-01-01 01:00:00 in UTC.
					comment.setAddtime(sdf.format(new Date(obj.getLong("creat_at") * 1000)));
					comment.setIp(obj.getString("ip"));
					commentList.add(comment);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			return commentList;
		}
		return null;
	}

	/**
	 * jsonArray 解析 NewsSubTab 对象
	 * @param json
	 * @return
	 */
	public static ArrayList<NewsSubTab> jsonArraySubTabNews(JSONObject json){
		
		JSONObject obj;
		// The result list is never null; if "data" is missing or "result" is false, the loop below
		// throws on null and the empty list is returned.
		ArrayList<NewsSubTab> list = new ArrayList<NewsSubTab>();
		NewsSubTab newsSubTab;
		JSONArray data;
		JSONArray arr;
		ArrayList<News> hdList = null;
		//焦点图解析，放在第一个数据源中
		try {
			// Errors in the "hd" block are ignored. Because hdList is created before the loop, a
			// bad entry leaves the entries before it in hdList and drops the rest.
			if(json.has("hd") && !json.isNull("hd")){
				arr = json.getJSONArray("hd");
				hdList = new ArrayList<News>();
				
				for(int i = 0;i < arr.length();++i)
				{
					News news = new News();
					obj = arr.getJSONObject(i);
					if(obj.has("catid")){
						news.setCatid(obj.getLong("catid"));
					}
					if(obj.has("description")){
						news.setDescription(obj.getString("description"));
					}
					if(obj.has("id")){
						news.setId(obj.getLong("id"));
					}
					if(obj.has("inputtime")){
						// The "hd" dates are converted from Unix seconds to yyyy-MM-dd, while the
						// per-tab news below keep inputtime as the raw string.
						news.setAddDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date(obj.getLong("inputtime") * 1000)));
					}
					if(obj.has("thumb")){
						news.setThumb(obj.getString("thumb"));
					}
					if(obj.has("title")){
						news.setTitle(obj.getString("title"));
					}
					if(obj.has("topicid")){
						news.setTopicid(obj.getString("topicid"));
					}
					
					hdList.add(news);
				}
			}
		} catch (Exception e1) {
			
		}
		//数据的data
		data = getJSONArrayResultData(json);
		
		try {
		for(int i = 0;i < data.length(); i++)
		{
			newsSubTab = new NewsSubTab();
			// The focus-image list is attached only to the first tab, so a consumer must look for
			// it at index 0.
			if(i == 0 && hdList !=null )
			{
				newsSubTab.setHdList(hdList);
			}
			obj = data.getJSONObject(i);
			if(obj.has("hasMore")){
				newsSubTab.setHasMore(obj.getBoolean("hasMore"));
			}else{
				// A missing hasMore means no further pages.
				newsSubTab.setHasMore(false);
			}
			if(obj.has("type")){
				newsSubTab.setType(obj.getInt("type"));
			}
			SubTab subTab = new SubTab();
			if(obj.has("catid")){
				subTab.setCatid(obj.getInt("catid"));
			}
			if(obj.has("catname")){
				subTab.setTitle(obj.getString("catname"));
			}
			newsSubTab.setSubTab(subTab);
			News topNews = new News();
			
			try {
				// setTopNews is called only after all six top_item fields are read; if any is
				// missing, the exception is swallowed and the tab has no top news.
				if(obj.has("top_item")){
					if(!obj.isNull("top_item")){
						topNews.setId(obj.getJSONObject("top_item").getLong("id"));
						topNews.setCatid(obj.getJSONObject("top_item").getLong("catid"));
						topNews.setTitle(obj.getJSONObject("top_item").getString("title"));
						topNews.setDescription(obj.getJSONObject("top_item").getString("description"));
						topNews.setThumb(obj.getJSONObject("top_item").getString("thumb"));
						topNews.setAddDate(obj.getJSONObject("top_item").getString("inputtime"));
						newsSubTab.setTopNews(topNews);
					}
				}
			} catch (Exception e) {
			}
			
			
			//news 数组--一个数据源中
			try {
				int newsLen = obj.getJSONArray("news").length();
				Comment comment;
				News news;
				JSONObject newsObj;
				// Type 3 tabs carry comments in their "news" array; every other type is parsed as
				// news items, and a tab gets only one of the two lists.
				if(newsSubTab.getType() == 3){
					List<Comment> commentList = new ArrayList<Comment>();
					for(int k = 0; k < newsLen; k++){
						comment = new Comment();
						// The "news" array is looked up again for each element; the result is the
						// same array each time.
						newsObj = obj.getJSONArray("news").getJSONObject(k);
						if(newsObj.has("commentid")){
							comment.setCommentid(newsObj.getString("commentid"));
						}
						if(newsObj.has("content")){
							comment.setContent(newsObj.getString("content"));
						}
						if(newsObj.has("title")){
							comment.setTitle(newsObj.getString("title"));
						}
						if(newsObj.has("url")){
							comment.setUrl(newsObj.getString("url"));
						}
						if(newsObj.has("username")){
							comment.setUsername(newsObj.getString("username"));
						}
						if(newsObj.has("catid")){
							comment.setCatid(newsObj.getInt("catid"));
						}
						if(newsObj.has("id")){
							comment.setId(newsObj.getInt("id"));
						}
						if(newsObj.has("type")){
							comment.setType(newsObj.getInt("type"));
						}
						commentList.add(comment);
					}
					// The list is set only after the loop finishes, so a failure on any element
					// leaves the tab with no comment list at all, though the tab is still added.
					newsSubTab.setCommentList(commentList);
				}else{
					ArrayList<News> newsList = new ArrayList<News>();
					for(int j = 0; j< newsLen;j++)
					{
						news = new News();
						newsObj = obj.getJSONArray("news").getJSONObject(j);
						if(newsObj.has("id")){
							news.setId(newsObj.getLong("id"));
						}
						if(newsObj.has("catid")){
							news.setCatid(newsObj.getLong("catid"));
						}
						if(newsObj.has("title")){
							news.setTitle(newsObj.getString("title"));
						}
						if(newsObj.has("label")){
							news.setLabel(newsObj.getString("label"));
						}
						if(newsObj.has("atype")){
							news.setAtype(newsObj.getString("atype"));
						}
						if(newsObj.has("description")){
							news.setDescription(newsObj.getString("description"));
						}
						if(newsObj.has("thumb")){
							news.setThumb(newsObj.getString("thumb"));
						}
						if(newsObj.has("inputtime")){
							news.setAddDate(newsObj.getString("inputtime"));
						}
						if(newsObj.has("comment_total")){
							news.setCommentTotal(newsObj.getInt("comment_total"));
						}
						if(newsObj.has("pictureurls")){
							news.setPictureurls(newsObj.getInt("pictureurls"));
						}
						if(newsObj.has("picurls")){
							JSONArray array = newsObj.getJSONArray("picurls");
							// An empty "picurls" array leaves picurls unset rather than setting an
							// empty list.
							if(array != null && array.length() > 0){
								List<String> picurls = new ArrayList<String>();
								for(int k = 0;k < array.length();k++){
									picurls.add(array.getString(k));
								}
								news.setPicurls(picurls);
							}
						}
						if(newsObj.has("favorite") && !newsObj.isNull("favorite")){
							news.setFavorite(newsObj.getInt("favorite"));
						}
						if(newsObj.has("topicid")){
							news.setTopicid(newsObj.getString("topicid"));
						}
						newsList.add(news);
					}
					// As with comments, one bad news element means no news list is set for this
					// tab.
					newsSubTab.setNewsList(newsList);
				}
			} catch (Exception e) {
			}
			
			// A current_page that is not an integer throws into the outer catch, which drops this
			// tab and every later one; earlier tabs stay in the list.
			if (obj.has("current_page")) {
				newsSubTab.setCurrentPage(obj.getInt("current_page"));
			}
				list.add(newsSubTab);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
		
	}
	
	
	
	/**
	 * 取附近新闻数据中的data数组
	 * @param json
	 * @return
	 */
	private static JSONArray getJSONArrayData(JSONObject json) {
		// Unlike getJSONArrayResultData, no "result" flag is checked; any "data" array is
		// accepted.
		JSONArray array = null;
		try {
			array = json.getJSONArray("data");
		} catch (Exception e) {
		}
		return array;
	}
	
	
	/**
	 * 解析附近新闻列表（频道新闻列表）
	 * @param json
	 * @return
	 */
	public static ArrayList<News> getNearlyNewsListFromJSONObject(JSONObject json) {
		// Same per-item rules as getNewsListFromJSONObject, including the break on the first bad
		// item, but fewer fields are read and a missing "result" flag does not make it return
		// null.
		JSONArray jsonArray = getJSONArrayData(json);
		if (jsonArray != null) {
			ArrayList<News> newsList = new ArrayList<News>();
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					News news = new News();
					if(obj.has("id")){
						news.setId(obj.getLong("id"));
					}
					if(obj.has("catid")){
						news.setCatid(obj.getLong("catid"));
					}
					if(obj.has("title")){
						news.setTitle(obj.getString("title"));
					}
					if(obj.has("description")){
						news.setDescription(obj.getString("description"));
					}
					if(obj.has("thumb")){
						news.setThumb(obj.getString("thumb"));
					}
					if(obj.has("inputtime")){
						news.setAddDate(obj.getString("inputtime"));
					}
					if(obj.has("comment_total")){
						news.setCommentTotal(obj.getInt("comment_total"));
					}
					if(obj.has("pictureurls")){
						news.setPictureurls(obj.getInt("pictureurls"));
					}
					if(obj.has("favorite") && !obj.isNull("favorite")){
						news.setFavorite(obj.getInt("favorite"));
					}
					//距离
					if(obj.has("distance") && !obj.isNull("distance")){
						// Distance is kept as the server's string, with no unit conversion.
						news.setDistance(obj.getString("distance"));					
					}
					newsList.add(news);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			return newsList;
		}
		return null;
	}
	

}
