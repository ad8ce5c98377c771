/*
 * Wraps the publishing SDK's Banners service for the game activity. It fetches the service from
 * the ServiceManager singleton on each call instead of caching it. Each query returns false, or 0
 * for the height, when either the ServiceManager or its Banners service is null, and hide then
 * does nothing. setLanguage skips that null check. getDensity reads from the activity stored by
 * init, so init must run first.
 */
package com.privotec.mobile.services;

import android.util.DisplayMetrics;

import com.google.inject.Singleton;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.Banners;

import org.cocos2dx.lib.Cocos2dxActivity;

@Singleton
public class PSDKBannersServiceWrapper
{
	/**
	 * Static and public, so every instance and any outside code share the activity set by init.
	 */
	public static Cocos2dxActivity mMainActivity = null;
	public void init(Cocos2dxActivity activity)
	{
		mMainActivity = activity;
	}
	
	public void setLanguage(String lang)
	{
		ServiceManager.instance().setLanguage(lang);
	}
	
	/**
	 * The same lookup pattern repeats in every banner method below: get the manager, then its
	 * Banners service, and fall back to the default result if either is missing.
	 */
	public boolean isActive()
	{
		boolean res = false;
		Banners bannersService;
		ServiceManager serviceManager = ServiceManager.instance();
		if(serviceManager != null)
		{
			bannersService  = serviceManager .getBanners();
			if(bannersService != null)
			{	
				res = bannersService.isActive();
			}
		}
		return res;
		
	}
	
	public boolean show()
	{
		boolean res = false;
		Banners bannersService;
		ServiceManager serviceManager = ServiceManager.instance();
		if(serviceManager != null)
		{
			bannersService  = serviceManager .getBanners();
			if(bannersService != null)
			{	
				res = bannersService.show();
			}
		}
		return res;
		
	}
	
	public void hide()
	{
		Banners bannersService;
		ServiceManager serviceManager = ServiceManager.instance();
		if(serviceManager != null)
		{
			bannersService  = serviceManager .getBanners();
			if(bannersService != null)
			{	
				bannersService.hide();
			}
		}
		
	}
	
	public boolean shouldScaleScene()
	{
		boolean res = false;
		Banners bannersService;
		ServiceManager serviceManager = ServiceManager.instance();
		if(serviceManager != null)
		{
			bannersService  = serviceManager .getBanners();
			if(bannersService != null)
			{	
				res = bannersService.shouldScaleScene();
			}
		}
		return res;
		
	}
	
	public boolean isBlockingViewNeeded()
	{
		boolean res = false;
		Banners bannersService;
		ServiceManager serviceManager = ServiceManager.instance();
		if(serviceManager != null)
		{
			bannersService  = serviceManager .getBanners();
			if(bannersService != null)
			{	
				res = bannersService.isBlockingViewNeeded();
			}
		}
		return res;
		
	}
	
	public boolean isAlignedToTop()
	{
		boolean res = false;
		Banners bannersService;
		ServiceManager serviceManager = ServiceManager.instance();
		if(serviceManager != null)
		{
			bannersService  = serviceManager .getBanners();
			if(bannersService != null)
			{	
				res = bannersService.isAlignedToTop();
			}
		}
		return res;
		
	}
	
	/**
	 * Passes through the SDK value unchanged; 0 when the service is unavailable.
	 */
	public float getAdHeight()
	{
		float res = 0;
		Banners bannersService;
		ServiceManager serviceManager = ServiceManager.instance();
		if(serviceManager != null)
		{
			bannersService  = serviceManager .getBanners();
			if(bannersService != null)
			{	
				res = bannersService.getAdHeight();
			}
		}
		return res;
		
	}
	
	/**
	 * Density is the scale factor against the 160 dpi baseline, for example 2.0 on a 320 dpi
	 * screen. Calling this before init throws because the activity is null.
	 */
	public float getDensity()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}
}
