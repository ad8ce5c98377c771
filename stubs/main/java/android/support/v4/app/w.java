package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the support library's notification builder, under the obfuscated name the app
 * calls it by: title, text, tap intent, icon and sound, handed on to Notification.Builder.
 */
public class w {
	private final Notification.Builder builder;

	public w(Context context) {
		builder = new Notification.Builder(context);
	}

	public w a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	public w b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	public w a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	public w a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	public w a(Uri sound) {
		builder.setSound(sound);
		return this;
	}

	public Notification a() {
		return builder.build();
	}
}
