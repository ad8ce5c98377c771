package nativegame;

import com.privotec.mobile.services.YouTubeDelegateWrapperJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of YouTubeDelegateWrapperJni (see NativeGame).
 */
@Implements(YouTubeDelegateWrapperJni.class)
public class ShadowYouTubeDelegateWrapperJni {

	@Implementation
	protected void thumbnailDownloaded(String notificationId, String videoId, String path) {
		NativeGame.record("thumbnailDownloaded", notificationId, videoId, path);
	}

	@Implementation
	protected void thumbnailDownloadFailed(String notificationId, String videoId) {
		NativeGame.record("thumbnailDownloadFailed", notificationId, videoId);
	}
}
