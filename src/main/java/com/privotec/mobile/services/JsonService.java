/*
 * Wraps one Gson instance to convert between JSON text and Java objects, either by class or by a
 * full generic Type.
 */
package com.privotec.mobile.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Singleton;

import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

@Singleton
public class JsonService {

	/**
	 * One Gson instance is reused for all calls; dates use a 24-hour hour field.
	 */
	Gson gson = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		
	public <T> T fromJson(String str, Class<T> clazz) {
		return gson.fromJson(str, clazz);
	}

	/**
	 * Use this overload with a TypeToken type for generic targets such as Map<String,String>,
	 * whose element types a Class cannot carry.
	 */
	public <T> T fromJson(String str, Type type) {
		return gson.fromJson(str, type);
	}
	
	/**
	 * Output is pretty printed with line breaks and indentation.
	 */
	public String toJson(Object o) {
		StringWriter sw = new StringWriter();
		gson.toJson(o, sw);
		return sw.toString();
	}
	
	/**
	 * Sample parse into a string map; the colon-separated value is kept whole as a single string.
	 */
	public static void main(String args[]) {
		Type stringStringMap =
				new TypeToken<Map<String,String>>(){}.getType();
		Map<String, String> map = (new JsonService()).fromJson("{\"a\":\"111:222:333\"}", stringStringMap);
		if(Cocos2dxActivity.LOG_ENABLE)
			  System.out.println(map.get("a"));

	}
}
