/*
 * Stores string key-value pairs in the app's private SharedPreferences, named after the package.
 * Writes are queued in memory and committed by a background thread that setMainActivity starts,
 * while reads, deletes and key checks go to the preferences directly. A read right after
 * writeKeyValue can therefore return the old value for about a second, until the worker drains the
 * queue. setMainActivity must run before any other call, since it creates the preferences handle
 * and the queue.
 */
package com.privotec.mobile.services;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Pair;

import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Singleton
public class KeyValueStorage implements Runnable {

	Activity mMainActivity;
	SharedPreferences mPrefs;
	
	/**
	 * Pending writes in arrival order; adds and removals lock on the list itself.
	 */
	List<Pair<String, String>> mKeyValues;
	
	public KeyValueStorage() {
	}
	
	public void setMainActivity(Activity mainActivity)
    {
        this.mMainActivity = mainActivity;
        mPrefs = mMainActivity.getSharedPreferences(mMainActivity.getPackageName(), android.content.Context.MODE_PRIVATE);
        mKeyValues = new ArrayList<Pair<String,String>>();
        new Thread(this).start();
    }
	
	public String readKeyValue(String key) {
		return mPrefs.getString(key,null); 
	}
	
	/**
	 * Always returns true; the value is committed later by run, and because the queue drains in
	 * order, the last write to a key wins.
	 */
	public boolean writeKeyValue(String key, String value) 
	{
		synchronized(mKeyValues)
		{
			mKeyValues.add(new Pair<String, String>(key, value));
		}
		
	    return true;
	}
	
	public String getApplicationName()
	{
		return mMainActivity.getString(mMainActivity.getApplicationInfo().labelRes);
	}
	
	/**
	 * Commits immediately, so a still-queued write to the same key is applied after this and
	 * brings the key back.
	 */
	public boolean deleteKeyValue(String key) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove(key);
		return editor.commit();
	}

	public boolean hasKey(String theKey){
		return mPrefs.contains(theKey);
	}


	@Override
	public void run() 
	{
        // Loops for the life of the process, draining the queue once a second.
        while(true)
        {
        	try
        	{
        		Thread.sleep(1000);
        		
        		// isEmpty is checked outside the lock, but each removal of the head happens under
        		// it.
        		while (!mKeyValues.isEmpty())
        		{
        			Pair<String, String> item;
        			synchronized(mKeyValues)
        			{
            			Iterator<Pair<String, String>> iterator = mKeyValues.iterator();
            			item = iterator.next();
            			iterator.remove();
        			}

            		// Each pair is committed separately and outside the lock, so writers are not
            		// blocked during disk I/O.
            		mPrefs.edit().putString(item.first, item.second).commit();
        		}
        	}
        	catch (InterruptedException ex)
        	{
        		ex.printStackTrace();
        	}
        	catch (Exception ex)
        	{
        		ex.printStackTrace();
        	}
        }
		
	}
}
