package com.nordevex.common;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 사용 로그 전송 : execute(Context, 로그 타입, 메뉴 코드).
 * 타입 1 은 화면 진입 (메뉴 1 메인, 2 스타포토, 3 스타콘텐츠, 4 이벤트뉴스, 5 롯데정보), 타입 2 는 첫 실행.
 * 실패해도 화면에는 아무 영향이 없다.
 */
public class LogAsyncTask extends AsyncTask<Object, Void, Integer> {

	@Override
	protected Integer doInBackground(Object... params) {
		Context context = (Context) params[0];
		int type = (Integer) params[1];
		String menu = (String) params[2];
		String phoneKey = "";
		try {
			phoneKey = Utils.getPhoneKey(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String url = String.format("http://photo.example/china/ldf20130506/log.asp?type=%d&menu=%s&phoneKey=%s&appStore=%s",
					type, menu, URLEncoder.encode(phoneKey == null ? "" : phoneKey), Utils.appstoreKey(context));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			int code = conn.getResponseCode();
			conn.disconnect();
			return code;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
