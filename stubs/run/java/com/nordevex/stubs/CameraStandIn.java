package com.nordevex.stubs;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Device stand-in for the phone's camera (registered in robolectric.properties): a back camera
 * (id 0) and a front camera (id 1), and a shutter that hands the JPEG callback a real picture
 * (stubs/data/camera.jpg) on the main thread, as a camera's event thread would.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

	@RealObject
	private Camera camera;

	@Implementation
	protected static int getNumberOfCameras() {
		return 2;
	}

	@Implementation
	protected static void getCameraInfo(int id, Camera.CameraInfo info) {
		info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		info.orientation = 90;
	}

	@Override
	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					if (shutter != null) {
						shutter.onShutter();
					}
					jpeg.onPictureTaken(Files.readAllBytes(Paths.get("stubs/data/camera.jpg")), camera);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
