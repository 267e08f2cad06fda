/*
 * Shows a paged list of star content loaded from a JSON feed, and switches between a video list
 * and a photo-album list with two toggle buttons. onResume starts the first load only while the
 * shared feed is empty. Each load runs a GetDataTask that fetches one page in the background,
 * appends its items to starPhotoListFeed and rebuilds the adapter over the whole list so far. The
 * footer's more button loads the next page of the same type, while switching type clears the feed
 * and starts again at page 1. Tapping a row opens a video URL in another app, or opens the album
 * viewer with the full item list.
 */
package com.nordevex.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StarContentListActivity extends SubMenuAni implements OnClickListener {
	
	private ListView listView;
	private TextView txt_empty, txt_content;
	private ImageView btn_album_right, btn_movie_left;
	private LinearLayout listViewBottom;
		
	private StarPhotoListFeed  starPhotoListFeed;
	
	public ImageLoader imageLoader;
	/**
	 * False selects the video list (type code "V"), true the album list (type code "SLP"); it also
	 * decides row text, thumbnail URLs and what a tap opens.
	 */
	private boolean isPhoto=false;	
	private LayoutInflater layoutInflater = null;
	/**
	 * One-based page number sent with each request; only the more button raises it, and switching
	 * type resets it to 1.
	 */
	private Integer page = 1;
	/**
	 * Grows by five weak references on every getView call, recycled ones included, so it holds
	 * duplicates; adapterListReCycle walks it on destroy.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	/**
	 * Sent as the page size and also parsed with Integer.valueOf in onPostExecute, so it must stay
	 * a numeric string.
	 */
	private String pageTop = "10";
	/** The latest page load, cancelled when the screen goes. */
	private GetDataTask task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*타이틀 바 숨기기*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/*화면 회전방지*/
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.starcontentlistactivity);
	
		starPhotoListFeed  = new StarPhotoListFeed();
		imageLoader = new ImageLoader(this);					
		txt_empty = (TextView) findViewById(R.id.txt_empty);		
		
		ImageView btn_home = (ImageView)findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		RelativeLayout btn_back_box = (RelativeLayout)findViewById(R.id.btn_back_box);
		btn_back_box.setOnClickListener(this);
		
		/*
		 *  필름롤 플레이 리스트 
		 */
		
		btn_movie_left = (ImageView)findViewById(R.id.btn_movie_left);
		btn_movie_left.setOnClickListener(this);
		btn_album_right = (ImageView)findViewById(R.id.btn_album_right);
		btn_album_right.setOnClickListener(this);
		
		listView = (ListView) findViewById(android.R.id.list); 
		listView.setOnItemClickListener(itemClick);				
		txt_content = (TextView) findViewById(R.id.txt_content);
		txt_content.setText(getString(R.string.menu_contentlist));
		
		layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		
		// The footer carrying the more button is added before any adapter is set, and stays until
		// a short page removes it.
		listViewBottom = (LinearLayout)View.inflate(this, R.layout.row_list_bottom, null);
		listView.addFooterView(listViewBottom);		
		ImageView btn_more = (ImageView)listViewBottom.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);	
		
		// The base onCreate runs only after the layout is set and every view is wired.
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the album viewer started from itemClick; result code 0 is
		// Activity.RESULT_CANCELED, and in that case this screen closes too.
		if(requestCode==0)
			if(resultCode==0)
				finish();		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		
		// The feed is empty on first start or when nothing has loaded, so coming back from the
		// viewer with rows shown does not fetch again.
		if(starPhotoListFeed.getItemCount() == 0){
			displayList(this.page, this.isPhoto);
			
			LogAsyncTask logTask = new LogAsyncTask();
			logTask.execute(getApplicationContext(),1,"3");
		}
		super.onResume();
	};
	
	private void displayList(int page, boolean isPhoto){		
		// Each call replaces task, so onDestroy can cancel only the newest load.
		task = new GetDataTask();
		task.execute(new String[]{page+"",isPhoto?"SLP":"V"});								
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_album_right:
				// Pressing the tab that is already active does nothing.
				if(!isPhoto){
					btn_movie_left.setBackgroundResource(R.drawable.btn_filmroll_down);
					btn_album_right.setBackgroundResource(R.drawable.btn_filmframe_up);
					// A short last video page removed the footer; the album list needs it back.
					listView.removeFooterView(listViewBottom);
					listView.addFooterView(listViewBottom);
					// Cleared before loading so onPostExecute appends to an empty feed and the new
					// list starts at page 1.
					starPhotoListFeed.clear();				
					isPhoto=true;
					page = 1;
					
					txt_content.setText("");
					txt_content.setText(getString(R.string.menu_contentlist));	
					
					displayList(this.page, this.isPhoto);						
				}				
				break;
			case R.id.btn_movie_left:
				if(isPhoto){
					listView.removeFooterView(listViewBottom);
					listView.addFooterView(listViewBottom);
					
					btn_movie_left.setBackgroundResource(R.drawable.btn_filmroll_up);
					btn_album_right.setBackgroundResource(R.drawable.btn_filmframe_down);				
					starPhotoListFeed.clear();
					isPhoto=false;
					page = 1;
								
					txt_content.setText("");
					txt_content.setText(getString(R.string.menu_contentlist2));										
					
					displayList(this.page, this.isPhoto);					
				}				
				break;	
			// The feed is not cleared here, so the next page's rows are added after the ones
			// shown.
			case R.id.btn_more:
				page++;	
				displayList(this.page, this.isPhoto);
				break;
			// Back box and home both close the screen with the same slide-out animation as the
			// back key.
			case R.id.btn_back_box: 
			case R.id.btn_home: 
				finish();	
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			default:
				break;
		}		
	}
	
	private class GetDataTask extends AsyncTask<String, Void, StarPhotoListFeed> {
		/**
		 * Set on the background thread when the fetch throws; onCancelled then skips its
		 * visibility update.
		 */
		boolean isBreak = false;
		/**
		 * The loading dialog lives as long as the task; on timeout it cancels the task, so
		 * onCancelled runs in place of onPostExecute.
		 */
		TimeOutDialog dialog = new TimeOutDialog(StarContentListActivity.this, android.R.style.Theme_Translucent_NoTitleBar, new IonTimeOutInterface() {
			@Override
			public void onTimeOut() {
				cancel(true);
			}
		});
		protected StarPhotoListFeed doInBackground(String... params) {
			StarPhotoListFeed results = null;
			String pageStr = params[0];
			String type = params[1];
			try {
				// The query carries the type code, descending order, pageTop as the page size,
				// empty regId and starName, and the page parsed back to an int; any exception
				// leaves results null.
				results = JSONParser.getStarPhotoListFeed(String.format("http://cns1.content.example/china/ldf20130506/list03.asp?opt=%s&orderBy=%s&top=%s&regId=%s&page=%d&starName=%s", type, "desc", pageTop, "", Integer.parseInt(pageStr),""));
			} catch (Exception e) {
				isBreak = true;
				e.printStackTrace();
			}
			return results;
		}
		/**
		 * Runs on the UI thread before the fetch, so the dialog covers the whole load.
		 */
		protected void onPreExecute() {
			if(!dialog.isShowing()){
				dialog.show();				
			}
			super.onPreExecute();
		}
		@Override
		protected void onCancelled() {
			if(dialog.isShowing()){
				dialog.dismiss();				
			}
			// After a cancel that was not a failure, the empty text shows when no rows have loaded
			// yet, and the list shows otherwise.
			if (!isBreak) {
				if(starPhotoListFeed != null) {
					if (starPhotoListFeed.getItemCount() == 0 || starPhotoListFeed == null) {
						txt_empty.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						txt_empty.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);					
					}
				}
				super.onCancelled();
			}
		}
		@Override
		protected void onPostExecute(final StarPhotoListFeed results) {
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			if(results != null && results.getAllItems().size() != 0){
				starPhotoListFeed.addItems(results.getAllItems());
				// A new adapter over the whole feed replaces the old one, which moves the list
				// back to the top; the setSelection calls below scroll it back.
				EventListAdapter eventListAdapter = new EventListAdapter(getApplicationContext(), R.layout.row_list_starphotolist, starPhotoListFeed.getAllItems());					
				listView.setAdapter(eventListAdapter);												
				txt_empty.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				runOnUiThread(new Runnable() {
						
					@Override
					public void run() {
						Log.e("results..size()", "====================>" +results.getAllItems().size());
						// Fewer rows than a full page of 10 means this is the last page, so the
						// footer goes. Either way the list scrolls to the last row of the previous
						// page: with 20 rows loaded, 20 - 10 - 1 = 9.
						if(results.getAllItems().size() < 10){
							listView.removeFooterView(listViewBottom);
							// For example, a 5-row last page on top of 10 rows gives 15 - 5 - 1 =
							// 9.
							listView.setSelection(starPhotoListFeed.getItemCount() - results.getAllItems().size() - 1);
						}else{
							listView.setSelection(starPhotoListFeed.getItemCount() -  Integer.valueOf(pageTop) - 1);
						}
					}
				});
			}else{
				// A null or empty page leaves rows already shown in place; the empty text appears
				// only when nothing has loaded at all.
				if(starPhotoListFeed.getItemCount() == 0){
					txt_empty.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			super.onPostExecute(results);			
		}
	}
	
	
	private OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				if(!isPhoto){
					// Video rows hand getUrl01 to any app that takes ACTION_VIEW; a failure such
					// as no matching app is printed and ignored.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(starPhotoListFeed.getItem(position).getUrl01()));
					startActivity(intent);
				}else{
					Intent intent = new Intent(getApplicationContext(), PictureGridListActivity.class);					
					// The cast needs the feed's list to be an ArrayList of Parcelable items; the
					// viewer gets every loaded album plus the tapped position.
					intent.putParcelableArrayListExtra("imglist", (ArrayList<? extends Parcelable>) starPhotoListFeed.getAllItems());
					intent.putExtra("position", position);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);						
				}
				
			} catch (Exception e) {				
				e.printStackTrace();
			}						
		}
	};
	
	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	public class ViewHolder{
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
			ViewHolder holder;
			
			try {
				StarPhotoListItem item = getItem(position);
				// Inflates and tags a row only when no recycled view is given; the holder is then
				// read back from the tag in both cases.
				if (convertView == null){
					view = layoutInflater.inflate(R.layout.row_list_etc, null);
					holder = new ViewHolder();
					holder.img_star = (ImageView) view.findViewById(R.id.img_star);
					holder.img_new = (ImageView) view.findViewById(R.id.img_new);
					holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
					holder.txt_title = (TextView) view.findViewById(R.id.txt_title);
					view.setTag(holder);
				}
				
				holder = (ViewHolder)view.getTag();
				mRecycleList.add(new WeakReference<View>(view));
				mRecycleList.add(new WeakReference<View>(holder.img_star));
				mRecycleList.add(new WeakReference<View>(holder.img_new));
				mRecycleList.add(new WeakReference<View>(holder.txt_name));
				mRecycleList.add(new WeakReference<View>(holder.txt_title));
				
				String url01  = item.getUrl01();
				String thum01 = item.getThumUrl01();
				String thum02 = item.getThumUrl02();
				String thumUrl ="";
				String downThum02 = Utils.getDownUrl(url01) + thum02;
				
				// Album thumbnails get the Utils.getDownUrl(url01) prefix, taking thum01 when
				// getDevice returns "S4" and thum02 otherwise.
				if(Utils.getDevice(getApplicationContext()).equals("S4")){
					thumUrl = Utils.getDownUrl(url01) + thum01;
				}else{
					thumUrl = Utils.getDownUrl(url01) + thum02;
				}
				
				// Video rows use the same device choice but take the thumbnail field as it stands,
				// with no prefix.
				if(!isPhoto){
					if(Utils.getDevice(getApplicationContext()).equals("S4")){
						thumUrl = thum01;
					}else{
						thumUrl = thum02;				
					}
				}
				
				String name =item.getStarName();
				String title =item.getTitle();
				
				holder.img_star.setTag(thumUrl);
				imageLoader.DisplayImage(thumUrl, StarContentListActivity.this,  holder.img_star, true, null);
				
				// Needs at least ten characters of date; the badge shows when getTimeValue of the
				// first ten is at least -2, and a shorter date leaves the badge as the recycled
				// row had it.
				if(item.getRegDate().length() > 9){
					if(Utils.getTimeValue(item.getRegDate().substring(0,10)) >= -2){
						holder.img_new.setVisibility(View.VISIBLE);
					}else{
						holder.img_new.setVisibility(View.GONE);
					}
				}
				
				holder.txt_name.setText(name);
				
				// Album rows show the item count in place of the title.
				if(isPhoto){
					holder.txt_title.setText("共 " +item.getCnt()+ " 张");
				}else{
					holder.txt_title.setText(title);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}
	private void adapterListReCycle(){
		// Entries whose views have been collected hand null to recursuveRecycle.
		for (WeakReference<View> wr : mRecycleList) {
			RecycleUtils.recursuveRecycle(wr.get());
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishes with the slide-out animation that the home and back buttons use.
		finish();	
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}
	
	@Override
    protected void onDestroy() {
		// A page still loading must not reach the fields nulled below, nor keep its dialog.
		if (task != null) {
			// Cancelling routes a running task to onCancelled, and the dialog is dismissed
			// directly in case it is still showing.
			task.cancel(true);
			task.dialog.dismiss();
		}
		btn_movie_left = null;
		btn_album_right = null;
		listView = null;
		starPhotoListFeed = null;
		// Must run before mRecycleList is set to null below, since it iterates that list.
		adapterListReCycle();
		layoutInflater = null;
		imageLoader = null;
		listViewBottom = null;
		txt_empty = null;
		mRecycleList = null;
		// Recycles whatever is left in the window's view tree once the list rows are done.
		RecycleUtils.recursuveRecycle(getWindow().getDecorView());
		System.gc();
		super.onDestroy();
    }
}
