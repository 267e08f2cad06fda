/*
 * Lists event news in pages of ten. onResume loads page 1 and sends a usage log, but only while
 * nothing is loaded yet. The footer's More button loads the next page. GetDataTask shows a timeout
 * dialog, fetches and parses the page in the background, then appends it to starPhotoListFeed and
 * rebuilds the adapter over the whole feed. Each row shows a thumbnail through imageLoader, a
 * "new" badge, the star name and the title. Tapping a row opens its url with ACTION_VIEW.
 */
package com.nordevex.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevex.common.ImageLoader;
import com.nordevex.common.IonTimeOutInterface;
import com.nordevex.common.LogAsyncTask;
import com.nordevex.common.RecycleUtils;
import com.nordevex.common.SubMenuAni;
import com.nordevex.common.TimeOutDialog;
import com.nordevex.common.Utils;
import com.nordevex.handler.StarPhotoListFeed;
import com.nordevex.handler.StarPhotoListItem;
import com.nordevex.init.R;
import com.nordevex.parser.JSONParser;

import java.util.List;

/**
 * 이벤트 뉴스 목록 : 행을 누르면 해당 url 을 브라우저로 연다.
 */
public class EventNewsListActivity extends SubMenuAni implements OnClickListener {

	private ListView listView;
	private TextView txt_empty;
	private LinearLayout listViewBottom;
	private StarPhotoListFeed starPhotoListFeed;
	public ImageLoader imageLoader;
	private LayoutInflater layoutInflater = null;
	/**
	 * Starts at 1 and is raised before each More load; it is not lowered when a load fails or
	 * returns nothing.
	 */
	private int page = 1;
	/**
	 * Kept as a string because it goes into the request url as-is; it is parsed back to compare
	 * against the size of each page.
	 */
	private String pageTop = "10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.eventnewslistactivity);

		starPhotoListFeed = new StarPhotoListFeed();
		imageLoader = new ImageLoader(this);
		txt_empty = (TextView) findViewById(R.id.txt_empty);

		ImageView btn_home = (ImageView) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		RelativeLayout btn_back_box = (RelativeLayout) findViewById(R.id.btn_back_box);
		btn_back_box.setOnClickListener(this);

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(itemClick);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listViewBottom = (LinearLayout) View.inflate(this, R.layout.row_list_bottom, null);
		listView.addFooterView(listViewBottom);
		ImageView btn_more = (ImageView) listViewBottom.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);

		// super.onCreate runs only after the views and listeners are set up.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Returning from the browser keeps the loaded rows, so nothing is fetched or logged again.
		if (starPhotoListFeed.getItemCount() == 0) {
			new GetDataTask().execute(page);
			new LogAsyncTask().execute(getApplicationContext(), 1, "4");
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			page++;
			new GetDataTask().execute(page);
			break;
		case R.id.btn_back_box:
		case R.id.btn_home:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		default:
			break;
		}
	}

	private OnItemClickListener itemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Row positions map straight to feed items because the footer comes after them; a
				// position past the items throws in getItem and is only logged.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(starPhotoListFeed.getItem(position).getUrl()));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private class GetDataTask extends AsyncTask<Integer, Void, StarPhotoListFeed> {
		/**
		 * On timeout, the task is cancelled with interruption, so onCancelled closes the dialog
		 * and onPostExecute does not run.
		 */
		TimeOutDialog dialog = new TimeOutDialog(EventNewsListActivity.this, android.R.style.Theme_Translucent_NoTitleBar, new IonTimeOutInterface() {
			@Override
			public void onTimeOut() {
				cancel(true);
			}
		});

		protected void onPreExecute() {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			super.onPreExecute();
		}

		protected StarPhotoListFeed doInBackground(Integer... params) {
			return JSONParser.getStarPhotoListFeedRows(String.format("http://photo-service.example/china/ldf20130506/list05.asp?orderBy=%s&top=%s&regId=%s&page=%d", "desc", pageTop, "", params[0]));
		}

		@Override
		protected void onCancelled() {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(StarPhotoListFeed results) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (results.getItemCount() != 0) {
				starPhotoListFeed.addItems(results.getAllItems());
				// A new adapter over the whole list resets the scroll, so the selection below
				// restores the reading position.
				listView.setAdapter(new EventListAdapter(getApplicationContext(), R.layout.row_list_etc, starPhotoListFeed.getAllItems()));
				txt_empty.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// A short page ends paging. For example, 7 rows are fewer than 10, so the More
				// footer is removed.
				if (results.getItemCount() < Integer.valueOf(pageTop)) {
					listView.removeFooterView(listViewBottom);
				}
				// Example: 10 rows were held and 10 more arrived, so the selection is 20 - 10 - 1
				// = 9, the last row of the previous page.
				listView.setSelection(starPhotoListFeed.getItemCount() - results.getItemCount() - 1);
			} else if (starPhotoListFeed.getItemCount() == 0) {
				txt_empty.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}

	public class ViewHolder {
		public ImageView img_star;
		public ImageView img_new;
		public TextView txt_name;
		public TextView txt_title;
	}

	private class EventListAdapter extends ArrayAdapter<StarPhotoListItem> {
		public EventListAdapter(Context context, int textViewResourceId, List<StarPhotoListItem> items) {
			super(context, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			StarPhotoListItem item = getItem(position);
			if (convertView == null) {
				view = layoutInflater.inflate(R.layout.row_list_etc, null);
				ViewHolder holder = new ViewHolder();
				holder.img_star = (ImageView) view.findViewById(R.id.img_star);
				holder.img_new = (ImageView) view.findViewById(R.id.img_new);
				holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
				holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();

			String thumUrl = Utils.getDevice(getApplicationContext()).equals("S4") ? item.getThumUrl01() : item.getThumUrl02();
			// The tag is set to the url before the request, so a late result meant for a reused
			// row is dropped by the loader.
			holder.img_star.setTag(thumUrl);
			imageLoader.DisplayImage(thumUrl, EventNewsListActivity.this, holder.img_star, true, null);

			String regDate = item.getRegDate();
			// The badge needs a regDate of at least ten characters; only the first ten go to
			// getTimeValue, and the badge shows when the result is -2 or more.
			boolean isNew = regDate != null && regDate.length() > 9 && Utils.getTimeValue(regDate.substring(0, 10)) >= -2;
			holder.img_new.setVisibility(isNew ? View.VISIBLE : View.GONE);
			holder.txt_name.setText(item.getStarName());
			holder.txt_title.setText(item.getTitle());
			return view;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		// This also deletes the downloaded files in the loader's cache folder, not just the
		// bitmaps in memory.
		imageLoader.clearCache();
		RecycleUtils.recursuveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}
}
