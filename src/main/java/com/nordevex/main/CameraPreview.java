/*
 * A SurfaceView that owns one Camera and runs its preview, rotated 90 degrees for portrait. init
 * takes a camera the caller opened and treats it as the back camera. changeCameraFacing opens a
 * camera by facing and reports the facing now in use. aspectRatio and capture work on whichever
 * camera is open. Surface callbacks restart the preview, and destroying the surface releases the
 * camera, so the preview stays off until init or changeCameraFacing opens one again.
 */
package com.nordevex.main;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 카메라 미리보기 뷰.
 * changeCameraFacing(0) 은 후면 카메라로 되돌리고, changeCameraFacing(1) 은 전면/후면을 번갈아 바꾼다.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	/** 현재 사용중인 카메라 방향 (0 후면, 1 전면) */
	public int currentFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHolder = getHolder();
		mHolder.addCallback(this);
	}

	/** Camera.open() 은 후면 카메라를 연다. null 이면 지금 카메라를 그대로 둔다. */
	public void init(Camera camera) {
		if (camera != null) {
			release();
			mCamera = camera;
			currentFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
			startPreview();
		}
	}

	public int changeCameraFacing(int mode) {
		// Example: with mode 1, facing 0 becomes 1 and facing 1 becomes 0; mode 0 always asks for
		// 0.
		int facing = (mode == 0) ? Camera.CameraInfo.CAMERA_FACING_BACK : 1 - currentFacing;
		// The camera is reopened only when none is open or the facing differs. If no camera has
		// the wanted facing, the old one is kept. If open fails, the old one is already released,
		// mCamera stays null and currentFacing is unchanged.
		if (mCamera == null || facing != currentFacing) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
				Camera.getCameraInfo(id, info);
				if (info.facing == facing) {
					release();
					try {
						mCamera = Camera.open(id);
						currentFacing = facing;
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		startPreview();
		return currentFacing;
	}

	/** 찍힐 사진의 긴 변 / 짧은 변 */
	public float aspectRatio() {
		if (mCamera == null) {
			return 4f / 3f;
		}
		Camera.Size size = mCamera.getParameters().getPictureSize();
		// Works for either orientation of the size; for example, 3264x2448 gives 3264 / 2448 =
		// 1.333.
		return (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
	}

	public void capture(PictureCallback callback) {
		if (mCamera != null) {
			mCamera.takePicture(null, null, callback);
		}
	}

	private void startPreview() {
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.setDisplayOrientation(90);
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void release() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}
}
