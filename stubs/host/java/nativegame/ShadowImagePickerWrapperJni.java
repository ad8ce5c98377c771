package nativegame;

import com.privotec.mobile.services.imagepicker.ImagePickerWrapperJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The native game's side of ImagePickerWrapperJni (see NativeGame); pixels are recorded by count.
 */
@Implements(ImagePickerWrapperJni.class)
public class ShadowImagePickerWrapperJni {

	@Implementation
	protected void notifySuccessfulPick(int[] pixels, int width, int height, float scale, float translateX,
			float translateY, float rotation, boolean frontCamera) {
		NativeGame.record("notifySuccessfulPick", pixels, width, height, scale, translateX, translateY, rotation,
				frontCamera);
	}

	@Implementation
	protected void notifyPickingCancelled() {
		NativeGame.record("notifyPickingCancelled");
	}
}
