package com.privotec.mobile.services;

import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties of the running app, such as its language and country.
 */
@Singleton
public class RuntimeService {

	private final Map<String, String> properties = new HashMap<String, String>();

	/**
	 * A repeated key replaces its earlier value.
	 */
	public void putProperty(String key, String value) {
		properties.put(key, value);
	}
}
