package nativegame;

import com.privotec.mobile.services.LocalNotificationCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of LocalNotificationCallback (see NativeGame).
 */
@Implements(LocalNotificationCallback.class)
public class ShadowLocalNotificationCallback {

	@Implementation
	protected void notificationTapped(String id, String message, String extraParams, int tapSource) {
		NativeGame.record("notificationTapped", id, message, extraParams, tapSource);
	}
}
