/*
 * Activity that acts as a bottom submenu: a menu button toggles a slide-up panel, and each menu
 * entry finishes this activity and opens one of four screens with a right-to-left slide
 * transition. subState records whether the panel is open and is passed into setSubMenuAni, which
 * either raises the panel above the bottom bar or hides it, then flips subState. onCreate also
 * replaces the thread StrictMode policy with one that permits everything on versions newer than
 * Froyo, which allows disk and network work on the main thread.
 */
package com.nordevex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordevex.init.R;
import com.nordevex.main.EventNewsListActivity;
import com.nordevex.main.LotteInfoViewActivity;
import com.nordevex.main.StarContentListActivity;
import com.nordevex.main.StarPhotoListActivity;

public class SubMenuAni extends Activity {
	
	/**
	 * false means the panel is hidden; only setSubMenuAni changes this value.
	 */
	private boolean subState = false;
	private RelativeLayout ani_submenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		System.gc();
		if (Utils.getAPIVersion() > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		//서브메뉴 애니메이션
		ani_submenu = (RelativeLayout) findViewById(R.id.ani_submenu_1);		
		//서브메뉴 버튼 이벤트
		ImageView btn_menulist = (ImageView) findViewById(R.id.btn_menulist);
		btn_menulist.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Passing the current state means a closed panel opens and an open panel closes.
				setSubMenuAni(subState, SubMenuAni.this);
			}
		});

		//1번 스타 포토 목록 불러오기
		ImageView slide_menu01 = (ImageView) findViewById(R.id.btn_slider_01);		
		// The row container and its icon each get a listener that opens the same screen, so a tap
		// anywhere on the row navigates.
		RelativeLayout slider_01 = (RelativeLayout) findViewById(R.id.slider_01);
		slider_01.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				// Each entry finishes this screen so that it does not stay in the back stack, then
				// starts the target; overridePendingTransition comes after startActivity so the
				// slide applies to that switch.
				finish();
				Intent intent = new Intent(SubMenuAni.this, StarPhotoListActivity.class);
				startActivity(intent);
				setResult(RESULT_CANCELED);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);				
			}
		});
		
		//1번 스타 포토 목록 불러오기
		slide_menu01.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				finish();
				Intent intent = new Intent(SubMenuAni.this, StarPhotoListActivity.class);
				startActivity(intent);
				setResult(RESULT_CANCELED);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);				
			}
		});		
		
		//2번 스타 콘텐츠 목록 불러오기
		ImageView slide_menu02 = (ImageView) findViewById(R.id.btn_slider_02);
		// As with the first entry, both the row and its icon open the content list.
		RelativeLayout slider_02 = (RelativeLayout) findViewById(R.id.slider_02);
		slider_02.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(SubMenuAni.this, StarContentListActivity.class);
				startActivity(intent);
				setResult(RESULT_CANCELED);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);				
			}
		});
		
		slide_menu02.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(SubMenuAni.this, StarContentListActivity.class);
				startActivity(intent);
				setResult(RESULT_CANCELED);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);				
			}
		});
		
		//3번 이벤트 뉴스 불러오기
		ImageView slide_menu03 = (ImageView) findViewById(R.id.btn_slider_03);		
		// Entries 3 and 4 wire only the icon; no row container is looked up for them.
		slide_menu03.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(SubMenuAni.this, EventNewsListActivity.class);
				startActivity(intent);
				setResult(RESULT_CANCELED);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);				
			}
		});
		
		//4번 롯데정보 불러오기
		ImageView slide_menu04 = (ImageView) findViewById(R.id.btn_slider_04);		
		slide_menu04.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(SubMenuAni.this, LotteInfoViewActivity.class);
				startActivity(intent);
				setResult(RESULT_CANCELED);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);				
			}
		});
		
		super.onCreate(savedInstanceState);
	}

	//서브메뉴 애니메이션 구현
	protected void setSubMenuAni(boolean ani, Context context) {
		// The panel's layout params are changed in place, so the new bottomMargin is applied
		// through that same object.
		RelativeLayout.LayoutParams plControl = (RelativeLayout.LayoutParams) ani_submenu.getLayoutParams();
		Log.e("@@ani======", "===>"+ani);
		if (!ani) {
			ani_submenu.setVisibility(View.VISIBLE);
			RelativeLayout bottom = (RelativeLayout) findViewById(R.id.bottom);
			int bottomHeight = bottom.getHeight();
			Log.e("@@bottomHeight======", "===>"+ bottomHeight);
			
			// The margin is the value Utils.DPFromPixel returns for 20 plus the bottom bar's
			// current height; if that value is 40 and the bar is 120 px tall, the margin is 160.
			// getHeight is 0 until the bar has been laid out.
			plControl.bottomMargin = Utils.DPFromPixel(20, context) +  bottomHeight;
			Log.e("@@plControl.bot", "===>"+plControl.bottomMargin);
			subState = true;
		} else {
			// Closing resets the margin to 0 before hiding the panel, so the next open always
			// computes the margin again.
			plControl.bottomMargin = 0;
			subState = false;
			ani_submenu.setVisibility(View.GONE);
		}
	}
}
