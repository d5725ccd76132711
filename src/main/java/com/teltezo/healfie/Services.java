/*
 * Posts JSON requests to a mobile backend: one logs a user in, the other uploads weight and
 * fitness arrays. Both methods report through shared static fields. Each call resets result to 0,
 * then sets result from the response "code", message from "msg" and jsonObj from the parsed body.
 * A login with code 200 also stores token and user_id, which a caller can pass on to Update_Data.
 * Callers read these fields after the call returns, and every call overwrites them.
 */
package com.teltezo.healfie;

import android.app.Activity;
import android.util.Log;

import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {
	
	public static String URL = "https://api.app-backend.example/apis/mobile_api/";
	
	public static String message;
	public static int result;	
	public static JSONObject jsonObj;
	public static String user_id;
	public static String token;
	
	public static void Login(String user, String pass, Activity activity) {
		
		HttpPost httpost = new HttpPost(URL+"getLogin");
		httpost.addHeader("Accept",	"application/json");
		httpost.addHeader("Content-type", "application/json");
		
		JSONObject obj = new JSONObject();
		JSONObject obj_user = new JSONObject();
		DefaultHttpClient client = new DefaultHttpClient();
		
		// Resetting first means that a network error, or a body that is not JSON, leaves 0 here
		// instead of the previous call's code.
		result=0;
		TimeZone tz = TimeZone.getDefault();

		try {
			obj_user.put("email",user);			
			obj_user.put("password",pass);
			// Sends the device's zone ID, such as "Europe/Paris", with the credentials.
			obj_user.put("timezone",tz.getID());
			obj.put("user", obj_user);
			
			// The body has the shape {"user":{"email":…,"password":…,"timezone":…}}.
			httpost.setEntity(new StringEntity(obj.toString(), "UTF-8"));			

			HttpResponse response = client.execute(httpost);
			String body = EntityUtils.toString(response.getEntity());

			try {
				jsonObj = new JSONObject(body);				
				// the response carries the authentication token, so only code and message are logged
				Log.i("Login Login ", "code="+jsonObj.optInt("code")+" msg="+jsonObj.optString("msg"));
				
				result = jsonObj.getInt("code");
				message = jsonObj.getString("msg");
				
				// The token and user ID are only replaced on code 200, so any other code leaves
				// the values from an earlier login in place.
				if (result==200){
					token = jsonObj.getString("authentication_token");
					user_id= jsonObj.getString("userId");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = 0;
		} catch (Exception e) {
			result = 0;
			e.printStackTrace();
		} finally {
			// Runs whether the request succeeded or threw, which releases the connections of the
			// client created for this call.
			client.getConnectionManager().shutdown();
		}
	}
	
	
	public static void Update_Data(String user, String auth_token, JSONArray weight, JSONArray fitness) {
		
		HttpPost httpost = new HttpPost(URL+"insertWeightAndFitness");
		httpost.addHeader("Accept",	"application/json");
		httpost.addHeader("Content-type", "application/json");
		
		JSONObject obj = new JSONObject();
		JSONObject obj_user = new JSONObject();
		JSONObject obj_weight = new JSONObject();
		JSONObject obj_fit = new JSONObject();
		DefaultHttpClient client = new DefaultHttpClient();
		
		result=0;
		TimeZone.getDefault();
		
		try {
			obj_user.put("id",user);			
			obj_user.put("authentication_token",auth_token);
			
			// Turns each array into an object keyed by index string, so [70.5, 71] becomes
			// {"0":70.5,"1":71}.
			for (int i = 0; i < weight.length(); i++) {
				obj_weight.put(""+i, weight.get(i));			
			}
			
			for (int i = 0; i < fitness.length(); i++) {
				obj_fit.put(""+i, fitness.get(i));			
			}
			
			obj_user.put("weight", obj_weight);
			obj_user.put("fitness", obj_fit);
			obj.put("user", obj_user);
			
			// the request carries the authentication token, so only the data is logged
			Log.i("obj2 obj2 ", "weight="+obj_weight.toString()+" fitness="+obj_fit.toString());
			httpost.setEntity(new StringEntity(obj.toString(), "UTF-8"));
			
			HttpResponse response = client.execute(httpost);
			String body = EntityUtils.toString(response.getEntity());
			
			try {
				jsonObj = new JSONObject(body);				
				Log.i("jsonObj jsonObj ", ""+jsonObj.toString());
				
				// If "code" is missing or not a number, getInt throws, and result stays at the 0
				// set above.
				result = jsonObj.getInt("code");
				message = jsonObj.getString("msg");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = 0;
		} catch (Exception e) {
			result = 0;
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

}
