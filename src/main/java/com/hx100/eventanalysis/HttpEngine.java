/*
 * Posts an event batch as the form field datas to a fixed endpoint on a background thread. It
 * deletes the local batch file when the server answers 200 with a JSON body whose result is not
 * false. getInstance stores the payload in a static field that run reads later, so the payload
 * must be set before the thread starts. Every caller shares the same instance and the same payload
 * field.
 */
package com.hx100.eventanalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpEngine implements Runnable{  
    private static HttpEngine instance = null;  

    private static String HTTP_URL = "http://news.portal.example/index.php?m=content&c=mobile&a=record_data";
    /**
     * Static and shared, so run sends whatever the most recent getInstance call stored.
     */
    private static String data;
    
    private HttpEngine(){}
    
    public static HttpEngine getInstance(String str){
    	if(instance == null){
            instance = new HttpEngine();
        }
        data = str;
        return instance;

    }

    //post请求的方法
    public void postHandle(String pm){
        try {
        	Map<String,String>params = new HashMap<String,String>();
        	params.put("datas", pm);
            //创建HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            //创建HttpPost
            HttpPost httpPost = new HttpPost(HTTP_URL);
            //创建  存有键值对 参数 的链表
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            //遍历params 中的参数 Map集合
            for(Map.Entry<String,String>entry:params.entrySet()){
                //为链表  逐个  添加参数 (以键值对形式添加)
                parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            //创建一个 包含了  编码后的 实体类(其中含有参数),并设置字符集
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
            //为postMethod 设置实体
            httpPost.setEntity(entity);

            //执行client的 post请求 (返回响应)
            HttpResponse response = httpClient.execute(httpPost);

            //如果返回状态码 ==200
            if(response.getStatusLine().getStatusCode()==200){

                //获得响应的字符串实体类
                String rev = EntityUtils.toString(response.getEntity());
                
                JSONObject jObj = new JSONObject(rev);
                
                // optBoolean defaults to true, so a reply with no result field still counts as
                // success. A body that is not JSON throws before this point, and the file is kept.
                if(jObj.optBoolean("result", true)){
                	Utils.deleteTxtFile();
                }
            }
        } catch (Exception e) {
            // Every failure (network, non-200 status or parsing) is only logged. The batch file
            // stays and is sent with a later event.
            e.printStackTrace();
        }
    }

	@Override
	public void run() {
		//调用postHandle方法进行POST请求
		postHandle(data);
	}
    
    
    

}
