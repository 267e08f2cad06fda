/*
 * Shows a paged list of star photo sets fetched from a JSON service, and lets the user download a
 * star's newest images before opening SynthesisActivity. GetListTask loads one page at a time and
 * appends it to starPhotoListFeed, which backs the adapter. Tapping a row runs CheckDownloadTask,
 * which compares the server's lists with the highest ids in the local database through downCheck.
 * If new images exist, the user confirms and DownloadFileAsync fetches them, records them through
 * saveResult and opens the next screen. The progress box's visibility serves as a busy flag: row
 * taps, the home and back buttons and setSubMenuAni do nothing while it is visible.
 */
package com.nordevex.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevex.common.ImageLoader;
import com.nordevex.common.IonTimeOutInterface;
import com.nordevex.common.LogAsyncTask;
import com.nordevex.common.RecycleUtils;
import com.nordevex.common.StarImagesDBAdapter;
import com.nordevex.common.SubMenuAni;
import com.nordevex.common.TimeOutDialog;
import com.nordevex.common.Utils;
import com.nordevex.handler.StarPhotoDownItem;
import com.nordevex.handler.StarPhotoListFeed;
import com.nordevex.handler.StarPhotoListItem;
import com.nordevex.init.R;
import com.nordevex.parser.JSONParser;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StarPhotoListActivity extends SubMenuAni implements View.OnClickListener,
		View.OnTouchListener{

	/**
	 * Items found by the latest download check. CheckDownloadTask.onPostExecute replaces this
	 * list, and saveResult reads it after the downloads finish.
	 */
	private ArrayList<StarPhotoDownItem> starPhotoDownItem = new ArrayList<StarPhotoDownItem>();
	/**
	 * File names for the pending downloads, in the same order as the URL list given to
	 * DownloadFileAsync, so URL i is saved under name i.
	 */
	private ArrayList<String> arrayName = new ArrayList<String>();
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Grows with every page that loads. Its item count decides whether onResume loads page 1 and
	 * whether "more" loads another page, and row positions index into it.
	 */
	private StarPhotoListFeed starPhotoListFeed;
	private LayoutInflater layoutInflater = null;
	/**
	 * Last page number requested. It is raised before each "more" load, whether or not that load
	 * succeeds.
	 */
	private int page = 1;
	private ListView listView;
	private LinearLayout listViewBottom;
	private TextView txt_empty;
	/**
	 * Weak references to the row views and their children handed out by the adapter. Each getView
	 * call adds five entries. onDestroy walks the list to recycle them.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	public ImageLoader imageLoader;
	/** The latest page load, cancelled when the screen goes. */
	private GetListTask task;
	/**
	 * Page size sent as the top parameter. It is also used to position the selection after a full
	 * page arrives.
	 */
	private String pageTop = "10";

	/**
	 * Both launches of SynthesisActivity use request code 0. A result code of 0 equals
	 * Activity.RESULT_CANCELED.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 합성 화면에서 돌아오면 종료
		if (requestCode == 0 && resultCode == 0) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, because Android throws once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.starphotolistactivity);

		starPhotoListFeed = new StarPhotoListFeed();

		imageLoader = new ImageLoader(getApplicationContext());

		// These preferences hold "sendName", written when a row is tapped, and "regIdFrame", read
		// in downCheck.
		mPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);

		RelativeLayout box_progress = (RelativeLayout) findViewById(R.id.box_progress);
		// Hidden at start. Its visibility is the busy flag that the row clicks, the back and home
		// buttons and setSubMenuAni check.
		box_progress.setVisibility(View.GONE);

		txt_empty = (TextView) findViewById(R.id.txt_empty);

		// 홈버튼 클릭
		ImageView btn_home = (ImageView) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);

		// 뒤로가기 버튼 클릭
		RelativeLayout btn_back_box = (RelativeLayout) findViewById(R.id.btn_back_box);
		btn_back_box.setOnClickListener(this);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(itemClick);
		listView.setOnTouchListener(this);

		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// The footer holds the "more" button. It is removed once a page returns fewer than 10
		// items, so no further page can be requested.
		listViewBottom = (LinearLayout) View.inflate(this,
				R.layout.row_list_bottom, null);
		listView.addFooterView(listViewBottom);

		// 더보기 버튼 클릭
		ImageView btn_more = (ImageView) listViewBottom
				.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);

		super.onCreate(savedInstanceState);

	}

	// 리스트 클릭 시 다운로드
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			RelativeLayout box_progress = (RelativeLayout) findViewById(R.id.box_progress);

			// 이미지 다운로드중 아닐 때
			if (box_progress.getVisibility() != View.VISIBLE) {

				try {
					// The position maps straight to the feed index, because the adapter is built
					// over the feed's full item list.
					StarPhotoListItem sp = starPhotoListFeed.getItem(position);
					String name = sp.getStarName();
					editor = mPreferences.edit();
					editor.putString("sendName", name);
					// commit writes synchronously, so the name is stored before the check task
					// starts.
					editor.commit();
					CheckDownloadTask task = new CheckDownloadTask();
					task.execute(name);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	};

	@Override
	protected void onResume() {
		// Page 1 loads only while the feed is empty, so pages already loaded survive a return from
		// another screen. The visit is logged only then.
		if (starPhotoListFeed.getItemCount() == 0) {
			page = 1;
			displayList(page);
			LogAsyncTask logTask = new LogAsyncTask();
			logTask.execute(getApplicationContext(), 1, "2");
		}
		super.onResume();
	}

	// Adapter 를 생성하고 ListView 에 적용한다.
	private void displayList(int pageNumber) {

		// Only the newest task is kept here, and that is the one onDestroy cancels.
		task = new GetListTask();
		task.execute(pageNumber);
	}

	// 최신이미지 저장
	private void saveResult() {
		// Runs on DownloadFileAsync's background thread, and only after every URL downloaded
		// without cancellation. It inserts one row per item, using the file name taken from url01
		// and a fixed category string.
		int resultDataCount = starPhotoDownItem.size();
		// DB 생성 및 준비
		StarImagesDBAdapter mDbhelper = new StarImagesDBAdapter(
				getApplicationContext());
		mDbhelper.open();

		// Database 에 레코드 추가
		for (int i = 0; i < resultDataCount; i++) {
			int dbRegId = Integer
					.parseInt(starPhotoDownItem.get(i).getRegId());

			// 액자 이미지는 ID 에 1000000 을 더해 구분
			if (starPhotoDownItem.get(i).getIsStarImg() == 0) {
				// For example, regId "57" on an item with getIsStarImg 0 is stored as "1000057",
				// while a star image keeps "57".
				dbRegId += 1000000;
			}

			mDbhelper.InsertData(String.valueOf(dbRegId), starPhotoDownItem
					.get(i).getStarName(), Utils.getFname(starPhotoDownItem
					.get(i).getUrl01()), "액자");
		}
		mDbhelper.close();
	}

	/**
	 * Has to run before onDestroy nulls mRecycleList.
	 */
	private void adapterListReCycle() {
		for (WeakReference<View> ref : mRecycleList) {
			RecycleUtils.recursuveRecycle(ref.get());
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
		case R.id.btn_back_box:
			RelativeLayout box_progress1 = (RelativeLayout) findViewById(R.id.box_progress);

			// 진행 상자가 있는 경우
			if (box_progress1 != null) {
				// While the download box is visible these buttons are ignored, so a running
				// download is not left behind through them.
				if (box_progress1.getVisibility() == View.GONE) {
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
			break;
		case R.id.btn_more:
			// 다음 페이지 로드
			Runnable mMyRunnable = new Runnable() {
				public void run() {
					// run() is called directly, so this executes synchronously on the UI thread.
					// The page number advances even when the feed is empty and nothing loads.
					page = page + 1;
					if (starPhotoListFeed.getItemCount() > 0) {
						displayList(page);
					}
				}
			};
			mMyRunnable.run();

			break;
		}
	}

	/**
	 * 다운로드할 최신 이미지 확인.
	 * 
	 * @param starName 스타 이름
	 * @return 다운로드할 이미지 정보, 없으면 null
	 */
	public HashMap<String, Object> downCheck(String starName) {

		// Called on CheckDownloadTask's background thread. It makes two network queries and
		// returns parallel url, name and item lists, or null when neither query found anything.
		HashMap<String, Object> map = new HashMap<String, Object>();

		ArrayList<StarPhotoDownItem> starPhotoDownItemList = new ArrayList<StarPhotoDownItem>();
		// A local list, separate from the arrayName field. The field is only replaced later, in
		// CheckDownloadTask.onPostExecute.
		ArrayList<String> arrayName = new ArrayList<String>();
		ArrayList<String> stringArray = new ArrayList<String>();

		int regIdFrame = mPreferences.getInt("regIdFrame", 0);

		if (regIdFrame > 1000000) { // (액자시작ID - 1000000) 해줘야함.
			regIdFrame = regIdFrame - 1000000;
		}

		// 로컬 DB 조회
		StarImagesDBAdapter mDbAdapter = new StarImagesDBAdapter(
				getApplicationContext());
		// The database is opened to read the highest ids already stored for this star.
		mDbAdapter.open();

		/** 스타 등록이미지 중 최신 or 낮은 ID 조회 **/

		HashMap<String, Object> starMap = JSONParser
				.getStarPhoto(
						String.format(
								"http://photo-api.example/china/ldf20130506/list01.asp?regID=%s&opt=%s&orderBy=%s&top=%s&starName=%s",
								mDbAdapter.getMaxRegId(starName), "SP", "DESC",
								"", URLEncoder.encode(starName)),
						StarPhotoListActivity.this);

		// The casts assume the parser's map holds ArrayList values under "item", "name" and "url".
		// A missing key makes addAll throw NullPointerException, which CheckDownloadTask catches
		// and turns into isBreak.
		starPhotoDownItemList
				.addAll((ArrayList<StarPhotoDownItem>) starMap.get("item"));
		arrayName.addAll((ArrayList<String>) starMap.get("name"));
		stringArray.addAll((ArrayList<String>) starMap.get("url"));

		/** 스타 액자이미지 중 최신 or 낮은 ID 조회 **/

		int frameInt = mDbAdapter.getMaxRegIdFrameStar(starName);
		// Frame ids are stored with 1000000 added, so the offset is removed before the id goes to
		// the server. For example, a stored 1000057 becomes 57, and 0, meaning none stored, stays
		// 0.
		if (frameInt > 0) {
			frameInt = mDbAdapter.getMaxRegIdFrameStar(starName) - 1000000;
		}

		HashMap<String, Object> frameMap = JSONParser.getStarPhoto(String.format(
				"http://photo-api.example/china/ldf20130506/list02.asp?"
						+ "regID=%s&orderBy=%s&top=%s&title=%s", frameInt,
				"DESC", "", URLEncoder.encode(starName)),
				StarPhotoListActivity.this);

		starPhotoDownItemList
				.addAll((ArrayList<StarPhotoDownItem>) frameMap.get("item"));
		arrayName.addAll((ArrayList<String>) frameMap.get("name"));
		stringArray.addAll((ArrayList<String>) frameMap.get("url"));

		// All three lists keep the same order, star results first and then frame results.
		// DownloadFileAsync pairs URL i with name i.
		map.put("url", stringArray);
		map.put("item", starPhotoDownItemList);

		map.put("name", arrayName);

		// db close
		mDbAdapter.close();

		// A null result sends the caller straight to SynthesisActivity without offering a
		// download.
		if (starPhotoDownItemList.size() > 0) {
			return map;
		}

		return null;

	}

	// background 에서 네트워크 사용을 위한 Async Task 를 작성한다.
	private class GetListTask extends
			AsyncTask<Integer, Void, StarPhotoListFeed> {

		/**
		 * Set when doInBackground throws. onPostExecute then skips every update to the list.
		 */
		boolean isBreak = false;
		/**
		 * Shown while the page loads. When its timeout fires, the task is cancelled with
		 * interruption.
		 */
		TimeOutDialog dialog = new TimeOutDialog(StarPhotoListActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar,
				new IonTimeOutInterface() {

					@Override
					public void onTimeOut() {
						GetListTask.this.cancel(true);
					}
				});

		// 예외 발생시 종료시키기 위한 처리
		@Override
		protected StarPhotoListFeed doInBackground(Integer... params) {
			Integer pageNumber = params[0];
			StarPhotoListFeed results = null;
			try {
				// Always asks for regID "0", with pageTop items per page and the requested page
				// number.
				results = JSONParser.getStarPhotoListFeed(String.format(
						"http://photo-api.example/china/ldf20130506/list01.asp?regID=%s&opt=%s&orderBy=%s&top=%s&page=%d",
						"0", "SL", "desc", pageTop, pageNumber));
			} catch (Exception e) {
				isBreak = true;
				e.printStackTrace();
			}
			return results;
		}

		@Override
		protected void onPreExecute() {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			// Runs after a timeout or after onDestroy's cancel. The empty-text toggle applies only
			// when an adapter is already set, meaning an earlier page loaded.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// 리스트에 어댑터가 등록된후
			if (listView != null && listView.getAdapter() != null) {
				// 리스트 data 없을 경우 이미지 visible
				if (starPhotoListFeed.getItemCount() == 0
						|| starPhotoListFeed == null) {
					txt_empty.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					txt_empty.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final StarPhotoListFeed results) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The dialog is dismissed before this early return, so failed or cancelled loads don't
			// leave it on screen.
			if (isCancelled() || isBreak)
				return;
			// 데이터를 잘 받아온 경우
			if (results != null && results.getAllItems().size() != 0) {
				// 기존 결과에 새 결과를 더해서 어댑터를 다시 만든다.
				starPhotoListFeed.addItems(results.getAllItems());
				// A new adapter is built over the whole accumulated feed for each page. This
				// resets the scroll, so setSelection below restores a position.
				StarPhotoListAdapter listAdapter = new StarPhotoListAdapter(
						getApplicationContext(),
						R.layout.row_list_starphotolist,
						starPhotoListFeed.getAllItems());
				listView.setAdapter(listAdapter);

				txt_empty.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				// 리스트 data 없을 경우 이미지 visible
				if (starPhotoListFeed.getItemCount() == 0) {
					txt_empty.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

			// onPostExecute already runs on the UI thread, so runOnUiThread executes the Runnable
			// immediately.
			runOnUiThread(new Runnable() {
				public void run() {
					// 게시물이 10개 미만일때
					if (results.getAllItems().size() < 10) {
						listView.removeFooterView(listViewBottom);
						listView.setSelection(starPhotoListFeed.getItemCount() - results.getAllItems().size() - 1);
					} else {
						// 선택위치 이동
						listView.setSelection(starPhotoListFeed
								.getItemCount()
								- Integer.valueOf(pageTop)
								- 1);
					}
				}
			});

			super.onPostExecute(results);
		}
	}

	// ListView 어댑터를 정의대로 변경시키기 위해 ArrayAdapter 를 상속받아 정의한다.
	private class StarPhotoListAdapter extends ArrayAdapter<StarPhotoListItem> {

		public StarPhotoListAdapter(Context context, int textViewResourceId,
				List<StarPhotoListItem> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when given, and its ViewHolder comes from the tag. Only new
			// rows are inflated.
			View view = convertView;
			try {
				StarPhotoListItem item = getItem(position);

				if (convertView == null) {
					view = layoutInflater.inflate(
							R.layout.row_list_starphotolist, null);
					ViewHolder holder = new ViewHolder();
					holder.img_star = (ImageView) view
							.findViewById(R.id.img_star);

					holder.img_new = (ImageView) view.findViewById(R.id.img_new);
					holder.txt_name = (TextView) view
							.findViewById(R.id.txt_name);
					holder.txt_title = (TextView) view
							.findViewById(R.id.txt_title);
					view.setTag(holder);
				}

				ViewHolder holder = (ViewHolder) view.getTag();
				mRecycleList.add(new WeakReference<View>(view));
				mRecycleList.add(new WeakReference<View>(holder.img_star));
				mRecycleList.add(new WeakReference<View>(holder.img_new));
				mRecycleList.add(new WeakReference<View>(holder.txt_name));
				mRecycleList.add(new WeakReference<View>(holder.txt_title));

				final String thumUrl;
				// S4 기기용 썸네일
				if (Utils.getDevice(getApplicationContext()).equals("S4")) {
					thumUrl = item.getThumUrl01();
				} else {
					thumUrl = item.getThumUrl02();
				}

				final String name = item.getStarName();

				holder.img_star.setTag(thumUrl);
				imageLoader.DisplayImage(thumUrl, StarPhotoListActivity.this,
						holder.img_star, true, null);

				// New 이미지
				long days = Utils
						.getTimeValue(item.getRegDate().substring(0, 10));

				if (days >= -2) {
					holder.img_new.setVisibility(View.VISIBLE);
				} else {
					holder.img_new.setVisibility(View.GONE);
				}

				holder.txt_name.setText(name);
				// The item count is shown inside a fixed text.
				holder.txt_title.setText("共 " + item.getCnt() + " 张");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * Caches the four child views in the row's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	public class ViewHolder {
		public ImageView img_star;
		public ImageView img_new;

		public TextView txt_name;

		public TextView txt_title;
	}

	// background 에서 네트워크 사용을 위한 Async Task 를 작성한다.
	private class CheckDownloadTask extends
			AsyncTask<String, Void, HashMap<String, Object>> {

		boolean isBreak = false;
		/**
		 * As in GetListTask, the timeout cancels this task.
		 */
		TimeOutDialog dialog = new TimeOutDialog(StarPhotoListActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar,
				new IonTimeOutInterface() {

					@Override
					public void onTimeOut() {
						CheckDownloadTask.this.cancel(true);
					}
				});

		// 예외 발생시 종료시키기 위한 처리
		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			String starName = params[0];
			HashMap<String, Object> result = null;
			try {
				// Network, parse and cast failures from downCheck all end up here and set isBreak.
				result = downCheck(starName);
			} catch (Exception e) {
				isBreak = true;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final HashMap<String, Object> result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (isCancelled() || isBreak)
				return;
			// 새로 받아야될 이미지 있는 경우
			if (result != null) {
				// These fields are what DownloadFileAsync and saveResult read later.
				starPhotoDownItem = (ArrayList<StarPhotoDownItem>) result
						.get("item");
				arrayName = (ArrayList<String>) result.get("name");

				final ArrayList<String> downList = (ArrayList<String>) result
						.get("url");
				AlertDialog.Builder builder = new AlertDialog.Builder(
						StarPhotoListActivity.this);
				builder.setMessage(getString(R.string.txt_img_down));
				builder.setCancelable(true);

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog only marks this already finished task as
						// cancelled. Nothing else runs.
						CheckDownloadTask.this.cancel(true);
					}
				});

				builder.setPositiveButton(getString(R.string.txt_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								DownloadFileAsync downTask = new DownloadFileAsync();
								// The URL list is the single parameter. DownloadFileAsync reads it
								// back as params[0].
								downTask.execute(downList);
							}
						}).setNegativeButton(getString(R.string.txt_no),
						new DialogInterface.OnClickListener() {
							// "No" leaves the user on the list with nothing started.
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.show();
			}
			// 유효한 이미지가 없는 경우
			else {

				// With nothing new to fetch, the user goes straight to SynthesisActivity under
				// request code 0.
				final Intent intent = new Intent(getApplicationContext(),
						SynthesisActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);

			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Downloads each URL under its paired name and reports percent progress. When every image
	 * succeeds, it records them in the database and opens SynthesisActivity.
	 */
	class DownloadFileAsync extends AsyncTask<Object, String, String> {

		RelativeLayout box_progress = null;
		ProgressBar progressBar = null;
		TextView txt_now = null;
		int result = 0;

		protected void onPreExecute() {
			super.onPreExecute();
			box_progress = (RelativeLayout) findViewById(R.id.box_progress);
			progressBar = (ProgressBar) findViewById(R.id.progress_starlist);
			txt_now = (TextView) findViewById(R.id.txt_now);

			// Showing the box blocks row taps, the home and back buttons and the submenu until
			// onCancelled or onPostExecute hides it again.
			box_progress.setVisibility(View.VISIBLE);
			progressBar.setMax(100);

		}

		// 예외 발생시 종료시키기 위한 처리
		@SuppressLint("SdCardPath")
		protected String doInBackground(Object... params) {

			String resultStr = "true";
			ArrayList<String> aurl = (ArrayList<String>) params[0];

			int i = 0;
			// Cancellation stops the loop with "false". A single failed download also gives
			// "false", but the loop goes on with the remaining URLs.
			for (String uri : aurl) {

				if (!isCancelled()) {
					try {
						// 실패해도 다음 이미지의 이름이 어긋나지 않도록 먼저 증가
						Utils.downloadStarImage(uri, arrayName.get(i++));
						// With 3 URLs the reported values are 33, 66 and 100.
						int percent = i * 100 / aurl.size();
						publishProgress("" + percent);
						// Pauses 300 ms after each image.
						Thread.sleep(300);
					} catch (Exception e) {
						// A missing image must not be recorded as downloaded.
						resultStr = "false";
						e.printStackTrace();
					}
				} else {
					resultStr = "false";
					break;
				}
			}

			// The database is written only when every image succeeded and the task was not
			// cancelled.
			if (resultStr == "true" && !isCancelled()) {
				saveResult();
			}

			return resultStr;
		}

		@Override
		protected void onCancelled() {
			// onPostExecute does not run after a cancel, so this is the only place the progress UI
			// is reset in that case.
			box_progress.setVisibility(View.GONE);
			txt_now.setText("0");
			progressBar.setProgress(0);

			super.onCancelled();
		}

		protected void onProgressUpdate(String... progress) {
			txt_now.setText(progress[0] + "%");
			progressBar.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {

			// Both outcomes hide and reset the progress box. Only success opens SynthesisActivity.
			if (!isCancelled()) {

				// 실패
				if (result.equals("false")) {
					box_progress.setVisibility(View.GONE);
					txt_now.setText("0");
					progressBar.setProgress(0);
				} else {
					box_progress.setVisibility(View.GONE);
					txt_now.setText("0");
					progressBar.setProgress(0);

					final Intent intent = new Intent(getApplicationContext(),
							SynthesisActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}

			}

		}
	}

	@Override
	protected void onDestroy() {
		// A page still loading must not reach the fields nulled below, nor keep its dialog.
		if (task != null) {
			task.cancel(true);
			task.dialog.dismiss();
		}
		imageLoader.clearCache();
		starPhotoDownItem = null;
		arrayName = null;
		mPreferences = null;
		editor = null;
		listView = null;
		starPhotoListFeed = null;
		adapterListReCycle();
		layoutInflater = null;
		imageLoader = null;
		listViewBottom = null;
		mRecycleList = null;
		// After the rows, the whole view hierarchy of the window is recycled.
		RecycleUtils.recursuveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Unlike the home and back buttons, this closes the screen even while a download box is
		// visible.
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	public boolean onTouch(View v, MotionEvent event) {

		// Returning false leaves all touches to the list's own handling and scrolling.
		return false;
	}

	@Override
	protected void setSubMenuAni(boolean ani, Context c) {
		// The submenu animation is passed on only when the progress box is missing or GONE, so it
		// is suppressed while a download runs.
		RelativeLayout box_progress = (RelativeLayout) findViewById(R.id.box_progress);
		// 진행 상자가 있는 경우
		if (box_progress != null) {
			if (box_progress.getVisibility() == View.GONE) {
				super.setSubMenuAni(ani, c);
			}
		} else {
			super.setSubMenuAni(ani, c);
		}
	}

}
