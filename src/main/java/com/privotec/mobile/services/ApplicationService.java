package com.privotec.mobile.services;

import android.content.Context;

import com.google.inject.Singleton;

import java.io.File;

@Singleton
public class ApplicationService {

	private final Context context;
	
	public ApplicationService(Context context) {
		this.context = context;
	}
	
	/**
	 * try external storage 1'st, if its null, use internal storage.
	 */
	public File getCacheDir() {
		// getExternalCacheDir returns null when external storage is not available, so internal
		// cache is used instead.
		File externalCacheDir = getContext().getExternalCacheDir();
		return externalCacheDir == null?getContext().getCacheDir():externalCacheDir;
	}
	
	public String getCacheDirPath() {
		return getCacheDir().getAbsolutePath();
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * try external storage 1'st, if its null, use internal storage.
	 */
	public File getExternalFilesDir() {
		// Falls back to internal files when external storage is not available.
		File externalFilesDir = getContext().getExternalFilesDir(null);
		return externalFilesDir == null?getFilesDir():externalFilesDir;
	}
	
	public File getFilesDir() {
		return getContext().getFilesDir();
	}
	
	public File getPrivateDir(String name) {
		return getContext().getDir(name, Context.MODE_PRIVATE);
	}
	
}
