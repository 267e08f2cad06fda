/*
 * Shows a paged grid of photo thumbnails for one star, who is picked from a list passed in by the
 * launching intent. On the first resume with an empty feed, getData reads that list and an index
 * from the extras, and displayList starts a GetDataTask for the current page. The task fetches a
 * JSON feed of pageTop items in the background, appends them to starPhotoListFeed, and then binds
 * or refreshes the grid adapter. When the grid comes to rest on its last cell, page goes up and
 * the next page loads, while an empty or cancelled load lowers page again. Tapping a cell opens
 * PictureSaveActivity with every loaded item, and onDestroy cancels the last load and releases the
 * views.
 */
package com.nordevex.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevex.common.ImageLoader;
import com.nordevex.common.IonTimeOutInterface;
import com.nordevex.common.RecycleUtils;
import com.nordevex.common.SubMenuAni;
import com.nordevex.common.TimeOutDialog;
import com.nordevex.common.Utils;
import com.nordevex.handler.StarPhotoListFeed;
import com.nordevex.handler.StarPhotoListItem;
import com.nordevex.init.R;
import com.nordevex.parser.JSONParser;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PictureGridListActivity extends SubMenuAni implements OnClickListener {

	private LayoutInflater layoutInflater = null;
	private StarPhotoListFeed starPhotoListFeed;
	public ImageLoader imageLoader;
	private GridView gridView;
	private TextView txt_empty;
	/**
	 * Star list from the intent extras; only the entry at position is used, as the star whose
	 * photos are fetched.
	 */
	private ArrayList<StarPhotoListItem> imglist;
	private int position;
	/**
	 * Weak references to the row and thumbnail views bound by the adapter, walked in onDestroy to
	 * release them. An entry pair is added on every getView call, so the same view can appear many
	 * times.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	/**
	 * One-based number of the last requested page. It never drops below 1, because every decrement
	 * is guarded by page > 1.
	 */
	private int page = 1;
	/**
	 * Page size, sent as the top parameter of the feed request.
	 */
	private String pageTop = "12";
	/** The latest page load, cancelled when the screen goes. */
	private GetDataTask task;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the launch in itemClick. When PictureSaveActivity returns
		// result code 0, this screen closes as well.
		if (requestCode == 0 && resultCode == 0) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* 화면 세로 고정 */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.picturegridlistactivity);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.starPhotoListFeed = new StarPhotoListFeed();
		imageLoader=new ImageLoader(getApplicationContext());
		txt_empty = (TextView) findViewById(R.id.txt_empty);

		ImageView btn_back = (ImageView) findViewById(R.id.btn_home);
		btn_back.setOnClickListener(this);
		
		RelativeLayout btn_back_box = (RelativeLayout) findViewById(R.id.btn_back_box);
        btn_back_box.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gridlist);
		gridView.setOnItemClickListener(itemClick);

		gridView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// Asks for the next page only when the last loaded cell is visible at rest.
					// For example, with 12 items a last visible position of 11 requests page 2.
					// With an empty feed the bound is -1 and always passes, so the count check
					// stops page 2 being asked for before page 1 has arrived.
					if (view.getLastVisiblePosition() >= starPhotoListFeed
							.getItemCount() - 1) {
						if (starPhotoListFeed.getItemCount() > 0) {
							try {
								page = page + 1;
								if (starPhotoListFeed.getItemCount() > 0) {
									displayList(page);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		// Loads only while the feed is empty, so coming back from PictureSaveActivity does not
		// fetch page 1 again. The size check guards imglist.get(position) in displayList; for
		// example, position 3 needs at least 4 entries.
		if(starPhotoListFeed.getItemCount()==0){
			getData();
			if (imglist != null) {
				if (imglist.size() >= position + 1) {
					displayList(page);
				}
			}
		}
		super.onResume();
	}

	/**
	 * Passes every loaded item and the tapped grid position, which is the parameter here and not
	 * the field. Request code 0 is then handled in onActivityResult.
	 */
	private OnItemClickListener itemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			try {
				Intent intent = new Intent(getApplicationContext(),
						PictureSaveActivity.class);
				intent.putParcelableArrayListExtra("imglist",
						(ArrayList<? extends Parcelable>) starPhotoListFeed
								.getAllItems());
				intent.putExtra("position", position);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Reads the star list and index from the launching intent. With no extras, imglist stays null
	 * and onResume starts no load.
	 */
	private void getData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			try {
				imglist = bundle.getParcelableArrayList("imglist");
				position = bundle.getInt("position");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the page number as a string and the chosen star to the task. Each call overwrites
	 * task, so onDestroy can cancel only the latest load.
	 */
	private void displayList(int pageNumber) {
		StarPhotoListItem star = imglist.get(position);

		task = new GetDataTask();
		task.execute(pageNumber + "", star);
	}

	private class PictureGridListAdapter extends ArrayAdapter<StarPhotoListItem> {
		public PictureGridListAdapter(Context context, int textViewResourceId,
				List<StarPhotoListItem> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try {
				StarPhotoListItem item = getItem(position);
				// Views are inflated and looked up only for new rows. Recycled rows reuse the
				// ViewHolder kept in their tag.
				if (convertView == null) {
					view = layoutInflater.inflate(R.layout.row_grid,
							null);

					ViewHolder holder = new ViewHolder();
					holder.grid_img = (ImageView) view
							.findViewById(R.id.grid_img);
					holder.progressbar_default = (ProgressBar) view.findViewById(R.id.progressbar_default);
					holder.grid_box=(RelativeLayout)view.findViewById(R.id.grid_box);
					
                    view.setTag(holder);
				}
				ViewHolder holder = (ViewHolder) view.getTag();
				
				mRecycleList.add(new WeakReference<View>(view));
                mRecycleList.add(new WeakReference<View>(holder.grid_img));
                
                holder.grid_box.setBackgroundResource(R.drawable.bg_grid_border);
                // The spinner is shown again on each bind, because a recycled row may still hold
                // the previous image's state.
                holder.progressbar_default.setVisibility(View.VISIBLE);
				
                String url01= item.getUrl01();
                String thum01 = item.getThumUrl01();
                String thum02 = item.getThumUrl02();
                String thumUrl="";
				// S4 devices get the first thumbnail variant and all other devices get the second,
				// both appended to the base taken from url01.
				if(Utils.getDevice(getApplicationContext()).equals("S4")){
                	thumUrl= Utils.getDownUrl(url01)+thum01;
                }else{
                	thumUrl= Utils.getDownUrl(url01)+thum02;
                }
            	
				// The image view is tagged with the URL it is being bound to, and the tag is
				// replaced whenever a recycled row is bound again.
				holder.grid_img.setTag(thumUrl);
				
				imageLoader.DisplayImage(thumUrl, PictureGridListActivity.this, holder.grid_img,false,holder.progressbar_default);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	public class ViewHolder {
		public ImageView grid_img;
        public RelativeLayout grid_box;
        public ProgressBar progressbar_default;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back controls return result code 1 with the reverse slide, the same as
		// onBackPressed.
		case R.id.btn_home:
        case R.id.btn_back_box:
			setResult(1);
			finish();
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(1);
		finish();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		super.onBackPressed();
	}
	
	/**
	 * Releases the contents of every tracked row and image still reachable through its weak
	 * reference.
	 */
	private void adapterListReCycle() {
        for (WeakReference<View> ref : mRecycleList) {
        	RecycleUtils.recursuveRecycle(ref.get());
        }
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {	
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onDestroy() {
		// A page still loading must not reach the fields nulled below, nor keep its dialog.
		if (task != null) {
			task.cancel(true);
			task.dialog.dismiss();
		}
		// Must run before mRecycleList is nulled below, since it iterates that list.
		adapterListReCycle();
		layoutInflater = null;
		starPhotoListFeed = null;
		imageLoader=null;
		gridView = null;
		txt_empty = null;
		imglist = null;
		pageTop = null;
		RecycleUtils.recursuveRecycle(getWindow().getDecorView());
        System.gc();
		mRecycleList=null;
		super.onDestroy();
	}
	
	/**
	 * Loads one page. It takes the page number as a string and a StarPhotoListItem, and returns
	 * the parsed feed or null.
	 */
	private class GetDataTask extends AsyncTask<Object, Void, StarPhotoListFeed> {
		 /**
		  * Set when the fetch or parse throws. onPostExecute then skips every update, including
		  * the page adjustment.
		  */
		 boolean isBreak=false;
		
		 /**
		  * Shown while a page loads. Its timeout cancels the task, so onCancelled runs instead of
		  * onPostExecute.
		  */
		 TimeOutDialog dialog=new TimeOutDialog(
		 PictureGridListActivity.this,
		 android.R.style.Theme_Translucent_NoTitleBar,
		 new IonTimeOutInterface() {
		
			 @Override
			 public void onTimeOut() {
				 GetDataTask.this.cancel(true);				 
			 }			
			
		 });

		@Override
		protected StarPhotoListFeed doInBackground(Object... params) {
			String pageStr = (String) params[0];
			StarPhotoListItem star = (StarPhotoListItem) params[1];
			StarPhotoListFeed results = null;

			String starName = star.getStarName();

			try {
				// The page goes in through %d, so pageStr must parse as an integer. The star name
				// is URL-encoded so that spaces and non-ASCII letters survive the query string.
				results = JSONParser
						.getStarPhotoListFeed(String.format(
								"http://cns1.photo-service.example/china/ldf20130506/list03.asp?opt=%s&orderBy=%s&top=%s&regId=%s&page=%d&starName=%s",
								"P", "desc", pageTop, "", Integer
										.parseInt(pageStr), URLEncoder
										.encode(starName)));
			} catch (Exception e) {
				isBreak=true;
				e.printStackTrace();
			}

			return results;
		}
		
		@Override
		protected void onCancelled() {
				if(dialog.isShowing()){
					dialog.dismiss();					
				}
				// The failed page is asked for again on the next scroll.
				if (page > 1) page = page - 1;
	            // A null feed means onDestroy has already run, so the views are left alone.
	            if(starPhotoListFeed!=null){
					if(starPhotoListFeed.getItemCount()==0 || starPhotoListFeed==null){
						txt_empty.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
					}else{
						txt_empty.setVisibility(View.GONE);
						gridView.setVisibility(View.VISIBLE);
					}					
				}
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute() {
			if(dialog!=null){
				if(!dialog.isShowing()){
					dialog.show();					
				}
			}
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(StarPhotoListFeed results) {
			// The dialog is dismissed first so that it closes on every outcome, including a late
			// cancel.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			if(!isCancelled()){
			if(!isBreak){
				if (results != null && results.getAllItems().size() != 0) {
					starPhotoListFeed.addItems(results.getAllItems());

					// Page 1 creates the adapter over the feed's items. Later pages reuse the
					// adapter already set and move the selection to the last item.
					if (page == 1) {
						PictureGridListAdapter pictureGridListAdapter = new PictureGridListAdapter(
								getApplicationContext(), R.layout.row_grid,
								starPhotoListFeed.getAllItems());
						gridView.setAdapter(pictureGridListAdapter);
					} else {
						((PictureGridListAdapter) gridView.getAdapter()).notifyDataSetChanged();
						gridView.setSelection(starPhotoListFeed.getItemCount() - 1);
					}
					TextView txt_starname = (TextView) findViewById(R.id.txt_starname);
					ImageView logo = (ImageView) findViewById(R.id.logo);
					// Leaves room beside the title for the logo. For example, a width of 1080 and
					// a logo height of 100 cap the name at 680 pixels.
					txt_starname.setMaxWidth(Utils.getDisplayWidth(getApplicationContext())-(logo.getHeight()*4));
					// The title comes from the first loaded item, so each page rewrites the same
					// name.
					String starName = starPhotoListFeed.getItem(0)
									.getStarName();
					txt_starname.setText(starName);
					txt_starname.setMaxLines(2);
					
					txt_empty.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
				} else {
					// An empty page is undone so the same page is asked for again on the next
					// scroll. The empty text appears only when nothing has loaded at all.
					if (page > 1) page = page - 1;
					if (starPhotoListFeed.getItemCount() == 0) {
						txt_empty.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
					}
				}
			super.onPostExecute(results);
			}
			}
		}
	}
}
