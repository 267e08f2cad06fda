/*
 * Shows an information screen with three tabs. Three menu buttons choose which set of background
 * images fills up to three content views. Home, the back box and the system back key all close the
 * screen with a slide-right transition. onCreate makes this activity the click listener for every
 * button and starts with only the first content view visible. onClick dispatches by view id either
 * to swapTab or to finish, and onDestroy drops the view fields and hands the view tree to
 * RecycleUtils.
 */
package com.nordevex.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordevex.common.LogAsyncTask;
import com.nordevex.common.RecycleUtils;
import com.nordevex.common.SubMenuAni;
import com.nordevex.init.R;

public class LotteInfoViewActivity extends SubMenuAni implements OnClickListener
{
	/**
	 * Menu buttons. swapTab gives the selected one its _down background and the other two their
	 * _up background.
	 */
	private ImageView btn_menubar1;
	private ImageView btn_menubar2;
	private ImageView btn_menubar3;
	
	/**
	 * Content views. The first is shown on every tab; the second and third are visible only after
	 * tab 1 or 2 is selected.
	 */
	private ImageView img_content_lotte;
	private ImageView img_content_lotte2;
	private ImageView img_content_lotte3;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A child returning request code 0 with result code 0 (RESULT_CANCELED) closes this screen
		// as well.
		if ( requestCode == 0 && resultCode == 0) 
		{
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The window feature has to be requested before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.lotteinfoviewactivity);
		
		ImageView btn_home	= (ImageView) findViewById(R.id.btn_home);
		btn_home.setOnClickListener(this);
		
		RelativeLayout btn_back_box	= (RelativeLayout) findViewById(R.id.btn_back_box);
		btn_back_box.setOnClickListener(this);
		
		btn_menubar1 = (ImageView) findViewById(R.id.btn_menu1);
		btn_menubar1.setOnClickListener(this);
		
		btn_menubar2 = (ImageView) findViewById(R.id.btn_menu2);
		btn_menubar2.setOnClickListener(this);
		
		btn_menubar3 = (ImageView) findViewById(R.id.btn_menu3);
		btn_menubar3.setOnClickListener(this);
		
		img_content_lotte = (ImageView) findViewById(R.id.img_content_lotte);
		
		img_content_lotte2 = (ImageView) findViewById(R.id.img_content_lotte2);
		// The second and third images are hidden at start, so the screen opens in the same
		// single-image layout that swapTab(0) produces.
		img_content_lotte2.setVisibility(View.GONE);
		
		img_content_lotte3 = (ImageView) findViewById(R.id.img_content_lotte3);
		img_content_lotte3.setVisibility(View.GONE);
		
		
		LogAsyncTask logTask = new LogAsyncTask();
		logTask.execute(getApplicationContext(), 1, "5");
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Selects tab 0, 1 or 2. For tab 1, index 0 shows the first image alone, while index 1 or 2
	 * shows all three images with that tab's backgrounds. Any other index only runs the collection
	 * calls and leaves the views unchanged.
	 */
	private void swapTab(int tabIndex)
	{
		try
		{
			// Finalization and garbage collection are requested before new background drawables
			// are set, so images no longer referenced may be freed first.
			Runtime.getRuntime().runFinalization();
	    	System.gc();
	    	Runtime.getRuntime().gc();
	    	
			if ( tabIndex == 0 )
			{
				btn_menubar1.setBackgroundResource(R.drawable.btn_menubar1_down);
				btn_menubar2.setBackgroundResource(R.drawable.btn_menubar2_up);
				btn_menubar3.setBackgroundResource(R.drawable.btn_menubar3_up);
				img_content_lotte.setBackgroundResource(R.drawable.bg_companyintroduce);
				img_content_lotte2.setVisibility(View.GONE);
				img_content_lotte3.setVisibility(View.GONE);
				
			}
			else if ( tabIndex == 1 )
			{
				img_content_lotte2.setVisibility(View.GONE);
				
				btn_menubar1.setBackgroundResource(R.drawable.btn_menubar1_up);
				btn_menubar2.setBackgroundResource(R.drawable.btn_menubar2_down);
				btn_menubar3.setBackgroundResource(R.drawable.btn_menubar3_up);
				img_content_lotte.setBackgroundResource(R.drawable.bg_dutyfreeintroduce);
				img_content_lotte2.setBackgroundResource(R.drawable.bg_dutyfreeintroduce2);
				img_content_lotte3.setBackgroundResource(R.drawable.bg_dutyfreeintroduce3);
				
				img_content_lotte2.setVisibility(View.VISIBLE);
				img_content_lotte3.setVisibility(View.VISIBLE);
				
			}
			else if ( tabIndex == 2 )
			{
				img_content_lotte2.setVisibility(View.VISIBLE);
				
				btn_menubar1.setBackgroundResource(R.drawable.btn_menubar1_up);
				btn_menubar2.setBackgroundResource(R.drawable.btn_menubar2_up);
				btn_menubar3.setBackgroundResource(R.drawable.btn_menubar3_down);
				img_content_lotte.setBackgroundResource(R.drawable.bg_staravenue);
				img_content_lotte2.setBackgroundResource(R.drawable.bg_staravenue2);
				img_content_lotte3.setBackgroundResource(R.drawable.bg_staravenue3);
				
				img_content_lotte2.setVisibility(View.VISIBLE);
				img_content_lotte3.setVisibility(View.VISIBLE);
				
			}
		}
		catch(Exception e)
		{
			// A failure part-way through is only printed, which can leave some buttons or images
			// switched and others not.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Back box and home share one exit path: drop the view fields, finish, then apply the
		// slide-right animation, the same exit as onBackPressed.
		case R.id.btn_back_box:
		case R.id.btn_home:
			btn_menubar1 = null;
			btn_menubar2 = null;
			btn_menubar3 = null;
			
			img_content_lotte = null;
			
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case R.id.btn_menu1:
			swapTab(0);
			break;
		case R.id.btn_menu2:
			swapTab(1);
			break;
		case R.id.btn_menu3:
			swapTab(2);
			break;
		default:
			break;
		}
	} 
	
	@Override
	public void onBackPressed() 
	{
		finish();
		// overridePendingTransition has to come after finish to take effect on this exit.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() 
	{
		btn_menubar1 = null;
		btn_menubar2 = null;
		btn_menubar3 = null;
		
		img_content_lotte = null;
		
		// The view fields are already null at this point, so the recursive recycle and the
		// collection request run on a tree this activity no longer references.
		RecycleUtils.recursuveRecycle(getWindow().getDecorView());
		System.gc();
		
		super.onDestroy();
	}
}
