/*
 * Shows an event notice page inside a dialog. The constructor inflates the layout, sets the owner
 * activity and applies the window animation. chkNotice must then be called once: it wires the
 * close area and the "don't show for a day" button, enables JavaScript and loads the item's link
 * into the WebView, and only then shows the dialog. The day button stores the item's registration
 * id in the "UserInfo" preferences under "noticeIdx" before dismissing.
 */
package com.nordevex.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevex.handler.StarPhotoListItem;
import com.nordevex.init.R;

/**
 * 촛불 이벤트 공지 : 공지의 linkUrl (/app35/index.php) 페이지를 팝업 안에서 보여준다.
 */
public class CandleEvtNotice extends Dialog {

	public CandleEvtNotice(Activity activity, int themes) {
		super(activity, themes);
		setContentView(R.layout.candle_notice);
		setOwnerActivity(activity);
		getWindow().getAttributes().windowAnimations = R.style.NoticeAnimation;
	}

	/**
	 * If any view lookup or the page load throws, the trace is printed and the method returns
	 * before show(), so the dialog stays hidden.
	 */
	public void chkNotice(final Context context, final StarPhotoListItem feed) {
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
					SharedPreferences.Editor editor = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
					editor.putInt("noticeIdx", feed.getRegId());
					// commit() writes synchronously, so the id is on disk before dismiss() runs.
					editor.commit();
					dismiss();
				}
			});

			WebView web_notice = (WebView) findViewById(R.id.web_notice);
			web_notice.getSettings().setJavaScriptEnabled(true);
			// With a plain WebViewClient, links followed inside the page stay in this WebView and
			// are not handed to another app.
			web_notice.setWebViewClient(new WebViewClient());
			web_notice.loadUrl(feed.getLinkUrl());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		show();
	}
}
