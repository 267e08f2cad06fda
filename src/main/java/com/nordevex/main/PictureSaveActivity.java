/*
 * Shows a list of star photo items in a looping ViewPager, lets a double tap download an item's
 * full image into a pinch-zoomable ImageView, and saves the current image as wallpaper. The pager
 * adapter triples the list, so swiping past either end jumps back into the middle copy; currentPos
 * holds the absolute page index and position holds the offset into the list. ImageViewAsync does
 * the network work off the main thread. For a double tap it fills popImg. For a save it writes a
 * temporary PNG, then either hands it to another app via ACTION_ATTACH_DATA or sets the wallpaper
 * directly, and onActivityResult deletes that file afterwards.
 */
package com.nordevex.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nordevex.common.ImageLoader;
import com.nordevex.common.IonTimeOutInterface;
import com.nordevex.common.RecycleUtils;
import com.nordevex.common.SubMenuAni;
import com.nordevex.common.TimeOutDialog;
import com.nordevex.common.Utils;
import com.nordevex.handler.StarPhotoListItem;
import com.nordevex.init.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 별사진 저장화면
 */
public class PictureSaveActivity extends SubMenuAni implements View.OnClickListener,View.OnTouchListener { 
	/**
	 * Photo items read from the intent extras in getData; stays null when the intent has no
	 * extras.
	 */
	private ArrayList<StarPhotoListItem> imglist;  
	/**
	 * Full-size image view, drawn through matrix and shown in place of the pager after a double
	 * tap.
	 */
	private ImageView popImg;   
	 
	/**
	 * Path of the temporary PNG; it is written by the save task and deleted in onActivityResult.
	 */
	private String filePath;      
	/**
	 * Offset into imglist of the shown photo; first read from the intent, then updated in
	 * onPageSelected.
	 */
	private int position;     
	private BkPagerAdapter mAdapter;     
	/**
	 * Number of photos, set in onResume; every page index is reduced modulo this value to pick an
	 * item.
	 */
	private int COUNT;
	/** 뷰페이저 선언 */
	private ViewPager mPager;
	/** 이미지로더 선언 */
	public ImageLoader imageLoader;
	/** 매트릭스 **/
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix taken when a gesture starts; each move rebuilds matrix from it, so
	 * offsets and scales are measured from the gesture start and do not pile up event by event.
	 */
	private Matrix savedMatrix = new Matrix();
	/** 터치이벤트 */
	private int NONE = 0;
	private int DRAG = 1;
	private int ZOOM = 2;
	private int mode = NONE;
	/**
	 * First-finger position at ACTION_DOWN, the origin for drag offsets.
	 */
	private PointF start = new PointF();
	/**
	 * Midpoint of the two fingers, used as the pivot for zooming.
	 */
	private PointF mid = new PointF();
	/**
	 * Finger distance when the second finger went down, the denominator of the zoom ratio.
	 */
	private float oldDist = 1f;
	
	/**
	 * Receives touches from both popImg and every pager page; only its double-tap callback acts.
	 */
	private GestureDetector mDoubleTapGesture;
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	/**
	 * GestureDetector needs an OnGestureListener; every method here returns false, so only
	 * mDoubleTapListener has an effect.
	 */
	private GestureDetector.OnGestureListener mNullListener = new GestureDetector.OnGestureListener() { 
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}
	};
	/**
	 * Absolute page index in the tripled range, mapped to an item with currentPos % COUNT.
	 */
	private int currentPos = 0;   
	private GestureDetector.OnDoubleTapListener mDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		} 

		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		// The task starts on every double tap, whichever way the view toggles, and the visibility
		// swap below runs at once without waiting for the download.
		public boolean onDoubleTap(MotionEvent e) {
			try {     
				ImageViewAsync dataTask = new ImageViewAsync();   
				dataTask.execute("doubleTap");     
			} catch (Exception ex){
			ex.printStackTrace();
			} 
			 
			// Each double tap swaps between the full image and the pager. When hiding popImg, its
			// bitmap is recycled and let go before the view is hidden.
			if (popImg.getVisibility() == View.VISIBLE) {
				Drawable d = popImg.getDrawable();  
				if (d instanceof BitmapDrawable) {
					Bitmap b = ((BitmapDrawable)d).getBitmap();
					b.recycle();
					// The view must not keep the recycled bitmap for when it shows again.
					popImg.setImageDrawable(null);
				}
				popImg.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);
			} else {
				popImg.setVisibility(View.VISIBLE);
				mPager.setVisibility(View.INVISIBLE);
			}
			return true;
		}
	};  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Code 2 is the request code passed to startActivityForResult for the wallpaper chooser.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
			sucessSaveAlert();  
			}
		} 
		 
		// The temporary file is deleted whatever the result code, because it is only needed while
		// the chooser runs.
		try {       
			if (filePath != null && filePath.length() > 0) {  
				File file = new File(filePath);
				if (file.exists()) { 
					file.delete();
				}
			} 
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.picturesaveactivity);
  
		// Must run before the pager is used, since the adapter's getCount reads imglist.
		getData();    
		
		mAdapter = new BkPagerAdapter(getApplicationContext());  
		 
		ImageView btn_home = (ImageView)this.findViewById(R.id.btn_home); 
			btn_home.setOnClickListener(this);  
		ImageView btn_backsave = (ImageView)this.findViewById(R.id.btn_backsave);
		btn_backsave.setOnClickListener(this); 

		mDoubleTapGesture  = new GestureDetector(getApplicationContext(),mNullListener);
		mDoubleTapGesture.setOnDoubleTapListener(mDoubleTapListener);

		popImg = (ImageView)findViewById(R.id.popImg);
		popImg.setScaleType(ImageView.ScaleType.MATRIX); 
		popImg.setOnTouchListener(this);

		imageLoader=new ImageLoader(this);   

		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {   

		if (imglist != null) {
			COUNT = imglist.size();  
		}

		// Example: with 5 photos and position 2, the pager opens on page 7 of pages 0 to 14.
		mPager = (ViewPager)this.findViewById(R.id.pager); 
		mPager.setAdapter(mAdapter);    
		// Keeping COUNT pages alive on each side keeps neighbours attached, so loadImageViewWithId
		// can find them by id.
		mPager.setOffscreenPageLimit(COUNT);
		mPager.setCurrentItem(COUNT + position);     
		currentPos = COUNT + position; 
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			public void onPageScrollStateChanged(int state) {
			} 
			// Example with COUNT 5: swiping left from 5 to 4 jumps to 9 without animation and sets
			// position 4; swiping right from 9 to 10 jumps to 5 and sets position 0.
			public void onPageSelected(int index) { 
				if (index < COUNT) {
					// first set
					mPager.setCurrentItem(COUNT + index, false);
					currentPos = COUNT + index; 
					position = COUNT - 1;
				} else if (index >= (COUNT * 2)) {
					// third set
					mPager.setCurrentItem(index - COUNT, false);
					currentPos = index - COUNT; 
					position = 0;
				} else {
					// middle set
					currentPos = index;  
					position = index - COUNT;
				}
			}
		}); 
		super.onResume(); 
	} 

	/**
	 * 데이터를 전달 받는다. 
	 */
	@SuppressWarnings("unchecked") 
	private void getData() {    
		Bundle startingIntent = getIntent().getExtras();
		if (startingIntent != null) {  
			try { 
				// Expects a parcelable list under "imglist"; a failure is only printed and leaves
				// imglist unset.
				imglist = startingIntent.getParcelableArrayList("imglist");    
				position = startingIntent.getInt("position"); 
			} catch (Exception e) {
				e.printStackTrace();
			}   
		}
	} 
	/**
	 * 디바이스에 이미지를 저장한다.
	 */
	private void saveBackImg() {
		// Asks for confirmation; only the positive button starts the save task.
		AlertDialog d = new AlertDialog.Builder(this)
		.setMessage(getString(R.string.txt_backimg_ok))
		.setPositiveButton(getString(R.string.txt_yes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){   
				try {           
					ImageViewAsync dataTask = new ImageViewAsync();   
					dataTask.execute("saveBack");    
				} catch (Exception e){
					e.printStackTrace();
				} 
			} 
		}).setNegativeButton(getString(R.string.txt_no),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
			}
		}).create();
		d.show(); 
	}
	/**
	 * 타이틀영역 클릭 이벤트 
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_home : //Home 
			// Home and back both finish with result code 1.
			setResult(1);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.btn_backsave:  
			saveBackImg();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		setResult(1);
		finish(); 
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
		super.onBackPressed();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) { 
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Euclidean distance between the first two pointers, so it needs at least two; for (0,0) and
	 * (30,40) it returns 50.
	 */
	private float spacing (MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Writes the average of the first two pointers into the given point rather than returning a
	 * new one.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x/2, y/2);
	}
	/**
	 * 생성된 페이지뷰를 리사이클 한다.
	 */
	private void adapterListReCycle() { 
		// Walks every page view the adapter has inflated, including pages already removed from the
		// pager.
		for ( WeakReference<View> ref: mRecycleList)
            RecycleUtils.recursuveRecycle(ref.get());
	}
	@Override
	protected void onDestroy() {   
		super.onDestroy(); 
		// mRecycleList is cleared to null at the end of this block, so the cleanup runs only once.
		if (mRecycleList!=null) {
			adapterListReCycle(); 
			
			imglist=null;
			if (imageLoader!=null) {
				imageLoader.clearCache();
			}   
			imageLoader = null;
			mRecycleList = null;
			// After the page views, the whole window view tree is recycled.
			RecycleUtils.recursuveRecycle(getWindow().getDecorView());
			
			Runtime.getRuntime().runFinalization();
			System.gc();
			Runtime.getRuntime().gc();
		}
	} 
	/**
	 * 이미지 터치 처리
	 */
	public boolean onTouch(View v, MotionEvent event) {
     // The detector sees every event first, so a double tap is caught even while dragging or
     // zooming.
     if(mDoubleTapGesture != null) {
        mDoubleTapGesture.onTouchEvent(event);  
     }    
     
     // Masking drops the pointer index bits so that POINTER_DOWN and POINTER_UP match for any
     // finger.
     switch (event.getAction() & MotionEvent.ACTION_MASK) {
     case MotionEvent.ACTION_DOWN:	//첫번째 손가락 터치
    	 savedMatrix.set(matrix);
    	 start.set(event.getX(), event.getY());
    	 mode = DRAG;
    	 break;
     case MotionEvent.ACTION_POINTER_DOWN:	//두번째 손가락 터치
       oldDist = spacing(event);
       // Distances of 10 or less are ignored, which keeps the later division newDist / oldDist
       // away from a tiny denominator.
       if(oldDist > 10f) {
    	   savedMatrix.set(matrix);
           midPoint(mid, event);
           mode = ZOOM;
       }
       break;
     case MotionEvent.ACTION_UP: 	//첫번째 손가락을 떼었을경우
     case MotionEvent.ACTION_POINTER_UP: //두번째 손가락을 떼었을경우
        mode = NONE;
        break;
     case MotionEvent.ACTION_MOVE:
        if(mode == DRAG) { //moving
           matrix.set(savedMatrix);
           // Example: a touch down at (100,200) that moves to (130,180) translates the saved
           // matrix by (30,-20).
           matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
        }
        else if(mode == ZOOM) { //pincing
           float newDist = spacing(event);
           if(newDist > 10f) {
              matrix.set(savedMatrix);
              // Example: fingers starting 100 apart and now 150 apart scale by 1.5 around mid.
              float scale = newDist / oldDist;
              matrix.postScale(scale, scale, mid.x, mid.y);
           }
        }
        break;
     }
     // The matrix is applied after every event, not only after moves.
     popImg.setImageMatrix(matrix);  

     // Returning true keeps the view receiving the rest of the gesture's events.
     return true;
		
	}    

	/* 
	 * SD카드가 없을 때 저장된 이미지를 바로 배경화면으로 설정한다.
	 */ 
	private boolean noSdCardSaveBackImg(String filePath) {
		boolean isSet;
		try {
			// Decodes the saved file and sets it as wallpaper at once; any exception makes the
			// method return false.
			WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
			wm.setBitmap(Utils.decodeBitmapWithPath(getApplicationContext(),filePath, false)); 
			isSet =true;
		}catch (Exception e) {
			isSet=false;
			e.printStackTrace(); 
		}    
		return isSet;
	}
	private void sucessSaveAlert() { 
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.txt_backimg_complete));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { 
            }
        }); 
        builder.show(); 
	}

	/**
	 * 원본 이미지 다운로드 및 배경화면 저장을 비동기로 처리한다.
	 *
	 */
	class ImageViewAsync extends AsyncTask<String, String,Object>{	
		int result=0;
		/**
		 * Set on the background thread when a download or save fails, and read in onPostExecute to
		 * skip handling the result.
		 */
		boolean isBreak = false;
		/**
		 * When the dialog times out, cancel(true) cancels the task and tries to interrupt its
		 * work.
		 */
		TimeOutDialog dialog = new TimeOutDialog(PictureSaveActivity.this, android.R.style.Theme_Translucent_NoTitleBar, new IonTimeOutInterface() {
			public void onTimeOut() {
				cancel(true);
			}
		}); 
		protected void onPreExecute() {
			super.onPreExecute(); 
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} 
		@SuppressLint("SdCardPath") 
		@Override
		protected Object doInBackground(String... aurl) { 
			Bitmap tempBitmap = null;   
			// The argument picks the mode; any value other than "doubleTap" runs the save path.
			if (aurl[0].equals("doubleTap")) {  
				try { 
					// Example: page 7 with 5 photos loads item 2.
					String uri = imglist.get(currentPos%COUNT).getUrl01();
					URL url = new URL(uri);
					tempBitmap = Utils.getRemoteImage(url,
							PictureSaveActivity.this);
					// A failed download gives null, which must not reach the wallpaper branch.
					if (tempBitmap == null) {
						isBreak = true;
					}
				} catch (Exception e) {
					isBreak = true;
					e.printStackTrace();
				}
				
			} else {
				try { 
					String saveDir = Utils.getSaveDirPath();
					String url01 = imglist.get(currentPos%COUNT).getUrl01();
					URL url = new URL(url01);
					Bitmap bitmap = Utils.getRemoteImage(url,
							PictureSaveActivity.this);
					// A failed download must not hand an empty file to the wallpaper chooser.
					if (bitmap == null) {
						isBreak = true;
					}
					String Name = "temp_wallpaper";
					// Assigned on the background thread; read later on the main thread in
					// onPostExecute and onActivityResult.
					filePath = saveDir + File.separator + Name
							+ ".png"; 
					Utils.SaveBitmapToFileCache(bitmap, saveDir +
							File.separator + Name + ".png"); 
				} catch (Exception e) { 
					isBreak = true;
					e.printStackTrace();
				}
			} 
            // Only the doubleTap path returns a bitmap; the save path returns null, which is how
            // onPostExecute tells the two modes apart.
            return tempBitmap;
		}
		protected void onCancelled() {
			super.onCancelled();  
		} 
		@Override 
		protected void onPostExecute(Object data) { 
			if (dialog.isShowing()) {
				dialog.dismiss();
			}  
			// The result is handled only if the task was neither cancelled nor marked failed.
			if (!this.isCancelled() && !isBreak) { 	
				if (data instanceof Bitmap) {
					Bitmap src = (Bitmap)data;
					int sheight = src.getHeight();
					int theight = popImg.getHeight();  

					// Example: a 400-pixel-high bitmap in an 800-pixel-high view gives sy 2, so
					// both axes are scaled by 3.
					float sy = ((float)theight/sheight);
					matrix.setScale(sy+1f, 1f+sy);  
					
					popImg.setImageMatrix(matrix);

					popImg.setImageBitmap(src); 
				} else {
					// With external storage the file goes to another app through ATTACH_DATA under
					// request code 2; without it the wallpaper is set directly, and the success
					// alert shows only if that worked.
					if (Utils.isExternalStorageAvilable()) {
						File saveFile = new File(filePath);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(Uri.fromFile(saveFile), "image/*");
						startActivityForResult(intent, 2); 
					} else {
						if (noSdCardSaveBackImg(filePath)) {
							sucessSaveAlert(); 
						}
					}
				}
			} 
		}
	}
	
	/**
	 * Pages n, n + COUNT and n + 2*COUNT all show item n % COUNT. Pages are inflated empty, and
	 * their images are loaded lazily in startUpdate and finishUpdate.
	 */
	private class BkPagerAdapter extends PagerAdapter {
		

		/**
		 * 생성자
		 * @param context 현재문맥
		 */
		public BkPagerAdapter(Context context) {
			super();
		}

		/**
		 * 아이템 갯수 
		 */
		public int getCount() {
			// Three copies of the list, so 5 photos give 15 pages.
			return imglist.size() * 3;
		}

		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page be recreated whenever the data set changes.
			return POSITION_NONE;
		} 
		
		public Object instantiateItem(ViewGroup pager, final int itemPosition) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.row_viewpager, null);   
			ImageView tv = (ImageView)v.findViewById(R.id.bg_backcontent);    

			try { 
				// The page index becomes the view id, which is how loadImageViewWithId finds the
				// page again.
				v.setId(itemPosition);   
				  if(tv.getVisibility() == View.INVISIBLE) {   
					tv.setVisibility(View.VISIBLE);
				}   
				/** 리스너 */
				View.OnTouchListener mTouch = new View.OnTouchListener() {   
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(mDoubleTapGesture != null) {
							// Page touches go to the shared detector, so a double tap on a page
							// opens the full image.
							mDoubleTapGesture.onTouchEvent(event);
						}  
						return true;
					}
				};
				tv.setOnTouchListener(mTouch);

				// Held weakly so this list does not keep removed pages alive; it exists for the
				// recycle pass in onDestroy.
				mRecycleList.add(new WeakReference<View>(v));
				pager.addView(v, 0); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view); 
		}

		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		@Override
		public void finishUpdate(ViewGroup container) { 
			// After an update the neighbours of the current page are loaded.
			loadImageViewWithId(container, currentPos - 1);     
			loadImageViewWithId(container, currentPos + 1);      
		} 
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {     
			// Before an update the current page is loaded first.
			loadImageViewWithId(container, currentPos);
		}         
		  
		private void loadImageViewWithId(ViewGroup container, int viewid) {
			try {      
			ImageView tv = null; 
			ProgressBar progressbar_default = null;
			// Finds the page by its index id; if that page is not attached, tv stays null and
			// nothing is loaded.
			RelativeLayout rightView = (RelativeLayout)container.findViewById(viewid);  
			Drawable dw = null; 
			if (rightView != null) { 
				// Relies on the row layout order: progress bar at child 0, image at child 1.
				tv = (ImageView)rightView.getChildAt(1);
				progressbar_default = (ProgressBar)rightView.getChildAt(0);
				dw = tv.getDrawable();
			}     
			  
			// Loads only when the image view has no drawable yet, so a page that is already filled
			// is not requested again.
			if (dw == null ) {
				
				// Example: page id 11 with COUNT 5 loads item 1.
				int pos = viewid % COUNT; 
				  
				String uri = imglist.get(pos).getUrl01();
				if (tv!=null) { 
					tv.setTag(uri);
					imageLoader.DisplayImage(uri, PictureSaveActivity.this, tv, false,progressbar_default,true);		
				}  
			}  
			
			}catch (Exception e ){
				e.printStackTrace();
			}
		} 
	}  
	
}
