/*
 * Fetches JSON from a URL by HTTP POST and turns it into photo item objects. Each public method
 * calls getJsonString, which returns the response body or an empty string on any failure, then
 * walks a JSON array and copies each non-null field into a new item. getStarPhoto returns a map of
 * three parallel lists, while the two feed methods fill a StarPhotoListFeed, one from a top-level
 * array and one from the array under "Rows". Parse errors are caught and printed, never thrown to
 * the caller.
 */
package com.nordevex.parser;

import android.app.Activity;

import com.nordevex.common.Utils;
import com.nordevex.handler.StarPhotoDownItem;
import com.nordevex.handler.StarPhotoListFeed;
import com.nordevex.handler.StarPhotoListItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {


	/**
	 * Expects the response to be a top-level JSON array of records. The result map is filled only
	 * after every record parses, so an empty body, a non-array body or any error in one record
	 * yields a map with no keys at all.
	 */
	public static HashMap<String, Object> getStarPhoto(String _url, Activity act) {
		HashMap<String, Object> map = new HashMap<String, Object>(); 
		ArrayList<StarPhotoDownItem> starPhotoDownItemList = new ArrayList<StarPhotoDownItem>();
		ArrayList<String> arrayName = new ArrayList<String>();
		ArrayList<String> stringArray = new ArrayList<String>();
		String parsingString = getJsonString(_url);
		try {

			// An empty string from a failed request makes this constructor throw, which lands in
			// the catch below.
			JSONArray jsonArray = new JSONArray(parsingString);

			for(int i=0; i<jsonArray.length(); i++) {
				StarPhotoDownItem item = new StarPhotoDownItem();
				JSONObject arrayObj = jsonArray.getJSONObject(i);
				boolean isFrame = false;

				if (!arrayObj.isNull("regID")) {
					String regID = arrayObj.getString("regID");
					item.setRegId(regID);
				}
				if (!arrayObj.isNull("regDate")) {
					String regDate = arrayObj.getString("regDate");
					item.setRegDate(regDate);
				}

				if (!arrayObj.isNull("title")) {
					String title = arrayObj.getString("title");
					item.setTitle(title);
				}

				// Items without a star name are frames; the title is used as their name
				if (!arrayObj.isNull("starName")) {
					String starName = arrayObj.getString("starName");
					item.setStarName(starName);
				} else {
					// Reached when starName is missing or null; getString throws here if title is
					// also missing, which aborts the whole parse.
					String title = arrayObj.getString("title");
					item.setStarName(title);
					isFrame = true;
				}

				if (!arrayObj.isNull("url01")) {
					String url01 = arrayObj.getString("url01");
					item.setUrl01(url01);
					item.setFname(getFname(url01));
				}

				if (!arrayObj.isNull("url02")) {
					String url02 = arrayObj.getString("url02");
					item.setUrl02(url02);
				}

				if (!arrayObj.isNull("thumUrl01")) {
					String thumUrl01 = arrayObj.getString("thumUrl01");
					// The thumbnail is built on the download base derived from url01, so a record
					// with thumUrl01 but no url01 throws here and ends the parse.
					String url01 = arrayObj.getString("url01");
					item.setThumbUrl01(Utils.getDownUrl(url01) + thumUrl01);
				}


				if (!arrayObj.isNull("thumUrl02")) {
					String thumUrl02 = arrayObj.getString("thumUrl02");
					String url01 = arrayObj.getString("url01");
					// Same rule as thumUrl01: the thumbnail is prefixed with the base derived from
					// url01.
					item.setThumbUrl02(Utils.getDownUrl(url01) + thumUrl02);
				}


				// Each record adds two entries to both lists, keeping them the same length and
				// aligned. Index 2k holds the thumbnail and index 2k+1 holds the full image, or
				// the frame image when isFrame is set. For example, record 1 fills indexes 2 and
				// 3.
				arrayName.add(item.getName());
				stringArray.add(item.getThumbUrl(act));
				arrayName.add(item.getName());
				if (isFrame) {
					stringArray.add(item.getFrameUrl(act));
				} else {
					stringArray.add(item.getImageUrl(act));
				}

				// The flag comes from the request URL, not the JSON, so every item from one call
				// gets the same value.
				if (_url.contains("list01.asp") ||
						_url.contains("list01_test.asp")) {
					item.setIsStarImg(1);
				} else {
					item.setIsStarImg(0);
				}

				starPhotoDownItemList.add(item);

			}

			// Reached only if the loop finished without an exception.
			map.put("url", stringArray);
			map.put("item", starPhotoDownItemList);
			map.put("name", arrayName);

		}catch(Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	private static String getFname(String url) {
		String whole = "";
		return whole;
	}



	/**
	 * Unlike getStarPhoto, items are added one by one. If a later record throws, the records
	 * parsed before it stay in the returned feed.
	 */
	public static StarPhotoListFeed getStarPhotoListFeed(String _url) {
		StarPhotoListFeed feed = new StarPhotoListFeed();

		String parsingString = getJsonString(_url);
		// An empty body means the request failed or returned nothing, and the feed is returned
		// with no items.
		if(!parsingString.isEmpty()) {
			try {
				JSONArray jsonArray = new JSONArray(parsingString);



				for(int i=0; i<jsonArray.length(); i++) {
					JSONObject arrayObj = jsonArray.getJSONObject(i);
					StarPhotoListItem item = new StarPhotoListItem();

					if (!arrayObj.isNull("regID")) {
						// getInt throws if the value is not numeric, which ends the loop with only
						// the earlier items kept.
						int regID = arrayObj.getInt("regID");
						item.setRegId(regID);
					}

					if (!arrayObj.isNull("regDate")) {
						String regDate = arrayObj.getString("regDate");
						item.setRegdate(regDate);
					}

					if (!arrayObj.isNull("starName")) {
						String starName = arrayObj.getString("starName");
						item.setStarName(starName);
					}

					if (!arrayObj.isNull("title")) {
						String title = arrayObj.getString("title");
						item.setTitle(title);
					}

					if (!arrayObj.isNull("url")) {
						String url = arrayObj.getString("url");
						item.setUrl(url);
					}
					if (!arrayObj.isNull("thumUrl01")) {
						String thumUrl01 = arrayObj.getString("thumUrl01");

						item.setThumUrl01(thumUrl01);
					}


					if (!arrayObj.isNull("thumUrl02")) {
						String thumUrl02 = arrayObj.getString("thumUrl02");
						item.setThumUrl02(thumUrl02);
					}

					if (!arrayObj.isNull("uText")) {
						String uText = arrayObj.getString("uText");
						item.setUText(uText);
					}


					if (!arrayObj.isNull("linkUrl")) {
						String linkUrl = arrayObj.getString("linkUrl");
						item.setLinkUrl(linkUrl);
					}

					if (!arrayObj.isNull("posterUrl")) {
						String posterUrl = arrayObj.getString("posterUrl");
						item.setPosterUrl(posterUrl);
					}

					if (!arrayObj.isNull("notiType")) {
						int notiType = arrayObj.getInt("notiType");
						item.setNotiType(notiType);
					}

					if (!arrayObj.isNull("cnt")) {
						int cnt = arrayObj.getInt("cnt");
						item.setCnt(cnt);
					}


					if (!arrayObj.isNull("url01")) {
						String url01 = arrayObj.getString("url01");
						item.setUrl01(url01);

					}

					if (!arrayObj.isNull("url02")) {
						String url02 = arrayObj.getString("url02");
						item.setUrl02(url02);
					}

					if (!arrayObj.isNull("flag")) {
						String flag = arrayObj.getString("flag");
						item.setFlag(flag);
					}

					feed.addItem(item);

				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return feed;

	}

	/**
	 * Expects a JSON object whose "Rows" key holds the record array. Only the basic fields are
	 * read here, and the star name comes from the "name" key instead of "starName".
	 */
	public static StarPhotoListFeed getStarPhotoListFeedRows(String _url) {
		String parsingString = getJsonString(_url);
		StarPhotoListFeed feed = new StarPhotoListFeed();
		JSONArray datasArray = null;
		if(!parsingString.isEmpty()) {
			try {
				JSONObject dataJsonObj = new JSONObject(parsingString);
				// getJSONArray throws if "Rows" is missing or not an array, so the feed comes back
				// empty.
				datasArray = dataJsonObj.getJSONArray("Rows");
				for(int i=0; i<datasArray.length(); i++) {
					JSONObject arrayObj = datasArray.getJSONObject(i);
					StarPhotoListItem item = new StarPhotoListItem();

					if (!arrayObj.isNull("regID")) {
						int regID = arrayObj.getInt("regID");
						item.setRegId(regID);
					}

					if (!arrayObj.isNull("regDate")) {
						String regDate = arrayObj.getString("regDate");
						item.setRegdate(regDate);
					}

					if (!arrayObj.isNull("name")) {
						String starName = arrayObj.getString("name");
						item.setStarName(starName);
					}

					if (!arrayObj.isNull("title")) {
						String title = arrayObj.getString("title");
						item.setTitle(title);
					}

					if (!arrayObj.isNull("url")) {
						String url = arrayObj.getString("url");
						item.setUrl(url);
					}
					if (!arrayObj.isNull("thumUrl01")) {
						String thumUrl01 = arrayObj.getString("thumUrl01");

						item.setThumUrl01(thumUrl01);
					}


					if (!arrayObj.isNull("thumUrl02")) {
						String thumUrl02 = arrayObj.getString("thumUrl02");

						item.setThumUrl02(thumUrl02);
					}


					feed.addItem(item);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

		}

		return feed;
	}


	/**
	 * Returns the response body as text, or "" if building the request, connecting or reading
	 * fails. Callers rely on that empty string to detect failure.
	 */
	private static String getJsonString(String _url) {
		String result = "";

		try
		{

			// Only the connection-establishment timeout is set, in milliseconds.
			int timeoutConnection = 20000; //20초 timeout
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpPost post= new HttpPost(_url);
			// The body is read in full inside the handler, so the content is consumed before
			// execute returns and before the client is shut down.
			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

				@Override
				public String handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {
					HttpEntity resEntity = response.getEntity();
					return Utils.convertStreamToString(resEntity.getContent());

				}

			};
			result = client.execute(post,responseHandler);
			// Each call builds its own client, so its connection manager is shut down once the
			// body has been read.
			client.getConnectionManager().shutdown();

		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
}
