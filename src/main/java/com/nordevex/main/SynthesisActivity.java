/*
 * Runs a portrait camera screen that lays a movable star image and a frame overlay over the live
 * preview, takes a still, and saves the composite. On resume an ImageArrayAsync task reads star
 * and frame lists from the local database through getData, and fills two thumbnail strips. Tapping
 * a thumbnail loads the full image into starView or frameView. Shutter buttons start a
 * TakeAndSaveAsync task. It either takes a picture, which its PictureCallback decodes, rotates and
 * crops into captureImageView, or saves the drawing cache of captureLayout through saveImg. The
 * isCapture flag, shared by the click handler, back handling and onActivityResult, marks whether a
 * still is on screen. A saved file goes to WXEntryActivity directly or through the Aviary editor,
 * whose result returns with request code 100.
 */
package com.nordevex.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory.Tools;
import com.nordevex.common.Constants;
import com.nordevex.common.IonTimeOutInterface;
import com.nordevex.common.RecycleUtils;
import com.nordevex.common.SingleMediaScanner;
import com.nordevex.common.StarImagesDBAdapter;
import com.nordevex.common.SubMenuAni;
import com.nordevex.common.TimeOutDialog;
import com.nordevex.common.Utils;
import com.nordevex.handler.StarPhotoDownItem;
import com.nordevex.init.R;
import com.nordevex.init.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the touch listener for starView only and as the click listener for every button and
 * thumbnail strip wired up in onCreate.
 */
public class SynthesisActivity extends SubMenuAni implements OnTouchListener, OnClickListener {

	/**
	 * matrix is the transform shown on starView. savedMatrix is a snapshot taken when a gesture
	 * starts, so each move is recomputed from the snapshot instead of piling up on top of the last
	 * move.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	// 터치모드
	private int NONE = 0;
	private int DRAG = 1;
	private int ZOOM = 2;
	/**
	 * Gesture state set by onTouch: DRAG after the first finger goes down, ZOOM after a second
	 * finger lands more than 10 pixels away, and NONE when any finger lifts.
	 */
	private int mode = NONE;

	// 터치 좌표
	private PointF start = new PointF();
	/**
	 * Pivot for pinch scaling: the midpoint of the two fingers at the moment ZOOM starts.
	 */
	private PointF mid = new PointF();
	/**
	 * Finger spacing when ZOOM starts. A later spacing of 150 against an oldDist of 100 gives a
	 * scale of 1.5 around mid.
	 */
	private float oldDist = 1f;

	private ImageView captureImageView = null;
	private FrameLayout captureLayout = null;
	private ImageView frameView = null;
	private RelativeLayout frameLayout = null;
	/**
	 * Layout params of frameLayout, captured in onWindowFocusChanged. setFrameAnimation writes
	 * bottomMargin into this object, so it stays null until the window first gains focus.
	 */
	private RelativeLayout.LayoutParams params;
	private CameraPreview cameraPreview;
	private ImageView starView = null;
	private RelativeLayout frontBackLayout;
	private ImageView cameraBtn = null;
	private ImageView frontBackBtn;
	/**
	 * True while a taken still is on screen and the camera button shows the save icon. Only
	 * TakeAndSaveAsync.onPostExecute sets it true, for a Take with effect "N".
	 */
	private boolean isCapture = false;

	/**
	 * Connected after each save. Its client then scans the .png files in the app folder and
	 * disconnects itself after the last callback.
	 */
	private MediaScannerConnection msc;

	private File mGalleryFolder;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Filename suffixes from Utils.getRatio. The keys "thum" and "frame" are appended to stored
	 * file names to pick the thumbnail or the full frame image.
	 */
	private HashMap<String, String> hashRatio = new HashMap<String, String>();
	private String saveDir;
	/**
	 * 0 selects the unmirrored, left-anchored crop in the picture callback. Any other value
	 * mirrors the image horizontally and crops from the right.
	 */
	private int cameraDirection;
	/**
	 * Weak references to the thumbnail ImageViews, recycled one by one in onDestroy.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		// Request code 100 is the editor launched by startFeather.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// The returned data URI is stored as a string in "filePath" and then read back, so
			// WXEntryActivity receives the stored string.
			editor = mPreferences.edit();
			editor.putString("filePath", String.valueOf(data.getData()));
			editor.commit();
	
			Intent intentSns = new Intent(getApplicationContext(), WXEntryActivity.class);
			intentSns.putExtra("filePath", mPreferences.getString("filePath", ""));
			startActivity(intentSns);
			// Result 0 marks a finished share flow. The back and home paths finish with result 1
			// instead.
			this.setResult(0);
			finish();
		} else if (requestCode == 100 && resultCode == RESULT_CANCELED) {
			//On Last Image back
			if (!isCapture) {
				// Restores the idle camera UI: hides the still, shows the facing button, and puts
				// back the shutter icon.
				captureImageView.setVisibility(View.GONE);
				frontBackBtn.setVisibility(View.VISIBLE);
				isCapture = false;
				cameraBtn.setImageResource(R.drawable.btn_cameraselect);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("SdCardPath")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.synthesisactivity);

		// getNextFileName checks this folder. startFeather shows an error dialog when it is null
		// or missing.
		mGalleryFolder = Utils.createFolders();

		isCapture = false;
		saveDir = Utils.getSaveDirPath();

		mPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);

		// GuideIdx becomes 1 once the guide popup is tapped, which keeps it hidden on later
		// launches.
		int saveGuideIdx = mPreferences.getInt("GuideIdx", 0);
		
		hashRatio = Utils.getRatio(getApplicationContext());

		captureLayout = (FrameLayout) findViewById(R.id.frmBox);
		cameraPreview = (CameraPreview) findViewById(R.id.camera_preview);

		captureImageView = (ImageView) findViewById(R.id.img_camera);
		ImageView guideView = (ImageView) findViewById(R.id.guidepop);
		guideView.setOnClickListener(this);
		if(saveGuideIdx == 1){
			guideView.setVisibility(View.GONE);
		}

		ImageView btn_home = (ImageView) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		RelativeLayout btn_back_box = (RelativeLayout) findViewById(R.id.btn_back_box);
		btn_back_box.setOnClickListener(this);

		cameraBtn = (ImageView) findViewById(R.id.btn_camera);
		cameraBtn.setOnClickListener(this);
		cameraBtn.setClickable(true);
		RelativeLayout btn_camera_left = (RelativeLayout) findViewById(R.id.btn_camera_left);
		btn_camera_left.setOnClickListener(this);
		ImageView btn_camera_left_btn = (ImageView) findViewById(R.id.btn_camera_left_btn);
		btn_camera_left_btn.setOnClickListener(this);
		ImageView btn_frame = (ImageView) findViewById(R.id.btn_frame);
		btn_frame.setOnClickListener(this);
		frontBackLayout = (RelativeLayout) findViewById(R.id.camera_frae);

		// saveImg writes into this folder, and the scanner client lists it. mkdir creates only the
		// last path level, so saveDir must already exist.
		String appDirPath = saveDir + File.separator + "LotteStar";
		File appDirectory = new File(appDirPath);
		if (!appDirectory.exists()) {
			appDirectory.mkdir();
		}

		starView = (ImageView) findViewById(R.id.img_thum);
		// MATRIX scale type is needed so the matrices set by onTouch and the thumbnail click take
		// effect.
		starView.setScaleType(ScaleType.MATRIX);
		starView.setOnTouchListener(this);

		frameView = (ImageView) findViewById(R.id.img_frame);
		frontBackBtn = (ImageView) findViewById(R.id.btn_front_back);
		frontBackBtn.setOnClickListener(this);
		
		RelativeLayout btnCameraFacing = (RelativeLayout) findViewById(R.id.BtnCameraFacing);
		// On a device with one camera the facing toggle is hidden but keeps its space and its
		// listener.
		if (Camera.getNumberOfCameras() < 2) {
			btnCameraFacing.setVisibility(View.INVISIBLE);
		}
		btnCameraFacing.setOnClickListener(this);

		RelativeLayout btn_camera_right = (RelativeLayout) findViewById(R.id.btn_camera_right);
		btn_camera_right.setOnClickListener(this);
		ImageView btn_camera_right_btn = (ImageView) findViewById(R.id.btn_camera_right_btn);
		btn_camera_right_btn.setOnClickListener(this);

		// Created here but not connected. saveImg connects it after writing a file.
		msc = new MediaScannerConnection(this, new StarMediaScannerConnectionClient());

		captureImageView.setVisibility(View.GONE);
		frontBackBtn.setVisibility(View.VISIBLE);
		// Opens the camera and starts on facing 0, matching cameraDirection = 0 below.
		cameraPreview.init(Utils.getCameraInstance());
		cameraPreview.setVisibility(View.VISIBLE);
		cameraPreview.changeCameraFacing(0);
		isCapture = false;
		cameraBtn.setImageResource(R.drawable.btn_cameraselect);
		this.cameraDirection = 0;

		super.onCreate(savedInstanceState);
	}

	/*********************************
	 * Horizon Thumbnail Images
	 ********************************/

	private void setTopThum(final ArrayList<StarPhotoDownItem> imglist) {
		ImageView img;
		RelativeLayout infl;
		// Builds the star strip only when it has no children yet, so repeated onResume loads do
		// not duplicate thumbnails. Each thumbnail path is saveDir/.StarPhoto/<starName>/<fname>
		// plus the "thum" suffix.
		LinearLayout box_horibox = (LinearLayout) findViewById(R.id.box_horibox);
		if (box_horibox.getChildCount() == 0) {

			if (imglist != null) {
				for (int i = 0; i < imglist.size(); i++) {
					infl = (RelativeLayout) View.inflate(this, R.layout.row_list, null);
					img = (ImageView) infl.findViewById(R.id.img_top_thum);
					Bitmap bitmap = Utils.decodeBitmapWithPath(getApplicationContext(), saveDir + File.separator + ".StarPhoto" + File.separator + imglist.get(i).getStarName() + File.separator + imglist.get(i).getFname() + hashRatio.get("thum"), true);
					img.setImageBitmap(bitmap);
					// The list index is stored as the tag and parsed back in the click handler to
					// find the item.
					img.setTag(i);
					mRecycleList.add(new WeakReference<View>(img));
					img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int idx = Integer.parseInt(String.valueOf(v.getTag()));
							starView.setVisibility(View.VISIBLE);
							
							// The full star image uses the fixed suffix "_url01.png", not a
							// hashRatio entry.
							Bitmap src = Utils.decodeBitmapWithPath(getApplicationContext(), saveDir + File.separator + ".StarPhoto" + File.separator + imglist.get(idx).getStarName() + File.separator + imglist.get(idx).getFname() + "_url01.png", true);
							
							int sheight = src.getHeight();
							int theight = starView.getHeight();
							
							// Scales the source so its height fills starView. For example, an
							// 800-pixel-high source in a 400-pixel view gives 0.5. Any earlier
							// drag or zoom in matrix is replaced, and onTouch continues from this
							// matrix.
							float sy = (float) theight / sheight;
							matrix.setScale(sy, sy);
							starView.setImageMatrix(matrix);
							starView.setImageBitmap(src);
						}
					});
					box_horibox.addView(infl);
				}
			}
		}
	}

	/*********************************
	 * Bottom Thumbnail Images
	 ********************************/

	private void setBottomThum(final ArrayList<StarPhotoDownItem> framelist) {
		ImageView bottomImage;
		RelativeLayout infl;
		// Mirrors setTopThum for frames. A click loads the full image with the "frame" suffix into
		// frameView, which has no custom matrix.
		LinearLayout box_framebox = (LinearLayout) findViewById(R.id.box_framebox);
		if (box_framebox.getChildCount() == 0) {
			if (framelist != null) {
				for (int i = 0; i < framelist.size(); i++) {
					infl = (RelativeLayout) View.inflate(this, R.layout.row_list_frame, null);
					bottomImage = (ImageView) infl.findViewById(R.id.img_bottom_thum);
					
					Bitmap bitmap = Utils.decodeBitmapWithPath(getApplicationContext(), saveDir + File.separator + ".StarPhoto" + File.separator + framelist.get(i).getStarName() + File.separator + framelist.get(i).getFname() + hashRatio.get("thum"), true);
					bottomImage.setImageBitmap(bitmap);
					bottomImage.setTag(i);
					mRecycleList.add(new WeakReference<View>(bottomImage));
					bottomImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int idx = Integer.parseInt(String.valueOf(v.getTag()));
							frameView.setVisibility(View.VISIBLE);
							
							Bitmap bitmap = Utils.decodeBitmapWithPath(getApplicationContext(), saveDir + File.separator + ".StarPhoto" + File.separator + framelist.get(idx).getStarName() + File.separator + framelist.get(idx).getFname() + hashRatio.get("frame"), true);
							frameView.setImageBitmap(bitmap);
						}
					});
					box_framebox.addView(infl);
				}
			}
		}
	}

	private HashMap<String, ArrayList<StarPhotoDownItem>> getData() {

		// Called on ImageArrayAsync's background thread. If anything throws, the exception is
		// caught here and the map comes back without one or both keys, so the strip builders
		// receive null and skip that strip.
		HashMap<String, ArrayList<StarPhotoDownItem>> map = new HashMap<String, ArrayList<StarPhotoDownItem>>();

		try {
			StarImagesDBAdapter mDbhelper = new StarImagesDBAdapter(getApplicationContext());
			mDbhelper.open();

			// Both queries are filtered by the name stored under "sendName". A missing value
			// becomes the empty string.
			ArrayList<StarPhotoDownItem> imglist = mDbhelper.getStarImages(mPreferences.getString("sendName", ""));
			ArrayList<StarPhotoDownItem> framelist = mDbhelper.getFrameImages(mPreferences.getString("sendName", ""));

			editor = mPreferences.edit();
			// Stores the highest registration ids for the star and the frames back into
			// preferences.
			editor.putInt("regId", mDbhelper.getMaxRegId(mPreferences.getString("sendName", "")));
			editor.putInt("regIdFrame", mDbhelper.getMaxRegIdFrame());
			editor.putString("sendName", mPreferences.getString("sendName", ""));
			editor.commit();

			mDbhelper.close();

			map.put("img", imglist);
			map.put("frame", framelist);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void setFrameAnimation(boolean ani) {

		// ani is true when frontBackLayout is visible. With ani false the panel slides up by the
		// strip height, shows frontBackLayout at the start, and ends with bottomMargin =
		// bottomHeight. With ani true it slides down, ends with bottomMargin = bottomHeight -
		// moveHeight, and hides frontBackLayout. For example, a 200-pixel bottom bar and a
		// 120-pixel strip give margins of 200 and 80.
		LinearLayout framesLayout = (LinearLayout) findViewById(R.id.linear_frame);
		// Heights are read at click time and are zero if the views are not yet laid out.
		int moveHeight = framesLayout.getHeight();
		RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
		int bottomHeight = bottom.getHeight();

		if (!ani) {

			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -moveHeight);
			animation.setDuration(300);
			// Fill-after holds the translated position until onAnimationEnd clears the animation
			// and applies the matching margin, so the panel does not jump back.
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			frameLayout.startAnimation(animation);

			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					frameLayout.setFocusable(true);
					if (frontBackLayout.getVisibility() == View.INVISIBLE) {
						frontBackLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					frameLayout.clearAnimation();
					params.leftMargin = params.leftMargin + 0;
					params.topMargin = params.topMargin + 0;
					params.rightMargin = params.rightMargin + 0;
					// params must already be set by onWindowFocusChanged.
					params.bottomMargin = bottomHeight;
					frameLayout.setLayoutParams(params);
				}
			});

		} else {

			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, moveHeight);
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			frameLayout.startAnimation(animation);

			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					frameLayout.setFocusable(true);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					frameLayout.clearAnimation();
					params.leftMargin = params.leftMargin + 0;
					params.topMargin = params.topMargin + 0;
					params.rightMargin = params.rightMargin + 0;
					params.bottomMargin = bottomHeight - moveHeight;
					frameLayout.setLayoutParams(params);
					if (frontBackLayout.getVisibility() == View.VISIBLE) {
						frontBackLayout.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	// 거리를 잼
	private float spacing(MotionEvent event) {
		// Needs two pointers, since index 1 exists only with a second finger down. Fingers at
		// (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 두손가락 중앙점 구함
	private void midPoint(PointF point, MotionEvent event) {
		// Writes into the given PointF instead of allocating one. Fingers at (0,0) and (30,40)
		// give (15,20).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// =====================================================
	// Override Methods
	// =====================================================

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The first point where view heights are known. The panel starts with bottomMargin =
		// bottomHeight - frameBoxHeight, and this reset repeats on every focus gain, for example
		// after a dialog closes.
		if (hasFocus) {
			frameLayout = (RelativeLayout) findViewById(R.id.frame_ani_box);
			RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
			int bottomHeight = bottom.getHeight();
			LinearLayout framesLayout = (LinearLayout) findViewById(R.id.linear_frame);
			int frameBoxHeight = framesLayout.getHeight();
			params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
			params.bottomMargin = bottomHeight - frameBoxHeight;
			frameLayout.setLayoutParams(params);

		}
	}

	@Override
	protected void onRestart() {
		// Brings the preview back with facing 0. onResume then copies the preview's currentFacing
		// into cameraDirection.
		cameraPreview.setVisibility(View.VISIBLE);
		cameraPreview.changeCameraFacing(0);
		super.onRestart();
	}

	@Override
	protected void onResume() {

		LinearLayout box_horibox = (LinearLayout) findViewById(R.id.box_horibox);
		int starCnt = box_horibox.getChildCount();
		LinearLayout box_framebox = (LinearLayout) findViewById(R.id.box_framebox);
		int frameCnt = box_framebox.getChildCount();

		// Starts a load when either strip is empty. A strip that already has children is skipped
		// by its builder.
		if (starCnt == 0 || frameCnt == 0) {
			ImageArrayAsync imgTask = new ImageArrayAsync();
			imgTask.execute("cameraRun");
		}

		// Keeps the crop and mirror choice in the picture callback in step with the facing the
		// preview actually uses.
		this.cameraDirection = cameraPreview.currentFacing;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (isCapture) {
			captureImageView.setVisibility(View.GONE);
			frontBackBtn.setVisibility(View.VISIBLE);
			cameraPreview.setVisibility(View.VISIBLE);
			cameraPreview.changeCameraFacing(0);
			isCapture = false;
			cameraBtn.setImageResource(R.drawable.btn_cameraselect);
			// Back from a captured picture returns to the live preview and keeps the screen.
			return;
		} else {
			// With no still on screen, Back finishes with result 1 and the slide-out transition.
			this.setResult(1);
			finish();
		}

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

		super.onBackPressed();
	}

	private void adapterListReCycle() {
		// get() returns null for any view that has already been collected.
		for (WeakReference<View> v : mRecycleList) {
			RecycleUtils.recursuveRecycle(v.get());
		}
	}

	@Override
	protected void onDestroy() {
		// Thumbnails are recycled first, the scanner is disconnected, and fields are cleared
		// before the whole view tree is recycled.
		adapterListReCycle();

		if (msc.isConnected()) {
			msc.disconnect();
		}
		captureLayout = null;
		cameraPreview = null;
		msc = null;
		matrix = null;
		savedMatrix = null;
		start = null;
		mid = null;
		starView = null;
		captureImageView = null;
		frameView = null;
		cameraBtn = null;
		frontBackBtn = null;

		mPreferences = null;
		editor = null;
		hashRatio = null;
		frontBackLayout=null;
		
		RecycleUtils.recursuveRecycle(this.getWindow().getDecorView());
		System.gc();
		mRecycleList = null;
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking strips the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Snapshot at first touch. DRAG moves apply the total offset since start to this
			// snapshot.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// After a second finger lifts, mode stays NONE. The remaining finger does not drag
			// until a new ACTION_DOWN.
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// At 10 pixels or less the gesture stays in DRAG, and moves keep following pointer 0.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The ratio compares current and starting spacing, so pinching from 100 to 50
					// pixels halves the size around mid.
					float scale = (newDist / oldDist);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		// Applied on every event, including UP, so starView shows the latest matrix.
		starView.setImageMatrix(matrix);
		// Consuming the event keeps the MOVE and POINTER events of this gesture coming.
		return true;
	}

	// =====================================================
	// Listeners
	// =====================================================

	@SuppressLint("SdCardPath")
	public void onClick(View v) {

		TakeAndSaveAsync task;

		switch (v.getId()) {
		// Take picture without Edit
		case R.id.btn_camera:
			// Blocks double taps. It is re-enabled in TakeAndSaveAsync.onPostExecute after a
			// successful Take.
			cameraBtn.setClickable(false);
			if (isCapture) {
				task = new TakeAndSaveAsync();
				// The two arguments arrive as params[0] (action) and params[1] (effect flag).
				task.execute("Save", "N");
			} else {
				frontBackBtn.setVisibility(View.GONE);
				task = new TakeAndSaveAsync();
				task.execute("Take", "N");
			}
			break;

		// Take picture with Edit
		case R.id.btn_camera_left:
		case R.id.btn_camera_left_btn:
			if (!isCapture) {
				frontBackBtn.setVisibility(View.GONE);
				task = new TakeAndSaveAsync();
				// A Take with effect "Y" calls saveImg(true) straight from onPostExecute, so this
				// button goes from the shutter to the editor without a save step.
				task.execute("Take", "Y");
			} else {
				task = new TakeAndSaveAsync();
				task.execute("Save", "Y");
			}
			break;

		case R.id.btn_camera_right:
		case R.id.btn_camera_right_btn:
			// Removes the star and frame overlays. A fresh matrix drops the old drag and zoom for
			// the next star.
			starView.setImageBitmap(null);
			starView.setImageMatrix(null);
			starView.setVisibility(View.GONE);
			matrix = new Matrix();
			frameView.setImageBitmap(null);
			break;

		case R.id.btn_frame:
			// frontBackLayout visibility serves as the panel-state flag, and setFrameAnimation
			// toggles it.
			boolean isAni = frontBackLayout.getVisibility() == View.VISIBLE;
			setFrameAnimation(isAni);
			break;
		case R.id.BtnCameraFacing:
		case R.id.btn_front_back:
			// Argument 1 switches facing. The returned facing is kept for the crop and mirror
			// choice.
			this.cameraDirection = cameraPreview.changeCameraFacing(1);
			frontBackBtn.setVisibility(View.VISIBLE);
			break;

		case R.id.btn_back_box:
		case R.id.btn_home:

			// Restart mode 0 reopens the camera through init when a still is shown. Mode 2, set by
			// saveImg, only shows the preview again, and with no still it opens
			// StarPhotoListActivity instead of returning a result.
			switch (Constants.getRestart()) {
			case 0:
				if (isCapture) {
					captureImageView.setVisibility(View.GONE);
					frontBackBtn.setVisibility(View.VISIBLE);
					cameraPreview.init(Utils.getCameraInstance());
					cameraPreview.setVisibility(View.VISIBLE);
					cameraPreview.changeCameraFacing(0);
					isCapture = false;
					cameraBtn.setImageResource(R.drawable.btn_cameraselect);
					this.cameraDirection = 0;
					// Bottom btn backkey run
				} else {
					this.setResult(1);
					finish();
				}
				break;
			case 1:
				this.setResult(1);
				finish();
				break;
			case 2:
				if (isCapture) {
					captureImageView.setVisibility(View.GONE);
					frontBackBtn.setVisibility(View.VISIBLE);
					cameraPreview.setVisibility(View.VISIBLE);
					cameraPreview.changeCameraFacing(0);
					this.cameraDirection = 0;
					isCapture = false;
					cameraBtn.setImageResource(R.drawable.btn_cameraselect);
					// Bottom btn backkey run
				} else {

					Intent intentSns = new Intent(getApplicationContext(), StarPhotoListActivity.class);
					startActivity(intentSns);
					finish();
				}
				break;
			default:
				this.finish();
			}
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.guidepop:
			// Hides the guide and saves GuideIdx so it stays hidden.
			v.setVisibility(View.GONE);
			editor = mPreferences.edit();
			editor.putInt("GuideIdx", 1);
			editor.commit();
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	private void saveImg(boolean effect) {
		// The file name is the current time in milliseconds plus ".png".
		String current = String.valueOf(System.currentTimeMillis());
		String fileName = current + ".png";
		String filePath = saveDir + File.separator + "LotteStar" + File.separator + fileName;

		try {

			captureLayout.buildDrawingCache();
			// Captures whatever captureLayout currently draws into a bitmap, written as JPEG at
			// quality 100.
			Bitmap captureBitmap = captureLayout.getDrawingCache();

			FileOutputStream fos = new FileOutputStream(saveDir + File.separator + "LotteStar" + File.separator + fileName);
			captureBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			captureLayout.destroyDrawingCache();
			captureBitmap.recycle();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// On a write failure the method returns before scanning, saving preferences, or
			// leaving the screen.
			return;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}

		if (msc.isConnected()) {
			msc.disconnect();
		}
		// Reconnecting triggers onMediaScannerConnected, which rescans every .png in the app
		// folder.
		msc.connect();

		// Newer API levels scan just this file with SingleMediaScanner. Older ones broadcast
		// media-mounted for the external storage root.
		if (Utils.getAPIVersion() > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			new SingleMediaScanner(this, filePath);
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}

		editor = mPreferences.edit();
		editor.putString("filePath", filePath);
		editor.commit();

		// effect true opens the editor on the file path, and its result comes back in
		// onActivityResult. Otherwise the file goes straight to WXEntryActivity.
		if (effect) {
			startFeather(Uri.parse(filePath), fileName);
		} else {

			Intent intentSns = new Intent(getApplicationContext(), WXEntryActivity.class);
			intentSns.putExtra("filePath", filePath);
			startActivity(intentSns);
			this.setResult(0);
			finish();
		}
		// Sets the restart mode that the back and home click cases read.
		Constants.setRestart(2);
	}

	/**
	 * imageCount is set on connect, and loopImg counts scan callbacks starting at 1. With 3 files,
	 * the third callback finds loopImg == 3 and disconnects.
	 */
	private class StarMediaScannerConnectionClient implements MediaScannerConnectionClient {

		int imageCount = 0;
		int loopImg = 1;

		@Override
		public void onScanCompleted(String path, Uri uri) {
			if (imageCount == loopImg) {
				msc.disconnect();
			}
			loopImg++;
		}

		@Override
		public void onMediaScannerConnected() {
			String appFolderDir = saveDir + File.separator + "LotteStar";
			File file = new File(appFolderDir);

			File[] fileNames = file.listFiles(new FilenameFilter() {

				public boolean accept(File dir, String filename) {
					return filename.endsWith(".png");
				}
			});

			// listFiles returns null if the folder is missing. Nothing is scanned then, and no
			// callback disconnects.
			if (fileNames != null) {
				imageCount = fileNames.length;

				for (int i = 0; i < fileNames.length; i++) {
					msc.scanFile(fileNames[i].getAbsolutePath(), null);
				}
			}
		}
	}

	private File getNextFileName(String fname) {
		// Returns a File handle inside the gallery folder without creating the file.
		if (mGalleryFolder != null && mGalleryFolder.exists())
			return new File(mGalleryFolder, fname);
		return null;
	}

	private void startFeather(Uri uri, String fname) {
		// Dialog id 1 is shown when external storage is unavailable.
		if (!Utils.isExternalStorageAvilable()) {
			showDialog(1);
		} else {
			File file = this.getNextFileName(fname);
			if (file != null) {
				file.getAbsolutePath();
				// Limits the editor to these six tools. The editor receives uri, and the gallery
				// file only gates the launch.
				Tools[] mTools = new Tools[] { Tools.EFFECTS, Tools.LIGHTING, Tools.COLOR, Tools.FOCUS, Tools.SHARPNESS, Tools.WHITEN };
				Intent imageEditorIntent = new AviaryIntent.Builder(this).setData(uri).withToolList(mTools).build();
				startActivityForResult(imageEditorIntent, 100);
			} else {
				new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title).setMessage("Failed to create a new File").show();
			}
		}
	}

	/********************************
	 * BottomFrame Loading Background
	 ******************************/
	class ImageArrayAsync extends AsyncTask<String, String, HashMap<String, ArrayList<StarPhotoDownItem>>> {

		boolean isBreak = false;

		/**
		 * When the timeout fires, the task is cancelled. onCancelled then dismisses the dialog,
		 * and no thumbnails are built.
		 */
		TimeOutDialog dialog = new TimeOutDialog(SynthesisActivity.this, android.R.style.Theme_Translucent_NoTitleBar, new IonTimeOutInterface() {
			public void onTimeOut() {
				cancel(true);
			}
		});

		@Override
		protected void onPreExecute() {
			if (!dialog.isShowing()) {
				dialog.show();
			}

			// Below Ice Cream Sandwich, the camera is reopened before loading.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cameraPreview.init(Utils.getCameraInstance());
				cameraPreview.changeCameraFacing(0);
			}
			super.onPreExecute();
		}

		@SuppressLint("SdCardPath")
		@Override
		protected HashMap<String, ArrayList<StarPhotoDownItem>> doInBackground(String... aurl) {
			HashMap<String, ArrayList<StarPhotoDownItem>> map = null;
			try {
				map = getData();
			} catch (Exception e) {
				isBreak = true;
				e.printStackTrace();
			}

			return map;
		}

		@Override
		protected void onCancelled() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(HashMap<String, ArrayList<StarPhotoDownItem>> result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Results are dropped when the task was cancelled or the load failed.
			if (!isCancelled() && !isBreak) {
				if (result != null) {
					setTopThum(result.get("img"));
					setBottomThum(result.get("frame"));
				}
			}
		}

	}

	/*****************************************
	 * Take And Save Photo Background Process
	 ***************************************/
	class TakeAndSaveAsync extends AsyncTask<String, Void, String[]> {

		/**
		 * The timeout cancels the task, which skips every action in onPostExecute.
		 */
		TimeOutDialog dialog = new TimeOutDialog(SynthesisActivity.this, android.R.style.Theme_Translucent_NoTitleBar, new IonTimeOutInterface() {
			public void onTimeOut() {
				cancel(true);
			}
		});

		/**
		 * doInBackground polls isbreak. The picture callback sets it once the still is handled, or
		 * after an error.
		 */
		boolean isbreak; // break indicator
		boolean isError = false; // for async error ind

		/**
		 * Decodes the JPEG at a reduced sample size, rotates it 90 degrees, and crops it to
		 * captureLayout's aspect. Facing values other than 0 are mirrored.
		 */
		PictureCallback saveCallBack = new PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				Matrix m;

				try {

					int width = Utils.getDisplayWidth(getApplicationContext());
					Utils.getDisplayHeight(getApplicationContext());
					float ratio = cameraPreview.aspectRatio();

					int reqWidth = width;
					// The requested height follows the preview's aspect ratio. A width of 1080
					// with a ratio of 1.333 gives 1439.
					int reqHeight = (int) (width * ratio);

					/* Get Size of Picture view */
					BitmapFactory.Options chkopt = new BitmapFactory.Options();
					chkopt.inJustDecodeBounds = true;

					// A bounds-only pass reads the picture size without allocating pixels.
					BitmapFactory.decodeByteArray(data, 0, data.length, chkopt);

					int sampleSize = Utils.calculateInSampleSize(chkopt, reqHeight, reqWidth);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = sampleSize;
					Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);

					m = new Matrix();
					int inverse = (cameraDirection == 0) ? 1 : -1;
					float cropRatio = (float) captureLayout.getHeight() / (float) captureLayout.getWidth();
					// A 1440x1080 layout gives a cropRatio of 1.333. A bitmap 1224 pixels high
					// then gives a cropWidth of 1632.
					int cropWidth = (int) (bmp.getHeight() * cropRatio);

					// Facing 0 crops from the left edge. Otherwise the crop starts at the width
					// difference, so a 2048-pixel-wide bitmap with a 1632 crop starts at 416.
					int i = (cameraDirection == 0) ? 0 : Math.abs(bmp.getWidth() - cropWidth);

					float sx = (float) captureLayout.getHeight() / (float) cropWidth;
					// sx maps cropWidth onto the layout height and sy maps the bitmap height onto
					// the display width, because the 90-degree rotation swaps the axes. A negative
					// inverse mirrors the image.
					float sy = (float) width / (float) bmp.getHeight();
					m.setScale(inverse * sx, sy);

					m.postRotate(90);
					// If cropWidth is larger than the bitmap width, createBitmap throws. The catch
					// then marks the error and sets isbreak, so the waiting loop still ends.
					Bitmap resultBitmap = Bitmap.createBitmap(bmp, i, 0, cropWidth, bmp.getHeight(), m, true);

					captureImageView.setImageBitmap(resultBitmap);

				} catch (Exception e) {
					isError = true;
					isbreak = true;
					e.printStackTrace();
				}

				// Runs after an error as well, so the preview is hidden and the loop is released
				// either way.
				captureImageView.setVisibility(View.VISIBLE);
				cameraPreview.setVisibility(View.GONE);
				isbreak = true;

			}
		};

		@Override
		protected void onPreExecute() {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			// Cleared so the loop waits for this capture rather than an earlier one.
			isbreak = false;
			super.onPreExecute();
		}

		@SuppressLint("SdCardPath")
		@Override
		protected String[] doInBackground(String... params) {

			// "Take" starts at 0: it calls capture once, then sleeps in 1-second steps until the
			// callback sets isbreak or inc reaches 10. Any other action starts at 1 and leaves on
			// the first pass without sleeping.
			int inc = (params[0] != "Take") ? 1 : 0;

			while (!isbreak && inc != 10) {

				try {
					if (inc == 0) {
						cameraPreview.capture(saveCallBack);
					}

					if (inc == 1 && params[0] != "Take") {
						break;
					}

					Thread.sleep(1000);
					inc = inc + 1;
				} catch (Exception e) {
					isError = true;
					break;
				}
			}
			// Returns the arguments unchanged, so onPostExecute knows the action and the effect
			// flag.
			return params;
		}

		@Override
		protected void onCancelled() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String[] params) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// On timeout or error nothing happens here, and cameraBtn stays unclickable.
			if (!isCancelled()) {
				if (!isError) {
					String type = params[0];
					String effect = params[1];

					// A Take with "N" keeps the still on screen and switches the button to save,
					// so a second press runs Save.
					if (type == "Take") {
						if (effect == "N") {
							cameraBtn.setImageResource(R.drawable.btn_camera_save);
							isCapture = true;
						}
						cameraBtn.setClickable(true);

						Runtime.getRuntime().runFinalization();
						System.gc();
						Runtime.getRuntime().gc();

						if (effect == "Y") {
							saveImg(true);
						}
					}

					// A Save picks the editor path for "Y" and the direct share path for "N".
					if (type == "Save") {
						if (effect == "Y") {
							saveImg(true);
						}

						if (effect == "N") {
							saveImg(false);
						}
					}

				}
			}
		}
	}

}
