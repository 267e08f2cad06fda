/*
 * Shows a portrait intro screen with no title bar, downloads new frame images in the background,
 * records them in a local database and preferences, then opens MainActivity after a delay. The
 * first onResume starts DownloadFileAsync. Its doInBackground calls downloadItems to fetch a JSON
 * photo list and downloads each URL with Utils.downloadStarImage. Only when every download
 * succeeds and the task is not cancelled does it call saveResult. Both onPostExecute and
 * onCancelled dismiss the dialog and schedule finish plus the MainActivity launch 3000 ms later.
 */
package com.nordevex.init;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nordevex.common.IonTimeOutInterface;
import com.nordevex.common.RecycleUtils;
import com.nordevex.common.StarImagesDBAdapter;
import com.nordevex.common.TimeOutDialog;
import com.nordevex.common.Utils;
import com.nordevex.handler.StarPhotoDownItem;
import com.nordevex.main.MainActivity;
import com.nordevex.parser.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class Name : IntroActivity.java 기능 : 인트로화면
 */
public class IntroActivity extends Activity implements View.OnClickListener {

    /** SharedPreference */
    private SharedPreferences mPreferences;

    /** The intro's one download task. */
    private DownloadFileAsync downTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	// requestWindowFeature has to run before setContentView, otherwise Android throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE); // Window Label제거
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	super.onCreate(savedInstanceState);

	setContentView(R.layout.introactivity);

	mPreferences = getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
	
	ImageView btn_intro = (ImageView)findViewById(R.id.btn_intro);
	
	btn_intro.setOnClickListener(this);
    
	
    }

    /**
     * Class Name : onClick 기능 : 클릭 이벤트
     */
    @Override
    public void onClick(View v) {

	switch (v.getId()) {
	
	case R.id.btn_intro:		
	    break;
	

	default:
	    break;
	}

    }

    /**
     * Class Name : downloadItems 기능 : 이미지 다운로드하기
     */
    public HashMap<String, Object> downloadItems(String title_) {
	
	int regIdFrame = mPreferences.getInt("regIdFrame", 0);
	
	if (regIdFrame >1000000){
	    regIdFrame -=1000000;
	}
	
	StarImagesDBAdapter mDbAdapter = new StarImagesDBAdapter(
		getApplicationContext());
	mDbAdapter.open();
	
	// saveResult stores some ids plus 1000000, so a positive database maximum is shifted back; for
	// example, 1000042 becomes 42, while a maximum of 0 or less is passed on unchanged.
	regIdFrame = mDbAdapter.getMaxRegIdFrame();
	
	if (regIdFrame>0){
	    regIdFrame = mDbAdapter.getMaxRegIdFrame() - 1000000;
	}
	
	
	String url = "http://photo.example/china/ldf20130506/list02.asp?"
		+ "regID=%s&orderBy=%s&top=%s&title=%s";
	
	
	url = String.format(url, regIdFrame, "DESC", "", title_);
	HashMap<String, Object> photoMap = JSONParser.getStarPhoto(url, this);

	mDbAdapter.close();
	
	
	// The database is already closed here; a null result, or a map with no url list, makes
	// doInBackground skip both downloading and saving.
	if(photoMap != null && photoMap.get("url") != null){
	    return photoMap;
	}

	return null;

    }

    /**
     * Class Name : saveResult 기능 : 결과 내용 저장
     */
    public void saveResult(HashMap<String, Object> photoMap) {

	// Expects an item list of StarPhotoDownItem whose regId strings parse as integers; otherwise
	// parseInt throws.
	ArrayList<StarPhotoDownItem> items = (ArrayList<StarPhotoDownItem>) photoMap
		.get("item");

	int cnt = items.size();

	int dbRegId;
	String mobileFlag;
	String fname;
	String starName;

	StarImagesDBAdapter mDbhelper = new StarImagesDBAdapter(
		getApplicationContext());
	mDbhelper.open();

	for (int i = 0; i < cnt; i++) {

	    dbRegId = Integer.parseInt(items.get(i).getRegId());

	    starName = items.get(i).getStarName();

	    // For example, regId "42" whose starName equals its title is stored as 1000042.
	    if (items.get(i).getStarName()
		    .equals(items.get(i).getTitle())) {

		// starName과 title이 같으면 regid에 100만을 더해 저장
		dbRegId += 1000000;
	    }

	    mobileFlag = "액자";

	    // fname comes from url01 through Utils.getFname, and every row carries the flag 액자.
	    fname = Utils.getFname(items.get(i).getUrl01());
	    mDbhelper.InsertData(String.valueOf(dbRegId), starName, fname,
		    mobileFlag);
	}
	// 최근 regId를 SharedPreferences에 저장한다.

	SharedPreferences.Editor editor = mPreferences.edit();

	// The maxima are read after all inserts, so they include this batch.
	editor.putInt("regId", mDbhelper.getMaxRegId("액자"));
	editor.putInt("regIdFrame", mDbhelper.getMaxRegIdFrame());
	editor.putString("sendName", "액자");

	editor.commit();

	mDbhelper.close();
    }

    @Override
    protected void onResume() {
	
	// Only the first resume starts the download task, which ends by scheduling MainActivity.
	if (downTask == null) {
	    downTask = new DownloadFileAsync();
	    downTask.execute("");
	}

	super.onResume();
    }

    @Override
    protected void onDestroy() {
	
	RecycleUtils.recursuveRecycle(getWindow().getDecorView());
	System.gc();
	
	super.onDestroy();
    }

    /**
     * Class Name : DownloadFileAsync 기능 : 이미지 다운로드 비동기로 동작하게 함
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {

	/**
	 * On timeout the dialog cancels this task with interruption, so AsyncTask calls onCancelled
	 * instead of onPostExecute.
	 */
	TimeOutDialog dialog = new TimeOutDialog(IntroActivity.this,
		android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
		new IonTimeOutInterface() {

		    @Override
		    public void onTimeOut() {

			DownloadFileAsync.this.cancel(true);

		    }
		});
	int result = 0;

	@Override
	protected void onPreExecute() {

	    super.onPreExecute();
	    if (!dialog.isShowing()) {
		dialog.show();
	    }
	}

	@SuppressLint("SdCardPath")
	@Override
	protected String doInBackground(String... aurl) {
	    String result = "true";

	    HashMap<String, Object> photoMap = downloadItems("액자");

	    if (photoMap != null) {

		ArrayList<String> mImageUrls = (ArrayList<String>) photoMap
			.get("url");
		ArrayList<String> starNames = (ArrayList<String>) photoMap
			.get("name");

		int i = 0;

		for (String u : mImageUrls) {

		    // Checked before each URL, so a timeout stops further downloads; a result of false
		    // also blocks saveResult.
		    if (isCancelled()) {
			result = "false";
			break;
		    }

		    try {

			// i indexes starNames in step with the URLs, so the name list must be at least as long
			// as the URL list.
			Utils.downloadStarImage(u, starNames.get(i));
			i++;
		    } catch (Exception e) {
			// 다운로드 실패 시 나머지는 받지 않는다
			result = "false";
			e.printStackTrace();
			break;
		    }
		}

		if (result == "true" && !this.isCancelled()) {
		    saveResult(photoMap);
		}
	    }

	    return result;
	}

	@Override
	protected void onCancelled() {

	    if (dialog.isShowing()) {
		dialog.dismiss();
	    }

	    // A timed-out download moves on to MainActivity like a failed one.
	    onPostExecute("false");
	    super.onCancelled();
	}

	protected void onPostExecute(String result) {

	    if (dialog.isShowing()) {
		dialog.dismiss();
	    }

	    // Created on the main thread, where both onPostExecute and onCancelled run, so the
	    // Runnable also runs there 3000 ms later.
	    Handler handler = new Handler();
	    handler.postDelayed(new Runnable() {

		@Override
		public void run() {

		    finish();

		    Intent Main = new Intent(getApplicationContext(),
			    MainActivity.class);
		    startActivity(Main);

		    overridePendingTransition(R.anim.slide_in_right,
			    R.anim.slide_out_left);

		}
	    }, 3000);
	}
    }
}
