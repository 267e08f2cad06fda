/*
 * Runs the home screen. It shows a slideshow that cycles six drawable images through a two-view
 * ViewSwitcher every 3 seconds, four buttons that open other screens, and a notice check that may
 * pop up a dialog. A main-thread Handler drives the slideshow with message 1 and caches each
 * decoded bitmap by index. onResume restarts the slideshow and launches GetDataTask; onPause and
 * onStop stop it and dismiss dialogs, and onStop also recycles the cached bitmaps. GetDataTask
 * fetches the newest feed item in the background, and onPostExecute chooses which notice dialog to
 * show.
 */
package com.nordevex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.nordevex.common.CandleEvtNotice;
import com.nordevex.common.IonTimeOutInterface;
import com.nordevex.common.LogAsyncTask;
import com.nordevex.common.NoticeDialog;
import com.nordevex.common.RecycleUtils;
import com.nordevex.common.TimeOutDialog;
import com.nordevex.common.Utils;
import com.nordevex.handler.StarPhotoListFeed;
import com.nordevex.handler.StarPhotoListItem;
import com.nordevex.init.R;
import com.nordevex.parser.JSONParser;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity implements OnClickListener
{
	/**
	 * Index of the next image to show. It wraps to 0 when it reaches imgResource.size() and is
	 * reset on every resume.
	 */
	private int loopInt = 0;
	
	private Handler mHandler;
	
	/**
	 * Notice dialogs shown so far. adapterListReCycle dismisses and clears them on pause and stop.
	 */
	private List<WeakReference<Dialog>> mRecycleViewList = new ArrayList<WeakReference<Dialog>>();
	/**
	 * Runs parallel to bitmapResource. Its size tells the handler how many images are already
	 * decoded, and a size of zero marks the first message after a start or a stop.
	 */
	private List<WeakReference<Bitmap>> mRecycleBitmapList = new ArrayList<WeakReference<Bitmap>>();
	
	private ArrayList<Integer> imgResource;
	/**
	 * Decoded bitmaps, each stored at the same index as its resource id in imgResource.
	 */
	private ArrayList<Bitmap> bitmapResource;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if ( requestCode == 0 && resultCode == 0) 
		{
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// On API levels above FROYO, permitAll lifts thread-policy checks such as network access
		// on the UI thread.
		if ( Utils.getAPIVersion() > Build.VERSION_CODES.FROYO )
		{
			ThreadPolicy policy	= new ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		viewInit();
		Utils.getHeapMecmory();
		Utils.CheckDensity(MainActivity.this);

		// The field initializers below run when the handler is constructed, after setContentView,
		// so the lookups find the layout's views.
		mHandler	= new Handler()
		{
			ImageView img1 = (ImageView) findViewById(R.id.img1);
			ImageView img2 = (ImageView) findViewById(R.id.img2);
			
			ViewSwitcher switcher = (ViewSwitcher)findViewById(R.id.switcher);
			
			boolean init = false;
		
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				
				// An empty cache means nothing has been shown yet. That first image is then
				// painted onto the view already displayed, with no flip.
				if ( mRecycleBitmapList.size() == 0 ) init = true;
				
				if ( loopInt == imgResource.size() )
					loopInt	= 0;
				
				
				// The bitmap is decoded only on the first pass through each index. For example,
				// with loopInt 1 and one cached bitmap, 1 < 2, so image 1 is decoded and stored at
				// index 1. After the wrap back to 0 the size is 6, so cached bitmaps are reused.
				if ( mRecycleBitmapList.size() < loopInt+1 )
				{
					Bitmap bitmap = Utils.decodeBitmapWithResource(MainActivity.this, imgResource.get(loopInt), true);
					
					bitmapResource.add(loopInt, bitmap);
					
					mRecycleBitmapList.add(loopInt, new WeakReference<Bitmap>(bitmap));
				}
				
				// On the initial message the visible child is filled; otherwise the hidden child
				// is filled, so showNext reveals the new image.
				if(switcher.getDisplayedChild() == 1)
				{
					if ( init )
						img2.setImageBitmap(bitmapResource.get(loopInt));
					else 
						img1.setImageBitmap(bitmapResource.get(loopInt));
				}
				else
				{
					if ( init )
						img1.setImageBitmap(bitmapResource.get(loopInt));
					else 
						img2.setImageBitmap(bitmapResource.get(loopInt));
				}
				
				if ( init ) init = false;
				else switcher.showNext();

				
				loopInt++;
				
				removeMessages(1);
				// Clearing any queued message 1 before re-posting keeps a single 3-second loop
				// running, even if onResume posted another message.
				sendEmptyMessageDelayed(msg.what, 3000);
			}
		};
	}
	
	private void viewInit()
	{
		ImageView btn_camera = (ImageView) findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(this);
		
		ImageView btn_movie	= (ImageView) findViewById(R.id.btn_movie);
		btn_movie.setOnClickListener(this);
		
		ImageView btn_board	= (ImageView) findViewById(R.id.btn_board);
		btn_board.setOnClickListener(this);

		ImageView btn_board2	= (ImageView) findViewById(R.id.btn_board2);
		btn_board2.setOnClickListener(this);
		
		imgResource = new ArrayList<Integer>();
		
		imgResource.add(R.drawable.bg_main_kimsuhyun);
		imgResource.add(R.drawable.bg_main_leeminho);
		imgResource.add(R.drawable.bg_main_nickun);
		imgResource.add(R.drawable.bg_main_ray);
		imgResource.add(R.drawable.bg_main_parkheajin);
		imgResource.add(R.drawable.bg_main_hwangchiyul);
		
		bitmapResource = new ArrayList<Bitmap>(imgResource.size());
	}
	
	/**
	 * Fetches the newest feed item behind a blocking dialog. It returns a map with the item and
	 * its poster only when a notice should be shown, and null in every other case.
	 */
	private class GetDataTask extends AsyncTask<String, Void, HashMap<String, Object>>
	{
		boolean isBreak = false;
		/**
		 * When the dialog's timeout fires, the task is cancelled. onCancelled then runs instead of
		 * onPostExecute.
		 */
		TimeOutDialog dialog = new TimeOutDialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar, 
				new IonTimeOutInterface() {
					@Override
					public void onTimeOut() {
						cancel(true);
					}
				});
		NoticeDialog nView = new NoticeDialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		
		@Override
		protected HashMap<String, Object> doInBackground(String... params) 
		{
			StarPhotoListFeed noticeListFeed = new StarPhotoListFeed();
			HashMap<String, Object> noticeMap = new HashMap<String, Object>();
			try
			{
				String url2 = String.format("http://photo-service.example/china/ldf20130506/list04.asp?orderBy=%s&top=%s&regId=%s&page=%d&flag=%s", "desc", "1", "", 1, "Y");
				noticeListFeed.addItems(JSONParser.getStarPhotoListFeed(url2).getAllItems());
				
				 if ( isCancelled() )
					 noticeMap = null;
				 else if ( noticeListFeed.getItemCount() > 0 )
				 {
					 // The first item alone decides the outcome. A notice is shown only when its
					 // flag is "Y" and its regId differs from the stored "noticeIdx", which
					 // defaults to 0.
					 final String flag = noticeListFeed.getItem(0).getFlag();
					 SharedPreferences mPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
						
					 int saveNoticeIdx = mPreferences.getInt("noticeIdx", 0);
					 int noticeIdx = noticeListFeed.getItem(0).getRegId();
					 
					 if ( flag.equals("Y") )
					 {
						 if ( saveNoticeIdx != noticeIdx )
						 {
							 String posterUrl = noticeListFeed.getItem(0).getPosterUrl();
							 Bitmap bitmap = null;
							 
							 // A missing or empty poster URL still produces a map, with a null
							 // bitmap.
							 if ( posterUrl != null && posterUrl.length() > 0 )
							 {
								 URL url = new URL(posterUrl);
								 bitmap = Utils.getRemoteImage(url, MainActivity.this);
							 }
							 noticeMap.put("bitmap", bitmap);
							 noticeMap.put("item", noticeListFeed.getItem(0));
						 }
						 else
						 {
							 noticeMap = null;
						 }
					 }
					 else
					 {
						 noticeMap = null;
					 }
				 }
				 else
				 {
					 noticeMap = null;
				 }
			}
			catch (Exception e)
			{
				// After an error, isBreak makes onPostExecute skip both the first-run log and the
				// dialog.
				isBreak = true;
				e.printStackTrace();
			}
			return noticeMap;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if ( !dialog.isShowing() )
				dialog.show();
		}
		
		@Override
		protected void onCancelled()
		{
			if ( dialog.isShowing() )
				dialog.dismiss();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> result)
		{
			if ( dialog.isShowing() )
				dialog.dismiss();
			
			if ( !isCancelled() )
			{
				if ( !isBreak )
				{
					SharedPreferences mPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
					boolean downChk = mPreferences.getBoolean("downChk", false);
					// The "downChk" preference makes this logging call run on the first successful
					// check only, because the flag is committed as true right after.
					if ( downChk == false )
					{
						final Editor editor = mPreferences.edit();
						LogAsyncTask logTask = new LogAsyncTask();
						logTask.execute(getApplicationContext(), 2, "1");
						editor.putBoolean("downChk", true);
						editor.commit();
					}
					
					if ( result != null )
					{
						// A link URL containing "/app35/index.php" selects CandleEvtNotice; any
						// other link uses NoticeDialog with the downloaded bitmap. Either dialog
						// is registered so it gets dismissed on pause or stop.
						if ( ((StarPhotoListItem)result.get("item")).getLinkUrl().contains("/app35/index.php") )
						{
							CandleEvtNotice cView = new CandleEvtNotice(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
							
							if ( !cView.isShowing() )
							{
								cView.chkNotice(getApplicationContext(), (StarPhotoListItem)result.get("item"));
								mRecycleViewList.add(new WeakReference<Dialog>(cView));
							}
						}
						else
						{
							if ( !nView.isShowing() )
							{
								nView.chkNotice((StarPhotoListItem)result.get("item"), getApplicationContext(), (Bitmap)result.get("bitmap"));
								mRecycleViewList.add(new WeakReference<Dialog>(nView));
							}
						}
						super.onPostExecute(result);
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		// Only message 1 is removed here; the handler reference is then dropped along with the
		// other lists.
		mHandler.removeMessages(1);
		
		mHandler = null;
		imgResource = null;
		
		mRecycleViewList = null;
		mRecycleBitmapList = null;
		
		RecycleUtils.recursuveRecycle(getWindow().getDecorView());
		System.gc();
		
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_camera:
			// Every button first stops the slideshow, then opens its screen with a slide-left
			// transition.
			mHandler.removeMessages(1);
			
			Intent intent	= new Intent(MainActivity.this, StarPhotoListActivity.class);
			startActivity(intent);
			
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.btn_movie:
			mHandler.removeMessages(1);
			
			Intent intentMovie	= new Intent(MainActivity.this, StarContentListActivity.class);
			startActivity(intentMovie);
			
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.btn_board:
			mHandler.removeMessages(1);
			
			Intent intentBoard	= new Intent(MainActivity.this, EventNewsListActivity.class);
			startActivity(intentBoard);
			
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.btn_board2:
			mHandler.removeMessages(1);
			
			Intent intentLotte	= new Intent(MainActivity.this, LotteInfoViewActivity.class);
			startActivity(intentLotte);
			
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onResume() 
	{
		// Each resume starts a fresh notice check and logging call, then restarts the slideshow
		// from image 0 with no delay.
		GetDataTask task	= new GetDataTask();
		task.execute(new String[]{ "notice" });
		
		LogAsyncTask logTask = new LogAsyncTask();
		logTask.execute(getApplicationContext(), 1, "1");
		
		loopInt = 0;
		
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 0);
		
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			// On SDKs below FROYO, back calls restartPackage. On later SDKs it moves the task
			// back, finishes and kills this process, then starts a thread that loops over running
			// processes calling restartPackage for this package. Back is never passed on to the
			// default handling.
			int sdver = Integer.parseInt(Build.VERSION.SDK);
			if( sdver < Build.VERSION_CODES.FROYO )
			{ 
			    ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
			    am.restartPackage(getPackageName());
			}
			else
			{
			    moveTaskToBack(true); 
			    finish();
			    android.os.Process.killProcess(android.os.Process.myPid());
			    new Thread(new Runnable() { 
			        public void run() 
			        {
			            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
			            String name = getApplicationInfo().processName;
			            while(true)
			            {
			                List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			                for (ActivityManager.RunningAppProcessInfo i : list) 
			                {
			                    if( i.processName.equals(name) )
			                    {
			                        am.restartPackage(getPackageName());
			                        break;
			                    }
			                }
			            }
			        }
			    }, "Process Killer").start();
			}
			
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() 
	{
		mHandler.removeMessages(1);
		
		// Stop dismisses dialogs and also frees every decoded bitmap, so the next resume decodes
		// the images again.
		adapterListReCycle();
		bitmapListReCycle();
		
		super.onStop();
	}
	
	@Override
	protected void onPause() 
	{
		mHandler.removeMessages(1);
		adapterListReCycle();
		
		super.onPause();
	}
	
	//--------------------------------------------------------------------------------
	//
	//	메모리 재활용처리 부분
	//
	//--------------------------------------------------------------------------------
	private void adapterListReCycle() 
	{
		// Dialogs already collected return null from get and are skipped before the list is
		// cleared.
		for (WeakReference<Dialog> ref : mRecycleViewList)
		{
			Dialog dlg = ref.get();
			if (dlg != null) 
			{
				if (dlg.isShowing())
					dlg.dismiss();
			}
		}
		mRecycleViewList.clear();
	}
	
	private void bitmapListReCycle() 
	{
		// Each cached bitmap is recycled. Both caches and both switcher images are then cleared,
		// so no view keeps drawing a recycled bitmap.
		for (WeakReference<Bitmap> ref : mRecycleBitmapList)
		{
			Bitmap bitmap = ref.get();
			bitmap.recycle();
		}
		mRecycleBitmapList.clear();
		
		bitmapResource.clear();
		
		ImageView img1 = (ImageView) findViewById(R.id.img1);
		img1.setImageDrawable(null);
		
		ImageView img2 = (ImageView) findViewById(R.id.img2);
		img2.setImageDrawable(null);
	}
}
