/*
 * Shows a notice popup whose layout depends on the feed item's notice type: text only, text with a
 * link, poster, or poster with a link. The themed constructor must be used, because it inflates
 * the layout whose views chkNotice looks up by id. chkNotice then wires the close and
 * don't-show-again buttons, fills the views and shows the dialog. The don't-show-again button
 * writes the item's reg id to the "UserInfo" preferences under "noticeIdx". Link buttons open the
 * URL kept in their tag through the owner activity, which is set only when the constructor
 * receives an Activity.
 */
package com.nordevex.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevex.handler.StarPhotoListItem;
import com.nordevex.init.R;

public class NoticeDialog extends Dialog{

	/**
	 * Inflates no layout; only the themed constructor prepares the views that chkNotice needs.
	 */
	public NoticeDialog(Context context) {
		super(context);
		
	}
	public NoticeDialog(final Context context, int themes) {
		super(context,themes);
		setContentView(R.layout.notice_box);		
		if (context instanceof Activity) {			
			this.setOwnerActivity((Activity) context);
		}
		// This animation style is applied to the dialog window as it shows and dismisses.
		getWindow().getAttributes().windowAnimations = R.style.NoticeAnimation;
	}
	
	/**
	 * The bitmap arrives already loaded; this method only displays it for types 3 and 4 and does
	 * not fetch posterUrl itself.
	 */
	public void chkNotice(final StarPhotoListItem feed, final Context context, Bitmap bitmap) {	
		
		try {
			// 닫기 버튼시 이벤트
			RelativeLayout btn_notice_close = (RelativeLayout) findViewById(R.id.notice_top);
			btn_notice_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			// 하루보지않기  버튼시 이벤트
			TextView btn_daysave = (TextView) findViewById(R.id.btn_daysave);
			btn_daysave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences mPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mPreferences.edit();
					// Only the most recently dismissed id is kept, since each press overwrites the
					// same key.
					editor.putInt("noticeIdx", feed.getRegId());
					editor.commit();
					
					dismiss();
				}	});
			
			//이미지 지정하기
			TextView txt_notice = (TextView) findViewById(R.id.txt_notice);
			ImageView img_poster_main = (ImageView) findViewById(R.id.img_poster_main);
			ImageView btn_link_main = (ImageView) findViewById(R.id.btn_link_main);
			LinearLayout box_btn_link = (LinearLayout) findViewById(R.id.box_btn_link);			
			
			//전달받은값을 넘긴다
			String noticeMsg = feed.getUText();			
			String posterUrl = feed.getPosterUrl();
			String link = feed.getLinkUrl();
			int notiType = feed.getNotiType();
					
			// The link is stored in the button's tag, so the click listeners read it from the
			// clicked view rather than capturing the local variable.
			btn_link_main.setTag(link);
			
			/* NOTI_TYPE
			 * 1 : 글만, 
			 * 2 : 글+링크, 
			 * 3 : 포스터
			 * 4 : 포스터+링크*/
			if (notiType == 1) {	
	   			txt_notice.setText(noticeMsg);				
				img_poster_main.setVisibility(View.GONE);
				btn_link_main.setVisibility(View.GONE);
				box_btn_link.setVisibility(View.GONE);
					
			} else if (notiType == 2) {		
				txt_notice.setText(noticeMsg);
				img_poster_main.setVisibility(View.GONE);
				
				btn_link_main.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						String link = (String)v.getTag();
						
						Intent intentNotice = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				    	// getOwnerActivity returns a value only if the constructor received an
				    	// Activity as its context.
				    	getOwnerActivity().startActivity(intentNotice);
						dismiss();	
					}
				});
			} else if (notiType == 3) {
				txt_notice.setVisibility(View.GONE);
				
				try {					
					if (posterUrl.contains("http://")) {
						img_poster_main.setImageBitmap(bitmap);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
				btn_link_main.setVisibility(View.GONE);
				box_btn_link.setVisibility(View.GONE);
				
			} else if(notiType == 4) {
				txt_notice.setVisibility(View.GONE);
				
				try {					
					if (posterUrl.contains("http://")) {
						img_poster_main.setImageBitmap(bitmap);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
				
				btn_link_main.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						String link = (String)v.getTag();
						
						Intent intentNotice = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				    	getOwnerActivity().startActivity(intentNotice);
						dismiss();
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		
		// Dismissing first means a second call on a dialog already on screen closes it and reopens
		// it with the new content.
		dismiss();
		show();
	}
	
	
	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		// Setting a cancel listener also closes the dialog if it is showing.
		dismiss();
		
		super.setOnCancelListener(listener);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void setOnShowListener(DialogInterface.OnShowListener listener) {
		super.setOnShowListener(listener);
	}
}
