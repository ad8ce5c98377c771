/*
 * Keeps a string-keyed user data map in memory and persists it as JSON in userData.json under the
 * private directory supplied by ApplicationService. internalInit loads the file at injection time
 * and uses MapTypeAdapter, so each top-level value becomes either a string or a one-level category
 * map of strings. The two get and put overloads read and write those two shapes, and save writes
 * the whole map back. Changes stay only in memory until save is called.
 */
package com.privotec.mobile.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mobile.core.error.ErrorCode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.io.FileUtils;

@Singleton
public class UserDataService {

	@Inject
	private ApplicationService applicationService;

	/**
	 * Holds String values and category Map<String,String> values side by side; parsing can set it
	 * to null, and every accessor checks for that.
	 */
	private Map<String, Object> data = new HashMap<String, Object>();

	private final Object syncObject = new Object();

	public boolean isUpdate = false;

	String filename = "userData.json"; 	


	public String get(String key){
		String value = null;
		if(data != null ){
			Object valueObj = data.get(key);
			// A key that holds a category map yields null here rather than the map.
			if( valueObj instanceof String  ){
				value = (String)valueObj;
			} 
		}
		return value;
	}

	public String get(String key , String category){
		String value = null;
		if(data != null ){
			Object map = data.get(category);
			// A category stored as a plain string yields null here.
			if(map != null && map instanceof Map<?, ?>){
				value = ((Map<String, String>) map).get(key);
			}
		}
		return value;
	}
	
	/**
	 * Copies only the top level; the category maps inside are the same objects that data holds.
	 */
	public Map<String, Object> getAll(){
		Map<String, Object> cloanMap = new HashMap<String, Object>();
		if(data != null ){
			cloanMap.putAll(data);
		}
		return cloanMap;
	}

	@Inject
	public void internalInit(){
		try {
			File parentDir = applicationService.getPrivateDir("privateDir");
			ErrorCode.Trace.print("UserDataService:parentDir : " + parentDir.getAbsolutePath());
			File filenameFile = new File(parentDir,filename);
			if(filenameFile.exists()){
				String jsonStr = FileUtils.readFileToString(filenameFile);
				Gson gson = new GsonBuilder()
				.registerTypeAdapter(String.class, new MapTypeAdapter())
				.create();
				// The declared type is Map<String,String>, but the adapter is registered for
				// String, so each value is stored as whatever the adapter returns: a String or a
				// HashMap.
				Type collectionType = new TypeToken<Map<String, String>>(){}.getType();
				data = gson.fromJson(jsonStr, collectionType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public boolean isUpdate() {
		return isUpdate;
	}

	public void put(String key , String value){
		if(data != null ){
			synchronized (syncObject) {
				data.put(key, value);
			}
		}
	}
	public void put(String key , String value , String category){
		if(data != null ){
			Object obj = data.get(category);
			if(obj == null){
				// A missing category is created on its first put, so later puts add to the same
				// map; if a non-map value already sits under that name, it is left unchanged and
				// the put does nothing.
				obj = new HashMap<String, String>();
				data.put(category, obj);
			}

			if( obj  != null && obj instanceof Map<?, ?>){
				((Map<String, String>) obj).put(key, value);
			}
		}
	}

	public void remove(String key){
		if(data != null){
			data.remove(key);
		}
	}

	/**
	 * Overwrites the whole file with the current map; errors are printed only.
	 */
	public void save(){
		try {
			if( data != null){
				File parentDir = applicationService.getPrivateDir("privateDir");
				File filenameFile = new File( parentDir,filename );

				Gson gson = new GsonBuilder()
				.create();
				String json = gson.toJson(data);

				// FileWriter truncates the file, so keys removed in memory also disappear from
				// disk.
				BufferedWriter writer = new BufferedWriter(new FileWriter(filenameFile));
				try {
					writer.write(json);
				} finally {
					writer.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static class MapTypeAdapter implements JsonDeserializer<Object> 
	{
		@Override
		public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

			Object obj = null;

			// Numbers and booleans are kept as their string form; for example, 3 becomes "3".
			if (json instanceof JsonPrimitive) {
				obj = ((JsonPrimitive)json).getAsString();

			} else if(json instanceof JsonObject) {

				JsonObject jsonObject = (JsonObject)json;

				Set<Entry<String, JsonElement>> set = jsonObject.entrySet();

				Map<String, String> map = new HashMap<String, String>();

				for (Entry<String, JsonElement> entry : set) {
					// Each nested value is read with getAsString, so category values are always
					// stored as strings.
					map.put(entry.getKey(), entry.getValue().getAsString());
				}

				obj = map;
			}
			return obj;
		}
	}
}
