package nativegame;

import com.privotec.mobile.services.S3ServiceWrapperJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of S3ServiceWrapperJni (see NativeGame).
 */
@Implements(S3ServiceWrapperJni.class)
public class ShadowS3ServiceWrapperJni {

	@Implementation
	protected void notifyWrapper(String event, String resource) {
		NativeGame.record("notifyWrapper", event, resource);
	}
}
