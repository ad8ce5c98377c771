/*
 * Forwards the SDK's thumbnail callbacks to native methods. Each call is prefixed with the
 * notification id given at construction, so every answer carries the id of the request it belongs
 * to.
 */
package com.privotec.mobile.services;

import com.privotec.publishingsdk.services.YouTubeDelegate;

/**
 * Tells the native game what became of a YouTube thumbnail, under the game's notification id.
 */
public class YouTubeDelegateWrapperJni implements YouTubeDelegate {

	/**
	 * Fixed for the life of this object; one instance serves one notification id.
	 */
	private final String mNotificationId;

	public YouTubeDelegateWrapperJni(String notificationId) {
		mNotificationId = notificationId;
	}

	@Override
	public void onThumbnailDownloaded(String videoId, String path) {
		thumbnailDownloaded(mNotificationId, videoId, path);
	}

	@Override
	public void onThumbnailDownloadFailed(String videoId) {
		thumbnailDownloadFailed(mNotificationId, videoId);
	}

	public native void thumbnailDownloaded(String notificationId, String videoId, String path);
	public native void thumbnailDownloadFailed(String notificationId, String videoId);
}
