/*
 * Classifies the device's default time zone as US or not by matching its ID against a list of zone
 * names, and reports that zone to analytics under one of two events. The constructor fills the
 * shared static list, so every check runs on an instance that has already added the names. Both
 * isUS and writeAnalitics read the default zone at call time, so a zone change between calls is
 * picked up.
 */
package com.privotec.mobile.services;

import com.privotec.mobile.services.di.DI;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CopaHelper {

	/**
	 * Shared by all instances and filled by each constructor call; matching is exact string
	 * equality on the zone ID, so an unlisted alias such as US/Pacific counts as non-US.
	 */
	static List <String> UsTimeZoneList = new ArrayList<String>();
	
	public CopaHelper(){
		// Names are grouped as Eastern, Central, Mountain and Pacific zones, then Alaska and
		// Hawaii.
		UsTimeZoneList.add("America/New_York");
		UsTimeZoneList.add("America/Detroit");
		UsTimeZoneList.add("America/Kentucky/Louisville");
		UsTimeZoneList.add("America/Kentucky/Monticello");
		UsTimeZoneList.add("America/Indiana/Indianapolis");
		UsTimeZoneList.add("America/Indiana/Vincennes");
		UsTimeZoneList.add("America/Indiana/Winamac");
		UsTimeZoneList.add("America/Indiana/Marengo");
		UsTimeZoneList.add("America/Indiana/Petersburg");
		UsTimeZoneList.add("America/Indiana/Vevay");
		
		UsTimeZoneList.add("America/Chicago");
		UsTimeZoneList.add("America/Indiana/Tell_City");
		UsTimeZoneList.add("America/Indiana/Knox");
		UsTimeZoneList.add("America/Menominee");
		UsTimeZoneList.add("America/North_Dakota/Center");
		UsTimeZoneList.add("America/North_Dakota/New_Salem");
		UsTimeZoneList.add("America/North_Dakota/Beulah");
		
		UsTimeZoneList.add("America/Denver");
		UsTimeZoneList.add("America/Boise");
		UsTimeZoneList.add("America/Shiprock");
		UsTimeZoneList.add("America/Phoenix");
		
		UsTimeZoneList.add("America/Los_Angeles");
		
		UsTimeZoneList.add("America/Anchorage");
		UsTimeZoneList.add("America/Juneau");
		UsTimeZoneList.add("America/Sitka");
		UsTimeZoneList.add("America/Yakutat");
		UsTimeZoneList.add("America/Nome");
		UsTimeZoneList.add("America/Adak");
		UsTimeZoneList.add("America/Metlakatla");
		UsTimeZoneList.add("Pacific/Honolulu");
	}
	
	
	/**
	 * True only when the current default zone ID is exactly one of the listed names, e.g.
	 * America/Chicago gives true and Europe/London false.
	 */
	public boolean isUS() {
		TimeZone timeZone = TimeZone.getDefault();
		if (UsTimeZoneList.contains(timeZone.getID()))
			return true;
		return false;	
	}
	
	public void writeAnalitics() {
		TimeZone timeZone = TimeZone.getDefault();
		AnalyticsService analytics = DI.getRootInjector().getInstance(AnalyticsService.class);
		// Skips logging entirely when the injector yields no analytics service.
		if (analytics == null)
			return;
		// Both branches send the zone ID as the parameter; only the event name separates US from
		// other zones.
		if (UsTimeZoneList.contains(timeZone.getID()))
			analytics.logEventWithParam(AnalyticsService.FLURRY_EVENT_TIMEZONE_US, AnalyticsService.FLURRY_PARAM_ZONE, timeZone.getID(), false);
		else
			analytics.logEventWithParam(AnalyticsService.FLURRY_EVENT_TIMEZONE, AnalyticsService.FLURRY_PARAM_ZONE, timeZone.getID(), false);
	}

}
