/*
 * Keeps the app's in-app purchase state and pushes it to the native game layer. init stores the
 * activity, fills in any services injection left null, and builds the tables that map store SKUs
 * to user-data keys from MKStoreKitConfigs.plist. start restores the stored flags once and
 * registers a connectivity receiver. purchase sends a request down a debug, no-network,
 * wait-for-billing or billing path. onItemPurchased and onItemPurchaseRefund both lead to
 * setItemsState, which updates stored flags, native vars and the banner. The static maps and
 * mPurchasedProducts are shared by every instance, and isPurchasedImpl and isAdsActive read from
 * them; purchase analytics come from timestamps and counters kept in user data.
 */
package com.privotec.mobile.services.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.google.inject.Inject;
import com.privotec.mobile.services.ActionUtilsWrapperJni;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.ApplicationService;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.ConsumableItem;
import com.privotec.mobile.services.GameDataManagerWrapperJni;
import com.privotec.mobile.services.PSDKBannersServiceWrapper;
import com.privotec.mobile.services.ProgressDialogService;
import com.privotec.mobile.services.RepositoryService;
import com.privotec.mobile.services.S3Service;
import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.XmlService;
import com.privotec.mobile.services.di.DI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Product tables and flags are static, so every instance sees the same state; activityResult,
 * activityResumes, destroy, registerObservers, purchaseImpl and stop have no body here.
 */
public class InAppPurchaseServiceBase {
	protected final static String TAG = "InAppBilling";
    //********************************************************************************************************************************

	public static String mSku = "_full_version";//used as a place holder
    /**
     * User-data key of the ads-only product: "inAppProduct_" plus the configured id, or
     * "inAppProduct_adsonly" when none is set. It stays null until initRemoveAdsOnlyProductName
     * runs, either from start or lazily from saleModelInAppAdsOnly.
     */
    protected static String mInAppAdsOnlyProductId;
    /**
     * Holds the location string passed to the most recent purchase call.
     */
    protected static String mInGameLocation = " ";
    
	//map between stoer key and user data key
    public static BidiMap mStoreToUserDataBidiMap			= new DualHashBidiMap();
    /**
     * Maps a consumable SKU to "inAppProduct_" plus the last dot-separated segment of its id; when
     * this map is not empty, allProductsPurchased returns false.
     */
    public static BidiMap mConsumablesStoreToUserDataBidiMap= new DualHashBidiMap();
    
    //map between the purchases key and product prices
    public static Map<String, String> mStorePricesMap			      = new LinkedHashMap<String, String> ();
    /**
     * Consumable prices keyed by SKU; prepareProductKeys seeds each one with "Buy".
     */
    public static Map<String, String> mConsumablesStorePricesMap	  = new HashMap<String, String> ();

    
    /**
     * Maps a user-data key to its sub-product keys; the value is null when the product lists no
     * sub-products.
     */
    protected static Map<String, Vector<String> > mSubProducts		= new HashMap<String, Vector<String> > ();
    /**
     * Reverse of mSubProducts: maps a sub-product key to its parent; if a sub key is listed under
     * two parents, the parent built last wins.
     */
    protected static Map<String, String>		  mParentProducts	= new HashMap<String, String> ();
    /**
     * In-memory ownership per user-data key; a missing entry counts as not purchased in every
     * check here except isAdsActive's, which treats it as "ads on".
     */
    protected static Map<String, Boolean>		  mPurchasedProducts= new HashMap<String, Boolean>();
    /**
     * Product names read from RemoveAds.plist; buying any of them also turns remove-ads on in
     * setItemsState.
     */
    protected static Vector <String> mRemoveAdsItems = new Vector<String>();
    
    /**
     * Set by init; start, purchaseComplete and the dispatching isPurchased and
     * markInAppAsPurchased calls all go through it, so init must run first.
     */
    public static Cocos2dxActivity mMainActivity = null;

    // Billing

    public static boolean mIsBillingSupported = false;

	/**
	 * Makes start do its work once per process; getProductPriceAndCurrencyString also uses it to
	 * gate the fallback price.
	 */
	private static boolean mStarted = false;

    public static boolean mRestoreRequestSent = false;
    
    @Inject
    protected AnalyticsService analyticsService;
    
    @Inject
    protected UserDataService userDataService = null;

    public static String mTestInAppFlag = null;
    
    /**
     * prepareProductKeys gives the full-version key to the first plist product and the remove-ads
     * key to the second; every later product gets the prefix plus "_" plus its plist name.
     */
    public static String IN_APP_PRODUCT_FULL_VERSION = "inAppProductFullVersion";
    public static String IN_APP_PRODUCT_REMOVE_ADS	 = "inAppProductRemoveAds";
    public static String IN_APP_PRODUCT_PREFIX       = "inAppProduct";
    public static String IN_APP_INFO_TYPE_PRICE		 = "price";
    public static String IN_APP_INFO_TYPE_DESCRIPTION= "description";
    
    /**
     * User-data keys for analytics inputs; the times stored under them are read as whole seconds
     * since the epoch.
     */
    public static String APP_START_TIME  = "AppStartTime";
    public static String SCENE_NAME = "sceneName";
    public static String INSTALLED_APPS = "installedApps";
    public static String SCENE_START_TIME = "sceneStartTime";
    public static String GAME_DURATION_TIME ="gameDuration";
    public static String NUMBER_OF_SESSIONS = "numOfSessions";
    
    // user Data which stoers the number of the previous purchases, used to calculate the multiple purchases analytics event
    public static String NUM_OF_PURCHASES = "numOfPurchases";
    
    // user Data which stores the time between the current and the previous purchase, for purchases analytics events
    public static String TIME_DIFF_BETWEEN_PURCHASES = "timeDiffBetweenCurrentAndPreviousPurchase";
    
    /**
     * String form of the ownership flag as written to user data; the float pair below is the form
     * given to native vars.
     */
    public static String PURCHASED_ITEM_NO_STR = "0";
    public static String PURCHASED_ITEM_YES_STR = "1";
    
    /**
     * setVar records true only for a value exactly equal to 1, so these two are the only values
     * callers pass.
     */
    public static float PURCHASED_ITEM_NO_FLOAT = 0.f;
    public static float PURCHASED_ITEM_YES_FLOAT = 1.f;

    /**
     * Set when restoreDatabase finishes; in debug mode updateParams then reads memory flags
     * instead of stored strings.
     */
    public boolean mIsDatabaseRestored = false;


    // Handle network broadcast
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
    	// The extra defaults to false, so a broadcast without it counts as connected; on the first
    	// connected broadcast the receiver registers observers and unregisters itself, so this
    	// runs only once.
    	public void onReceive(Context context, Intent intent) {  
    		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

    		if (!noConnectivity) {
    			registerObservers();
    			mMainActivity.unregisterReceiver(mConnReceiver);
    		}
    	}
    };

    /**
     * If injection leaves this null, initConfigurationService fetches it from the root injector.
     */
    @Inject
    private ConfigurationService  configurationService;
    
    @Inject
    ProgressDialogService  progressDialog;

	/**
	 * Dialog text that purchaseComplete shows when billing is still unsupported.
	 */
	String billing_not_supported_title	= "Can't make purchases";
	String billing_not_supported_message= "The billing service is not available at this time. You can continue to use this app but you won't be able to make purchases.";
	
    /**
     * Dialog text that purchase shows when S3Service reports no network.
     */
    String no_internet_title	= "Internet Connection Not Found";
    String no_internet_message	= "Please connect to the internet to complete your purchase";

    @Inject
    protected PSDKBannersServiceWrapper  bannerService  = null;

    String restoring_transactions	= "Restoring Transactions";
	/**
	 * Passed as the third argument of showInfoMessage next to the billing-unsupported text.
	 */
	String help_url					= "http://support.google.com/googleplay/bin/answer.py?hl=lang&answer=1050566&dl=region";
	/**
	 * When the "allProductsRemoveAds" setting is "yes", buying any product also grants remove-ads.
	 * A refund revokes remove-ads only after a scan of every store user-data key finds none still
	 * flagged true. That scan includes the full-version and remove-ads keys themselves. The guard
	 * skips the remove-ads product itself, and it skips calls where the remove-ads flag already
	 * matches the new state.
	 */
	private void HandleAllProductsRemoveAdsFlag(String key, String purchasedItemStrParam,
			float purchasedItemFloatParam, Boolean isRemoveAdsPurchased, ActionUtilsWrapperJni actionUtils) {

		String allProductsRemoveAds = configurationService.get("allProductsRemoveAds");

		if (allProductsRemoveAds != null) {

			if (allProductsRemoveAds.equals("yes")) {

				if ((!key.equals(IN_APP_PRODUCT_REMOVE_ADS)) &&
						!(purchasedItemStrParam.equals(PURCHASED_ITEM_YES_STR) && isRemoveAdsPurchased == Boolean.TRUE) && // removeAds already purchased
						!(purchasedItemStrParam.equals(PURCHASED_ITEM_NO_STR) && isRemoveAdsPurchased == Boolean.FALSE)) {  // removeAds NOT purchased
					// This is not removeAds product
					if (purchasedItemStrParam.equals(PURCHASED_ITEM_YES_STR)) {

						// EntireAppRemoveAds mode and removeAds purchase
						setUserPreferences(IN_APP_PRODUCT_REMOVE_ADS, PURCHASED_ITEM_YES_STR);
						mPurchasedProducts.put(IN_APP_PRODUCT_REMOVE_ADS, true);
						setVar(actionUtils, IN_APP_PRODUCT_REMOVE_ADS, purchasedItemFloatParam);

					} else {
						// Check if at least one product is purchased
						MapIterator it = mStoreToUserDataBidiMap.mapIterator();
						// Example: a refund of "inAppProduct_levels" while the full-version flag
						// is still true returns here and leaves the ads removed.
						while (it.hasNext()) {
							it.next();
							String userDataKey = (String)it.getValue();

							Boolean isProductPurchased  = (Boolean) mPurchasedProducts.get(userDataKey);
							if (isProductPurchased != null && isProductPurchased == Boolean.TRUE) {
								// Another product is still purchased, keep the ads removed
								return;
							}
						}
						// EntireAppRemoveAds mode and removeAds refunded
						setUserPreferences(IN_APP_PRODUCT_REMOVE_ADS, PURCHASED_ITEM_NO_STR);
						mPurchasedProducts.put(IN_APP_PRODUCT_REMOVE_ADS, false);
						setVar(actionUtils, IN_APP_PRODUCT_REMOVE_ADS, purchasedItemFloatParam);
					}
				} 
			}
		}
	}

	/**
	 * Returns true only when there are no consumables and every store product other than the full
	 * version is flagged true; a product with no flag yet counts as not purchased. An empty store
	 * map with no consumables gives true.
	 */
	private boolean allProductsPurchased() {
		if (mConsumablesStoreToUserDataBidiMap.size() > 0) {
			return false;
		}

		MapIterator it = mStoreToUserDataBidiMap.mapIterator();
		while (it.hasNext()) {
			it.next();
			String userDataKey = (String)it.getValue();
			if (userDataKey.equals(IN_APP_PRODUCT_FULL_VERSION)) {
				continue;
			}

			Boolean isProductPurchased = (Boolean) mPurchasedProducts.get(userDataKey);
			if (isProductPurchased == null) {
				return false;
			} else if (isProductPurchased == Boolean.FALSE) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Builds "inAppProduct_<name>" keys for each listed sub-product and links each one back to
	 * purchaseId; a null or empty list stores null, so later lookups return null either way.
	 */
	private void buildSubProducts(String purchaseId, Vector<String> subPurchases)
	{       
		Vector<String> subKeys = null;
		if (subPurchases != null && !subPurchases.isEmpty()) {
			subKeys = new Vector< String>();
			for( String product : subPurchases ) {
				String subKey = IN_APP_PRODUCT_PREFIX + "_" + product;

				subKeys.add(subKey);

				mParentProducts.put(subKey, purchaseId);
			}
		}

		mSubProducts.put(purchaseId, subKeys);
	}

	/**
	 * Returns the text after the last dot, so "a.b.coins" gives "coins"; with no dot, lastIndexOf
	 * gives -1, the start index becomes 0, and the whole string comes back.
	 */
	private static String getItemSuffix(String itemName) {
		return itemName.substring(itemName.lastIndexOf(".")+1, itemName.length()); 
	}

	/**
	 * True means everything counts as purchased. Setting "shortCircuitPurchases" to "yes" (any
	 * case) forces true. Otherwise, a "store" setting that matches one of the two named values
	 * gives false unless saleModel is exactly "nonInApp". A missing or different store gives true,
	 * so leaving "store" unset makes every product count as owned.
	 */
	private boolean isShortCircuitPurchases() {

		String shortCircuitPurchases = this.configurationService.get("shortCircuitPurchases");
		if (shortCircuitPurchases != null && shortCircuitPurchases.compareToIgnoreCase("yes") == 0)  {
			return true;
		}	            
		else {
			String store = this.configurationService.get("store");
			if (store != null && (store.compareToIgnoreCase("amazon") == 0 || 
					store.compareToIgnoreCase("google") == 0) 
			) {
				String saleModel = this.configurationService.get("saleModel");
				if (saleModel == null || saleModel.compareTo("nonInApp") != 0) {
					return false;
				}
			}
			return true;
		}    	
	}
	
    /**
     * True tells updateParams to treat id as unlocked. That happens when saleModel is "nonInApp",
     * or when it is "inAppAdsOnly", the ads-only product has a SKU and a non-empty price, and id
     * is not the remove-ads, full-version or ads-only key. getKey turns the ads-only user-data key
     * into its SKU; null means the plist never listed it. A missing saleModel gives false.
     */
    private boolean saleModelInAppAdsOnly(String id) {
        boolean bShowAd = true;
        if (mInAppAdsOnlyProductId == null || mInAppAdsOnlyProductId.isEmpty()) {
        	initRemoveAdsOnlyProductName();
        }
        
        String saleModel = this.configurationService.get("saleModel");
        if (saleModel != null) {            
			if (saleModel.compareToIgnoreCase("nonInApp") == 0)
            {
                return bShowAd;
            }
            
            else if (saleModel.compareToIgnoreCase("inAppAdsOnly") == 0)
            {
                //verify we have the product
                String userDataKey = (String)mStoreToUserDataBidiMap.getKey(mInAppAdsOnlyProductId);
                if (userDataKey != null) {
                    String productPriceAndCurrencyString = getProductPriceAndCurrencyString(mInAppAdsOnlyProductId);
                    if (productPriceAndCurrencyString == null || productPriceAndCurrencyString.isEmpty()) {
                        logMessage("saleModel is configured to: 'inAppAdsOnly' but the product '" + mInAppAdsOnlyProductId + "' is not configure at the store.");
                    } else {
                        if(id.compareTo(IN_APP_PRODUCT_REMOVE_ADS) != 0 &&
                           id.compareTo(IN_APP_PRODUCT_FULL_VERSION) != 0 &&
                                id.compareTo(mInAppAdsOnlyProductId)  != 0)
                        {
                            return bShowAd;
                        }
                    }
               } else {
                    logMessage("the product id: " + mInAppAdsOnlyProductId + ", is not configured at the file MKStoreKitConfigs.plist");
                }
            }
        }        
        return false;
    }

    /**
     * Writes the native var and the memory flag together; every ownership change in this class
     * goes through here, so the two stay in step.
     */
    private void setVar(ActionUtilsWrapperJni actionUtils, String id, float param) {
        actionUtils.setVar(id, param);
        mPurchasedProducts.put(id, param == 1 ? true : false);
    }
    
    /**
     * If key has a parent that is not yet 1, this checks the native var of each of the parent's
     * sub-products. When none of them is exactly 0, it marks the parent purchased and repeats one
     * level up. Example: parent P has subs A and B; with A=1 and B=0 it stops, and once B is 1, P
     * becomes 1 and P's own parent is checked next.
     */
    private void setVarForParentProducts(String key, ActionUtilsWrapperJni actionUtils) {
        String parentKey = (String)mParentProducts.get(key);
        if (parentKey != null && actionUtils.getVar(parentKey) != PURCHASED_ITEM_YES_FLOAT) {
            Vector<String> subKeys = mSubProducts.get(parentKey);

            boolean hasUnpurchasedSubProduct = false;

            if (subKeys != null) {
            	for (String subKey : subKeys) {
            		if (actionUtils.getVar(subKey) == PURCHASED_ITEM_NO_FLOAT) {
            			hasUnpurchasedSubProduct = true;
            			break;
            		}
            	}
            }

            if (!hasUnpurchasedSubProduct) {
                setVar(actionUtils, parentKey, PURCHASED_ITEM_YES_FLOAT);
                setVarForParentProducts(parentKey, actionUtils);
            }
        }
    }

	/**
	 * Marks every descendant of key purchased, depth first; the recursion ends only because the
	 * sub-product tree has leaves with no entry, so the tree must not contain cycles.
	 */
	private void setVarForSubProducts(String key, ActionUtilsWrapperJni actionUtils) 
    {
        Vector<String> subKeys = mSubProducts.get(key);

        if (subKeys != null) {
            for (String subKey : subKeys) {
                setVar(actionUtils, subKey, PURCHASED_ITEM_YES_FLOAT);
                setVarForSubProducts(subKey, actionUtils);
            }
        }
    }

	public boolean activityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void activityResumes() {
	}

	/**
	 * Clears every memory flag and overwrites each stored key containing "inAppProduct" with "0".
	 * Consumable records, stored under suffix keys without that text, are left untouched. It calls
	 * put only, with no save, then tells the native layer a purchase completed so it refreshes.
	 */
	public void clearData() {
		mPurchasedProducts.clear();
		Map<String, ?> prefs = userDataService.getAll();
		for (String key : prefs.keySet()) {
			if (key.contains("inAppProduct")) {
				userDataService.put(key, PURCHASED_ITEM_NO_STR);
			}
		}

		ActionUtilsWrapperJni actions = new ActionUtilsWrapperJni();
		actions.inAppPurchaseComplete();
	}

	public void destroy() {

	}

	/**
	 * Total play time in seconds is the stored game duration plus now minus app start; it is then
	 * put in minute buckets. Example: stored 600 and a start 120 s ago give 720 s, which is 12
	 * minutes and "10-15 MIN"; 3 minutes gives "3-4 MIN". A stored value that is not a number
	 * throws NumberFormatException.
	 */
	public String getGameDuration() {
		String gameDurationStr = userDataService.get(GAME_DURATION_TIME);
		if (gameDurationStr == null) {
			return "Not available";
		}
		
		long gameDuration = Long.valueOf(gameDurationStr).longValue();
		String appStartTimeStr = userDataService.get(APP_START_TIME);
		if (appStartTimeStr == null) {
			return "Not available";
		}
		
		long appStartTime = Long.valueOf(appStartTimeStr).longValue();
		long currTime = System.currentTimeMillis()/1000;
		long currGameDuration = currTime - appStartTime + gameDuration;

		String duration;

		long minutes = currGameDuration/60;

		if (minutes < 5){
			duration = String.valueOf(minutes) + "-" + String.valueOf(minutes+1) + " MIN";
		} else if (minutes < 40) {
			int t = ((int)minutes - (int)minutes%5);
			duration = String.valueOf(t) + "-" + String.valueOf(t+5) + " MIN";
		} else {
			duration = "40+ MIN";
		}

		return duration;
	}

	/**
	 * Produces the weekday name and the 0-23 hour joined by an underscore, for example
	 * "Monday_14". The formatter uses the default time zone and default locale, so the weekday
	 * name follows the device language.
	 */
	public String getLocalTime() {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = TimeZone.getDefault();
		cal.setTimeZone(tz);

		SimpleDateFormat sdf = new SimpleDateFormat("EEEE_H");
		Date currentLocalTime = cal.getTime();		
		return sdf.format(currentLocalTime);
	}

	/**
	 * key is a user-data key: getKey turns it into the store SKU, and prices are looked up by SKU.
	 * If no store product matches, the consumable table is tried instead. Store prices start as ""
	 * in prepareProductKeys, so an unfilled price shows as empty.
	 */
	public String getProductPriceAndCurrencyString(String key) {
		
		
		String userDataKey = (String)mStoreToUserDataBidiMap.getKey(key);
		String retStr = null;
		if (userDataKey != null) { 
			retStr = mStorePricesMap.get(userDataKey);
		} else {
			userDataKey = (String)mConsumablesStoreToUserDataBidiMap.getKey(key);
			retStr = mConsumablesStorePricesMap.get(userDataKey);
		}  
 
		// The fixed fallback applies only after start, while billing is unsupported, when no price
		// is known, and only for the ads-only key.
		if (mStarted && (retStr == null || retStr.isEmpty()) && mIsBillingSupported == Boolean.FALSE && key.compareTo(mInAppAdsOnlyProductId) == 0)
        {
            // fallback price while billing is unavailable
            retStr = "3.99$";
        }

		return retStr;
	}

	/**
	 * Seconds since the stored scene start, in one-minute buckets below 300 s; for example 130 s
	 * gives "2-3 MIN", and 300 s or more gives "5+ MIN".
	 */
	public String getSceneDuration() {
		long currTime = System.currentTimeMillis();
		currTime = currTime / 1000;
		
		String sceneStartTimeStr = userDataService.get(SCENE_START_TIME);
		if (sceneStartTimeStr == null) {
			return "Not available";
		}
		
		long sceneStartTime = Long.valueOf(sceneStartTimeStr).longValue();
		long sceneDuration = currTime - sceneStartTime;
		
		String duration;

		if (sceneDuration < 300){
			duration = String.valueOf(sceneDuration/60)+ "-" + String.valueOf((sceneDuration/60+1)) + " MIN";
		} else {
			duration = "5+ MIN";
		}
		
		return duration;
    }

	/**
	 * Example: a session of 250 s is 4 whole minutes and gives "4-5MIN"; below 60 s only two fixed
	 * strings are used, and 600 s or more gives "10+ MIN".
	 */
	public String getSessionDuration() {
		String appStartTimeStr = userDataService.get(APP_START_TIME);
		if (appStartTimeStr == null) {
			return "Not available";
		}

		long appStartTime = Long.valueOf(appStartTimeStr).longValue();
		int sessionDuration = (int)(System.currentTimeMillis()/1000) - (int)appStartTime;

		String duration;

		if (sessionDuration < 30) {
			duration = "0-30 SEC";
		} else if (sessionDuration < 60) {
			duration = " 30-60 SEC";
		} else {
			int minutes = sessionDuration/60;
			if (minutes < 10) {
				duration = String.valueOf(minutes) + "-" + String.valueOf(minutes+1) + "MIN";
			} else {
				duration = "10+ MIN";
			}
		}

		return duration;
	}

	/**
	 * Callers treat null as "never stored", for example restoreDatabase's first-run check.
	 */
	protected String getUserPreferences(String str)
    {
		String retStr = null;
		retStr = userDataService.get(str);

		return retStr;
    }

	/**
	 * The services must exist before prepareProductKeys, because it ends in updateParams, which
	 * reads configuration and user data.
	 */
	public void init(Cocos2dxActivity activity) {
		
		mMainActivity = activity;
		initUserData();

        initConfigurationService();
		initBannerService();

		initProgressDialog();

		prepareProductKeys();
 	}

	/**
	 * This and the other init helpers below fetch a service from the root injector only when field
	 * injection left it null.
	 */
	protected void initBannerService() {
		if (bannerService == null) {
			bannerService = DI.getRootInjector().getInstance(PSDKBannersServiceWrapper.class);
		}
	}

	protected void initConfigurationService() {
		if (this.configurationService == null) {
            this.configurationService = DI.getRootInjector().getInstance(ConfigurationService.class);
        }
	}

	protected void initProgressDialog() {

		if (progressDialog == null) {
			progressDialog = DI.getRootInjector().getInstance(ProgressDialogService.class);
		}
	}

	/**
	 * Example: a configured id "gems" gives "inAppProduct_gems".
	 */
	public void initRemoveAdsOnlyProductName() {
        String productId =this.configurationService.get("inAppAdsOnlyProductId");
        if (productId == null || productId.isEmpty()) {
        	mInAppAdsOnlyProductId = IN_APP_PRODUCT_PREFIX + "_" + "adsonly";
        } else {
        	mInAppAdsOnlyProductId = IN_APP_PRODUCT_PREFIX + "_" + productId;
        }
    }

	protected void initUserData() {
		if (userDataService  == null) {
			userDataService  = DI.getRootInjector().getInstance(UserDataService.class);
		}
	}
  
    /**
     * With short-circuit purchases on, ads are always off; otherwise ads stay on unless the
     * remove-ads flag is true, so an unknown flag shows ads.
     */
    public boolean isAdsActive() {
    	if (isShortCircuitPurchases()) {
    		return false;
    	}
		Boolean isRemoveAdsPurchased = (Boolean) mPurchasedProducts.get(IN_APP_PRODUCT_REMOVE_ADS);
		if (isRemoveAdsPurchased == null || isRemoveAdsPurchased == Boolean.FALSE) {
			return true;
		}
		return false;
	}
    
	/**
	 * Checks allProductsPurchased first, then goes through the activity to isPurchasedImpl;
	 * without an activity it returns false.
	 */
	public boolean isPurchased(String key) {

		if (allProductsPurchased()) {
			return true;
		}

		if (mMainActivity != null) {
			return mMainActivity.isPurchasedImpl(key);
		} else {
			return false;
		}
	}

	/**
	 * With short-circuit purchases on, every key counts as purchased; otherwise only a true memory
	 * flag does.
	 */
	public boolean isPurchasedImpl(String key) {
		
		boolean res = false;

		if (isShortCircuitPurchases()) {
			res = true;
		} else {
			Boolean isProductPurchased= (Boolean) mPurchasedProducts.get(key);
			if (isProductPurchased != null && isProductPurchased == Boolean.TRUE) {
				res = true;
			}
		}
		
		return res;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * Logs two events: a per-product event with the action, session count and session duration,
	 * then the general purchase event with a longer parameter list. More than 30 sessions is
	 * reported as "30+"; a stored session count that is not a number throws NumberFormatException.
	 */
	public void logAnalyticsForPurchase(String purchaseId, String event) {

		if (purchaseId == null)
			purchaseId = "";

		String analyticsEvent = AnalyticsService.FLURRY_EVENT_INAPP_PURCHASE_PREFIX + ": " + purchaseId;

        String numOfSessions = userDataService.get(NUMBER_OF_SESSIONS);
        if (numOfSessions == null) {
    		numOfSessions = "Not available";
    	}
        else if (Integer.parseInt(numOfSessions) > 30) {
        	numOfSessions = "30+";
        }
        
		String currSceneName = userDataService.get(SCENE_NAME);
        String installedApps = userDataService.get(INSTALLED_APPS);
        
		// Replaces the injected field on every call; logAnalyticsForPurchaseConsumableItem uses
		// the field without fetching it, so it relies on injection or an earlier call here.
		analyticsService  = DI.getRootInjector().getInstance(AnalyticsService.class);

		// ParamsDict
		analyticsService.logEventWithParam3(analyticsEvent, AnalyticsService.FLURRY_PARAM_INAPP_ACTION, event,
					AnalyticsService.FLURRY_PARAM_NUM_SESSION_ACTIVATION, numOfSessions,
					AnalyticsService.FLURRY_PARAM_SESSION_DURATION, getSessionDuration(), false);

		// Must come before updateTimeBetweenPurchases, which reads the count after this increment.
		String numberOfPurchases = updateUserPurchasesCounter();

		List<String> paramNames = new ArrayList<String>();
		List<String> paramValues = new ArrayList<String>();
		paramNames.add(AnalyticsService.FLURRY_PARAM_NUM_SESSION_ACTIVATION);
		paramValues.add(numOfSessions);
		paramNames.add(AnalyticsService.FLURRY_PARAM_SESSION_DURATION);
		paramValues.add(getSessionDuration());
		paramNames.add(AnalyticsService.FLURRY_PARAM_GAME_DURATION);
		paramValues.add(getGameDuration());
		paramNames.add(AnalyticsService.FLURRY_PARAM_LOCAL_TIME);
		paramValues.add(getLocalTime());
		paramNames.add(AnalyticsService.FLURRY_EVENT_MULTIPLE_PURCHASE);
		paramValues.add(numberOfPurchases);
		paramNames.add(AnalyticsService.FLURRY_EVENT_SCENE_NAME_PREFIX);
		paramValues.add(currSceneName);
		paramNames.add(AnalyticsService.FLURRY_EVENT_SCENE_DURATION);
		paramValues.add(getSceneDuration());

		// Left out of the event when the value is "Not available".
		String timeBetweenPurchases = updateTimeBetweenPurchases();
		if (!timeBetweenPurchases.equals("Not available")) {
			paramNames.add(AnalyticsService.FLURRY_PARAM_TIME_DIFF_PURCHASES);
			paramValues.add(timeBetweenPurchases);
		}
		paramNames.add(AnalyticsService.FLURRY_PARAM_DEVICE_MODEL);
		paramValues.add(Build.MODEL);
		paramNames.add(AnalyticsService.FLURRY_PARAM_DEVICE_SYSTEM_VERSION);
		paramValues.add(android.os.Build.VERSION.RELEASE);

		analyticsService.logEventWithParamsDict(AnalyticsService.FLURRY_EVENT_ON_PURCHASE, paramNames, paramValues, false);
	}

	/**
	 * The short product name is the part of itemName after the last dot, and it names the record
	 * written by saveConsumablePurchaseInformation. The count and time-between parameters are
	 * added only when that record exists.
	 */
	public void logAnalyticsForPurchaseConsumableItem(String itemName) {
		
		String analyticsEvent = AnalyticsService.FLURRY_EVENT_INAPP_CONSUMABLE_ITEM_PURCHASE_PREFIX + ": " + itemName;
		
		List<String> paramNames = new ArrayList<String>();
		List<String> paramValues = new ArrayList<String>();
		
		paramNames.add(AnalyticsService.FLURRY_PARAM_DEVICE_MODEL);
		paramValues.add(Build.MODEL);
		paramNames.add(AnalyticsService.FLURRY_PARAM_GAME_DURATION);
		paramValues.add(getGameDuration());
		paramNames.add(AnalyticsService.FLURRY_PARAM_DEVICE_SYSTEM_VERSION);
        paramValues.add(android.os.Build.VERSION.RELEASE);
		
		String sceneName = userDataService.get(SCENE_NAME);  
		paramNames.add(AnalyticsService.FLURRY_EVENT_SCENE_NAME_PREFIX);
        paramValues.add(sceneName);
		
		String shortProductName = InAppPurchaseServiceBase.getItemSuffix(itemName);
        
    	String userDataStr = userDataService.get(shortProductName);
    	if (userDataStr != null && !userDataStr.isEmpty()) {
    	
    		ConsumableItem currItem = ConsumableItem.newConsumableItemFromString(userDataStr);
			Integer quantity = currItem.quantity;
			
			paramNames.add(AnalyticsService.FLURRY_PARAM_CONSUMABLE_COUNT);
			paramValues.add(quantity.toString());
			
			String timeDifferenceBetweenPurchases = currItem.getTimeDifferenceBetweenPurchases();
			paramNames.add(AnalyticsService.FLURRY_PARAM_CONSUMABLE_GAME_TIME_BETWEEN_PURCHASES);
			paramValues.add(timeDifferenceBetweenPurchases);
    	}

		analyticsService.logEventWithParamsDict(analyticsEvent, paramNames, paramValues, false);
	}

	public void logMessage(String message) {
         System.out.println(message);
    }

	/**
	 * Goes through the activity to markInAppAsPurchasedImpl; without an activity nothing happens.
	 */
	public void markInAppAsPurchased(String key) {
		if (mMainActivity != null) {
			mMainActivity.markInAppAsPurchasedImpl(key);
		}
	}

	/**
	 * key is a user-data key, and getKey turns it into the SKU that setItemsState expects. For a
	 * consumable, setItemsState finds no store entry for its SKU and changes no state.
	 */
	public void markInAppAsPurchasedImpl(String key) {

		mSku  = (String)mStoreToUserDataBidiMap.getKey(key);
		// For consumable items which are not purchased we use their google key and not the user data
		// receipt will be extract from the google key and in turn give us the user data
		if (mSku == null) {
			mSku = (String)mConsumablesStoreToUserDataBidiMap.getKey(key);
		}
		onItemPurchased(mSku);
	}

	/**
	 * The refund path passes true for isRefundAction, which stops setItemsState from hiding the
	 * banner.
	 */
	public void onItemPurchaseRefund(String key) {
		setItemsState(key, PURCHASED_ITEM_NO_STR, PURCHASED_ITEM_NO_FLOAT, Boolean.FALSE, true);
	}

	public void onItemPurchased(String key) {
		setItemsState(key, PURCHASED_ITEM_YES_STR, PURCHASED_ITEM_YES_FLOAT, Boolean.TRUE, false);
	}

	/**
	 * Runs only while the store map is empty; the map is static, so it runs once per process after
	 * a successful parse. The first parsed plist value maps product names to sub-product lists,
	 * and the second lists consumable ids. Each SKU is the package name plus "_" plus the
	 * lower-cased product name. Example: the third product "Levels" in package "pkg" gives SKU
	 * "pkg_levels" and key "inAppProduct_Levels".
	 */
	protected void prepareProductKeys() {

		if (mStoreToUserDataBidiMap.isEmpty()) {
			Map  itemsPurchaseIds = null;
			Vector consumablePackagesIds = null;

			RepositoryService repositoryService =
					DI.getRootInjector().getInstance(RepositoryService.class);
			if (repositoryService != null) {
				String filepath = repositoryService.resolveFilename("MKStoreKitConfigs.plist");
				if (filepath != null) {
					Pair IAPItemsIDsUsingParser = XmlService.getInAppItemsIDsUsingParser(
							filepath);
					if (IAPItemsIDsUsingParser != null) {
						itemsPurchaseIds = (Map) IAPItemsIDsUsingParser.first;
						consumablePackagesIds = (Vector) IAPItemsIDsUsingParser.second;

						String removeAdsFilepath = repositoryService.resolveFilename
								("RemoveAds.plist");
						if (removeAdsFilepath != null) {
							mRemoveAdsItems = XmlService.getRemoveAdsInAppItemsIDsUsingParser(
									removeAdsFilepath);
						}
					}
				}
			}

			// After a parse failure the maps stay empty and updateParams is skipped, so the next
			// call tries the parse again.
			if (itemsPurchaseIds == null ) {
				System.out.println("in app purchase: error parsing MKStoreKitConfigs.plist");
			} else {

				// With only one product listed, a "removeads" entry with no sub-products is added
				// so that a second entry exists for the remove-ads slot.
				if (1 == itemsPurchaseIds.size()) {
					itemsPurchaseIds.put("removeads",null);
				}
				
				ApplicationService appService =                                             
                    DI.getRootInjector().getInstance(ApplicationService.class);
				String PackageNamePrefix = appService.getContext().getPackageName();

				int i = 0;
				for (Object o : itemsPurchaseIds.entrySet()) {
					Map.Entry pair = (Map.Entry)o;
	

					String key = (String) pair.getKey();
					// Lower-casing uses the default locale.
					String skuKey = PackageNamePrefix +  "_" + key.toLowerCase(Locale.getDefault());
					String newKey;
				
					if (i == 0) {
						newKey = IN_APP_PRODUCT_FULL_VERSION;
					}
					else if (i == 1) {
						newKey = IN_APP_PRODUCT_REMOVE_ADS;
					} else {
						newKey = IN_APP_PRODUCT_PREFIX + "_" + (String)pair.getKey();
					}
					i++;

					mStoreToUserDataBidiMap.put(skuKey, newKey);
					mStorePricesMap.put(skuKey, "" );

                    // sub products
                    Vector <String> subProducts = (Vector <String>)pair.getValue();
                    buildSubProducts(newKey, subProducts);
                }

				if (consumablePackagesIds != null) {
					
					Iterator itr = consumablePackagesIds.iterator();
					while (itr.hasNext()) {
						String key = (String)itr.next();
						// Example: "a.b.Coins" gives SKU "pkg_coins" and user-data key
						// "inAppProduct_Coins".
						String[] splitedKey = key.split("\\.");
						String skuKey = PackageNamePrefix +  "_" + splitedKey[splitedKey.length-1].toLowerCase(Locale.getDefault());
						mConsumablesStorePricesMap.put(skuKey, "Buy" );
						   
						mConsumablesStoreToUserDataBidiMap.put(skuKey, IN_APP_PRODUCT_PREFIX + "_" + splitedKey[splitedKey.length-1] );
					}

				}

				// Runs only after both maps are filled, so native vars get the stored state of
				// every product.
				updateParams();
			}
		}
	}

	/**
	 * Branches are tried in order. In debug mode the product is marked purchased locally without
	 * the store. With no network, the native layer gets a refund notice and the user sees a
	 * message. If billing is unsupported and "store" matches the value checked here, a worker
	 * waits for billing. Otherwise the request goes straight to purchaseComplete.
	 */
	public void purchase(String location, String key) {

		InAppPurchaseServiceBase.mInGameLocation = location;
		String store = this.configurationService.get("store");


		if(this.configurationService.isInAppPurchaseDebug()) {
			markInAppAsPurchased(key);
		}
		else if (!DI.getRootInjector().getInstance(S3Service.class).hasNetwork()) {
			ActionUtilsWrapperJni actionUtils = new ActionUtilsWrapperJni();
			actionUtils.inAppPurchaseRefund();
			Cocos2dxActivity.showMessageBox(no_internet_title, no_internet_message);

			String userDataKey = (String)mStoreToUserDataBidiMap.getKey(key);
			if (userDataKey == null) {
				userDataKey = (String)mConsumablesStoreToUserDataBidiMap.getKey(key);
			}
		} else if (mIsBillingSupported == Boolean.FALSE && store.compareToIgnoreCase("amazon") == 0)  {
			purchaseAmazon(key);

		} else {

			purchaseComplete(key);

		}
	}

    /**
     * Starts a worker thread with its own Looper, which checks once per second. When billing
     * becomes supported, or on the 16th check (count goes 0 to 15), it hides the dialog and calls
     * purchaseComplete on this worker thread. Quitting the Looper then ends the thread.
     */
    public void purchaseAmazon(final String key) {
		new Thread() {
			@Override
				 public void run() {
					Looper.prepare();
					final Handler handler = new Handler();
					//display progress dialog
					progressDialog.showProgressDialog(true);
					// wait up to 15 more seconds for billing to become available
					handler.postDelayed(new Runnable() {
							private int count = 0;

							@Override
							public void run() {
								if (mIsBillingSupported || count++ >= 15) {
									progressDialog.hideProgressDialog();
									purchaseComplete(key);
									handler.removeCallbacks(this);
									Looper.myLooper().quit();
								} else {
									handler.postDelayed(this, 1000);
								}
							}
						}, 1000);
					Looper.loop();
				}
		}.start();
	}

	/**
	 * When billing is still unsupported, this sends a refund notice and shows the dialog.
	 * Otherwise it stores the SKU in mSku before asking the activity to purchase; setItemsState
	 * reads mSku back when the result arrives with a status word instead of a SKU. mMainActivity
	 * must be set.
	 */
	public void purchaseComplete(String key) {
		if (mIsBillingSupported == Boolean.FALSE) {
			ActionUtilsWrapperJni actionUtils = new ActionUtilsWrapperJni();
			actionUtils.inAppPurchaseRefund();
			Cocos2dxActivity.showInfoMessage(billing_not_supported_title, billing_not_supported_message, help_url);

		    String userDataKey = (String)mStoreToUserDataBidiMap.getKey(key);
		    if (userDataKey == null) {
		        userDataKey = (String)mConsumablesStoreToUserDataBidiMap.getKey(key);
            }

		} else {
			mSku = (String)mStoreToUserDataBidiMap.getKey(key);

			// For consumable items which are not purchased we use their google key and not the user data
			// receipt will be extract from the google key and in turn give us the user data
			if (mSku == null) {
				mSku = (String)mConsumablesStoreToUserDataBidiMap.getKey(key);
			}
			mMainActivity.purchase();
		}
	}

	public void purchaseImpl() {
	}
	/**
	 * Called from the connectivity receiver once the network comes back.
	 */
	protected void registerObservers() {
		
	}

	/**
	 * Sets up the store flags only when the full-version key was never stored, that is, on first
	 * run. Each stored value is loaded, or set to "0" if missing, and short-circuit mode forces
	 * every flag to true before saving. On later runs memory flags come from the setVar calls in
	 * updateParams.
	 */
	protected void restoreDatabase() {

		String userDataStr = getUserPreferences(IN_APP_PRODUCT_FULL_VERSION);
		if (userDataStr == null) {
			// First time. Set all values.

			MapIterator it = mStoreToUserDataBidiMap.mapIterator();

			while (it.hasNext()) {
				it.next();
				String userDataKey = (String)it.getValue();

				userDataStr = getUserPreferences(userDataKey);
				if (userDataStr == null) {
					setUserPreferences(userDataKey, PURCHASED_ITEM_NO_STR);
					mPurchasedProducts.put(userDataKey, false);
				} else {
					mPurchasedProducts.put(userDataKey, userDataStr.compareTo(PURCHASED_ITEM_YES_STR) == 0);
				}

				if (isShortCircuitPurchases()) {
					mPurchasedProducts.put(userDataKey, true);
				}
			}

			saveUserPreferences();
		}

		mIsDatabaseRestored = true;
	}

    /**
     * Raises a per-id counter in the game data manager, starting from 0, then updates the
     * ConsumableItem record stored under the id's suffix and saves it. Example: with a counter of
     * 2, the third purchase sets it to 3, writes quantity 3, and moves the last purchase time into
     * prevPurchaseDate. The first record always gets quantity 1.
     */
    public void saveConsumablePurchaseInformation(String googleId) {
        
        long timeStamp = System.currentTimeMillis()/1000;
        
        GameDataManagerWrapperJni gameDataManagerWrapperJni = new GameDataManagerWrapperJni();
        // check if a consumable product has been purchased for the first time
        if (gameDataManagerWrapperJni.scoreExists(googleId) == false) {
            gameDataManagerWrapperJni.setScore(googleId, 0);
        }
        
        int quantity = gameDataManagerWrapperJni.getScore(googleId) + 1;
        
        gameDataManagerWrapperJni.setScore(googleId, quantity);
        
        String currItemStr;
        String userDataKey = getItemSuffix(googleId);
        String currentItemStr = userDataService.get(userDataKey);

        // First item purchase
        if (currentItemStr == null || currentItemStr.isEmpty()) {
                
            ConsumableItem currItem = new ConsumableItem(googleId, googleId, timeStamp, 1, timeStamp);
            currItemStr = currItem.consumableItemToString(currItem);
        } 
        // More than one item purchase
        else {
            
            ConsumableItem currItem = ConsumableItem.newConsumableItemFromString(currentItemStr);
            currItem.quantity = quantity;
            currItem.prevPurchaseDate = currItem.currentPurchaseDate;
            currItem.currentPurchaseDate = timeStamp;
            currItemStr = currItem.consumableItemToString(currItem);
        }
        
        userDataService.put(userDataKey, currItemStr);
        userDataService.save();
    }

	protected void saveUserPreferences() {

		userDataService.save();
	}

    /**
     * key is a store SKU. A key containing "purchased", "refunded" or "canceled" is replaced by
     * mSku, the SKU of the pending purchase. A SKU with no store entry, consumables included,
     * changes nothing. Buying or refunding the full version, or buying the ads-only product,
     * applies the new state to every store product. Any other product changes only while the full
     * version is not owned. Afterwards the method saves, notifies the native layer and may hide
     * the banner.
     */
    protected void setItemsState(String key, String purchasedItemStrParam, float purchasedItemFloatParam, boolean purchasedItemEnableDisableBanner, boolean isRefundAction)
    {
		if(key.contains("purchased") || key.contains("refunded") || key.contains("canceled")){
			key = mSku;
		}

        String userDataKey = null;
        userDataKey = (String)mStoreToUserDataBidiMap.get(key);

        if (userDataKey != null) {

			boolean isInAppPurchasesShortCircuit = isShortCircuitPurchases();
			if (isInAppPurchasesShortCircuit) {

				isRefundAction = false;//don' t need refund options we have all sellable content
				purchasedItemEnableDisableBanner = true;
			}

			Boolean isRemoveAdsPurchased  = (Boolean) mPurchasedProducts.get(IN_APP_PRODUCT_REMOVE_ADS);
			ActionUtilsWrapperJni actions = new ActionUtilsWrapperJni();

			// Takes the text after the first underscore of the SKU, for example "pkg_levels" gives
			// "levels", so the match against RemoveAds.plist names uses the lower-cased product
			// name.
			String productName = key.substring(key.indexOf('_') + 1);
			// Only a purchase of such a product removes the ads; a refund or a restore of one not
			// owned does not.
			if ((mRemoveAdsItems != null) && (mRemoveAdsItems.contains(productName) )
					&& purchasedItemStrParam.equals(PURCHASED_ITEM_YES_STR)) {
				setUserPreferences(IN_APP_PRODUCT_REMOVE_ADS, PURCHASED_ITEM_YES_STR);
				mPurchasedProducts.put(IN_APP_PRODUCT_REMOVE_ADS, true);
				setVar(actions, IN_APP_PRODUCT_REMOVE_ADS, PURCHASED_ITEM_YES_FLOAT);

				// Turns the all-products rule on in configuration, so later calls to
				// HandleAllProductsRemoveAdsFlag apply it.
				this.configurationService.set("allProductsRemoveAds", "yes");
			}

			// We set all
			if (userDataKey.contains(IN_APP_PRODUCT_FULL_VERSION) ||
				(userDataKey.compareTo(mInAppAdsOnlyProductId) == 0 && purchasedItemStrParam.compareTo(PURCHASED_ITEM_YES_STR) == 0)) {

				// Covers every store key, full version and remove-ads included; for example, a
				// full-version refund sets every product to "0".
				MapIterator it = mStoreToUserDataBidiMap.mapIterator();
				while (it.hasNext()) {
					it.next();
					String userDataKey2 = (String)it.getValue();
					setUserPreferences(userDataKey2, purchasedItemStrParam);
					mPurchasedProducts.put(userDataKey2, isInAppPurchasesShortCircuit == true ? true : (purchasedItemStrParam.compareTo(PURCHASED_ITEM_YES_STR) == 0));
					setVar(actions, userDataKey2, purchasedItemFloatParam);         
				}
			}

			else {

				Boolean isFullVersionPurchased  = (Boolean)mPurchasedProducts.get(IN_APP_PRODUCT_FULL_VERSION);

				// While the full version is owned, changes to single products are ignored, refunds
				// included.
				if (isFullVersionPurchased == null || isFullVersionPurchased == Boolean.FALSE) {


					setUserPreferences(userDataKey, purchasedItemStrParam);
					mPurchasedProducts.put(userDataKey, ((isInAppPurchasesShortCircuit == false) && (purchasedItemStrParam.compareTo(PURCHASED_ITEM_YES_STR) != 0)) ? false : true);
					setVar(actions, userDataKey, purchasedItemFloatParam);
					HandleAllProductsRemoveAdsFlag(userDataKey, purchasedItemStrParam, purchasedItemFloatParam, isRemoveAdsPurchased, actions);

					// The full-version var follows allProductsPurchased, and because setVar also
					// writes the memory flag, buying the last missing product makes the full
					// version count as owned.
					if (allProductsPurchased()) {
						setVar(actions, IN_APP_PRODUCT_FULL_VERSION, PURCHASED_ITEM_YES_FLOAT);
					} else {
						setVar(actions, IN_APP_PRODUCT_FULL_VERSION, PURCHASED_ITEM_NO_FLOAT);
					}
				}

			}

			saveUserPreferences();

			// A "1" flag sends the completion notice; any other flag sends the refund notice.
			if (purchasedItemStrParam.contains(PURCHASED_ITEM_YES_STR)) {
				actions.inAppPurchaseComplete();
			} else {
				actions.inAppPurchaseRefund();
			}

			// Hide the banner when removeAds is unknown or ended up in the state given by
			// 'purchasedItemEnableDisableBanner', unless this is a refund
			Boolean isRemoveAdsNewPurchased  = (Boolean) mPurchasedProducts.get(IN_APP_PRODUCT_REMOVE_ADS);

			// Refunds never hide the banner. In short-circuit mode the flag was forced true and
			// isRefundAction false, so the banner hides when remove-ads is true or unknown.
			if (((isRemoveAdsNewPurchased == null) || ((isRemoveAdsNewPurchased.booleanValue() == purchasedItemEnableDisableBanner) &&
				((isRemoveAdsPurchased != null) || (isRemoveAdsNewPurchased != isRemoveAdsPurchased)))) &&
				!isRefundAction) {
				bannerService.hide();
			}
		}
	}

	/**
	 * Only puts the value; callers persist a batch of writes through saveUserPreferences.
	 */
	protected void setUserPreferences(String key, String purchaseIdStr)
    {
		userDataService.put(key,purchaseIdStr);
	}

	/**
	 * Runs once per process, after init. The ads-only name is set here because updateParams and
	 * setItemsState compare against it. When shouldRestore is set, every memory flag becomes true;
	 * updateParams then recomputes native vars from stored strings, and in debug mode from these
	 * flags, since mIsDatabaseRestored is now true.
	 */
	public void start(boolean shouldRestore) {

		if (mStarted == false) {
			mStarted = true;
			restoreDatabase();

			initRemoveAdsOnlyProductName();

			mMainActivity.registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			if (shouldRestore) {
				//mark all products purchased
				MapIterator it = mStoreToUserDataBidiMap.mapIterator();
				while (it.hasNext()) {
					it.next();
					String userDataKey = (String)it.getValue();
					mPurchasedProducts.put(userDataKey, true);
				}
				saveUserPreferences();

				updateParams();
			}
		}
	}
	public void stop()
	{
		
	}
	
	/**
	 * Two passes over the store products. The first sets each native var to 0 or 1 from the stored
	 * string. Overrides: memory flags in debug mode after restore, and a game-data score of
	 * exactly 1 for ordinary products. Short-circuit, an owned ads-only product or
	 * saleModelInAppAdsOnly forces 1. The second pass spreads ownership to sub and parent
	 * products, so it must follow the first: setVarForParentProducts reads the sibling vars set
	 * there.
	 */
	public void updateParams() {

		ActionUtilsWrapperJni actions = new ActionUtilsWrapperJni();

		boolean shortCircuit = isShortCircuitPurchases();

		if (shortCircuit == false) {
			// An owned ads-only product unlocks every product, like short-circuit mode.
			String userDataStr = getUserPreferences(mInAppAdsOnlyProductId);
			if (userDataStr != null && userDataStr.compareTo(PURCHASED_ITEM_YES_STR) == 0) {
				shortCircuit = true;
			}
		}

		GameDataManagerWrapperJni gameDataManagerWrapperJni = new GameDataManagerWrapperJni();

        Iterator<Map.Entry<String, String>> purchaseItr = mStorePricesMap.entrySet().iterator();
        while (purchaseItr.hasNext()) {
            Map.Entry pair = (Map.Entry)purchaseItr.next();
			String userDataKey = (String)mStoreToUserDataBidiMap.get((String)pair.getKey());
			//check if the item is purchased
			String userDataStr = getUserPreferences(userDataKey);

			if(this.configurationService.isInAppPurchaseDebug() && mIsDatabaseRestored) {
                String sku  = (String)mStoreToUserDataBidiMap.get((String)pair.getKey());
                Boolean isProductPurchased  = (Boolean) mPurchasedProducts.get(sku);

                if (isProductPurchased != null) {

                    if (isProductPurchased) {
                        userDataStr = PURCHASED_ITEM_YES_STR;
                    } else {
                        userDataStr = PURCHASED_ITEM_NO_STR;
                    }
                }
			}

			// Check if we already have consumable entries, i.e. it has been purchased before.
			// If so mark it purchased. Otherwise we wont be able to remove ads for this product
            if (!userDataKey.equalsIgnoreCase(IN_APP_PRODUCT_FULL_VERSION) &&
                !userDataKey.equalsIgnoreCase(IN_APP_PRODUCT_REMOVE_ADS)) {

                if (gameDataManagerWrapperJni.scoreExists(userDataKey)) {
                    if (gameDataManagerWrapperJni.getScore(userDataKey) == 1) {
                        // item already purchased. Mark it as well
                        userDataStr = PURCHASED_ITEM_YES_STR;
                    }
                }
            }
			if (shortCircuit == false && saleModelInAppAdsOnly(userDataKey) == false &&
					(userDataStr == null || userDataStr.contains(PURCHASED_ITEM_NO_STR) == true)) {
				setVar(actions, userDataKey, PURCHASED_ITEM_NO_FLOAT);

			} else {
	
				setVar(actions, userDataKey, PURCHASED_ITEM_YES_FLOAT);
			}
		
		}

		purchaseItr = mStorePricesMap.entrySet().iterator();

        while (purchaseItr.hasNext()) {
            Map.Entry pair = (Map.Entry)purchaseItr.next();
			String userDataKey = (String)mStoreToUserDataBidiMap.get((String)pair.getKey());
			//check if the item is purchased
			String userDataStr = getUserPreferences(userDataKey);

			// This pass reads the stored string again, so only short-circuit mode or a stored "1"
			// spreads to sub and parent products; the debug and score overrides of the first pass
			// do not.
			if (shortCircuit == true ||
					(userDataStr != null && userDataStr.contains(PURCHASED_ITEM_YES_STR) == true)) {
				setVarForSubProducts(userDataKey, actions);
				setVarForParentProducts(userDataKey, actions);
			} 
		}
	}

	/**
	 * Depends on updateUserPurchasesCounter having already raised the count. At count 1 it stores
	 * now as the first purchase time and returns "Not available". From count 2 it measures the
	 * minutes since the stored time, buckets them by 5 and stores now; for example 17 minutes
	 * gives "15-20 MIN" and 40 or more gives "40+ MIN".
	 */
	public String updateTimeBetweenPurchases() {
		
		String time;
		
		String numOfPrevPurchasesStr = userDataService.get(NUM_OF_PURCHASES);
		if (numOfPrevPurchasesStr == null) {
			time = "Not available";
		} else {
			
			int numOfPrevPurchases = Integer.valueOf(numOfPrevPurchasesStr).intValue();
			
			long currTime = System.currentTimeMillis()/1000;
			
			if (numOfPrevPurchases == 0) {
				Log.d("InAppPurchasesServiceBase", "InAppPurchasesServiceBase::updateTimeBetweenPurchases call to updateUserPurchasesCounter before updateTimeBetweenPurchases !");
				time = "Not available";
			}
			else if (numOfPrevPurchases == 1) {
				userDataService.put(TIME_DIFF_BETWEEN_PURCHASES, String.valueOf(currTime));
				time = "Not available";
			} else {
				String prevPurchaseTimeStr = userDataService.get(TIME_DIFF_BETWEEN_PURCHASES);	
				if (prevPurchaseTimeStr == null) {
					time = "Not available";
				} else {
					long prevPurchaseTime = Long.valueOf(prevPurchaseTimeStr).longValue();
					long timeDiff = currTime - prevPurchaseTime;
					
					int minutes = (int)timeDiff / 60;
					
					userDataService.put(TIME_DIFF_BETWEEN_PURCHASES, String.valueOf(currTime));
					
					if (minutes < 40){
						int t = (minutes - minutes%5);
						time = String.valueOf(t) + "-" + String.valueOf(t+5) + " MIN";
					}
					else {
						time = "40+ MIN";
					}
				}
			}
		}	
		
		return time;
	}

	/**
	 * Raises the stored purchase count and returns it, so "2" becomes "3"; the value is only put,
	 * and a later save persists it. Neither this method nor updateTimeBetweenPurchases creates the
	 * entry, so both return "Not available" until it exists.
	 */
	public String updateUserPurchasesCounter() {
		String numberOfPurchasesRetStr;
		
		String numOfPrevPurchasesStr = userDataService.get(NUM_OF_PURCHASES);
		if (numOfPrevPurchasesStr == null) {
			numberOfPurchasesRetStr = "Not available";
		} else {
	
			int numOfPrevPurchases;	
			numOfPrevPurchases = Integer.valueOf(numOfPrevPurchasesStr).intValue();
			numOfPrevPurchases += 1;
			numberOfPurchasesRetStr = String.valueOf(numOfPrevPurchases);
			userDataService.put(NUM_OF_PURCHASES, numberOfPurchasesRetStr);
		}
		
		return numberOfPurchasesRetStr;
	}
}
