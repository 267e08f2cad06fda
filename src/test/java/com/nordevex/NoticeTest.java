/*
 * Checks the notice dialog that main shows from the server's notice list. The tests cover how each
 * of the four notice types lays out its text, poster and link, the choice not to show a notice
 * again today, the link button's browser intent, a notice whose flag is not Y, and a candle-event
 * notice that opens its page in a web view.
 */
package com.nordevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevex.common.CandleEvtNotice;
import com.nordevex.common.NoticeDialog;
import com.nordevex.main.MainActivity;
import com.nordevex.stubs.StubServer;

import org.junit.Test;

public class NoticeTest extends AppTest {

	/**
	 * Builds a one-element JSON array. The notice text ends in the id, so id 13 gives a text
	 * ending in 13.
	 */
	private static String notice(int id, int type, String link, String poster, String flag) {
		return String.format("[{\"regID\":%d,\"notiType\":%d,\"uText\":\"通知 %d\",\"linkUrl\":\"%s\",\"posterUrl\":\"%s\",\"flag\":\"%s\"}]",
				id, type, id, link, poster, flag);
	}

	private Dialog showNotice(int id, int type) throws Exception {
		serve("notices", notice(id, type, "http://photo.example/notice/" + id + ".html",
				type >= 3 ? "http://photo.example/img/poster_02.png" : "", "Y"));
		// A fresh phone gives each notice an empty back stack, so the loop in the first test can
		// open main four times.
		phone = new com.nordevex.stubs.Phone();
		open(MainActivity.class);
		return awaitDialog(NoticeDialog.class);
	}

	@Test
	public void eachNoticeTypeShowsAsItsTypeSaysAndCloses() throws Exception {
		for (int type = 1; type <= 4; type++) {
			Dialog d = showNotice(10 + type, type);
			TextView text = view("txt_notice");
			ImageView poster = view("img_poster_main");
			// Worked through the loop: type 1 shows text only, type 2 text and link, type 3 a
			// poster, and type 4 a poster and a link.
			boolean hasPoster = type >= 3, hasLink = type % 2 == 0;
			assertEquals(hasPoster ? View.GONE : View.VISIBLE, text.getVisibility());
			if (!hasPoster) {
				assertEquals("通知 " + (10 + type), text.getText().toString());
			}
			// A poster only counts as shown if its view is on screen and also holds a drawable.
			assertEquals(hasPoster, poster.isShown() && poster.getDrawable() != null);
			assertEquals(hasLink, phone.find("btn_link_main").isShown());
			phone.tap("notice_top");
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void dontShowTodayKeepsThatNoticeHidden() throws Exception {
		showNotice(21, 1);
		phone.tap("btn_daysave");
		// The don't-show-today button stores the notice's id, 21, under noticeIdx.
		assertEquals(21, prefs().getInt("noticeIdx", 0));
		phone.back();
		// Clearing the log makes the await below wait for a notice request made by the second
		// open, not the first.
		StubServer.log.clear();
		open(MainActivity.class);
		await(() -> served("list04.asp"));
		// The extra second gives a late dialog time to appear before the test asserts that none is
		// showing.
		phone.waitFor(1000);
		assertTrue(phone.dialogs().isEmpty());
	}

	@Test
	public void linkButtonOpensTheBrowser() throws Exception {
		showNotice(31, 2);
		phone.tap("btn_link_main");
		// The newest intent sent to another app is the last one in the list.
		Intent browser = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://photo.example/notice/31.html", browser.getDataString());
	}

	@Test
	public void noticeNotFlaggedShowsNothing() throws Exception {
		serve("notices", notice(41, 1, "", "", "N"));
		open(MainActivity.class);
		await(() -> served("list04.asp"));
		phone.waitFor(1000);
		assertTrue(phone.dialogs().isEmpty());
	}

	@Test
	public void candleEventNoticeShowsItsLinkedPage() throws Exception {
		String link = "http://photo.example/app35/index.php?evt=candle";
		// This is the same type 2 as an ordinary link notice. With this link, though, the test
		// expects the candle dialog, whose web view loads the link itself.
		serve("notices", notice(51, 2, link, "", "Y"));
		open(MainActivity.class);
		awaitDialog(CandleEvtNotice.class);
		WebView page = view("web_notice");
		assertEquals(link, shadowOf(page).getLastLoadedUrl());
		phone.tap("notice_top");
		assertTrue(phone.dialogs().isEmpty());
	}
}
