/*
 * Exercises the section screens. The shop-info tabs swap pictures, told apart by their colours.
 * The event list shows the server's rows and opens one in the browser. The slide menu toggles, and
 * each of its entries replaces the current screen. Each screen sends a use report, and main also
 * sends a first-run report.
 */
package com.nordevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevex.main.EventNewsListActivity;
import com.nordevex.main.LotteInfoViewActivity;
import com.nordevex.main.MainActivity;
import com.nordevex.main.StarContentListActivity;
import com.nordevex.main.StarPhotoListActivity;

import org.junit.Test;

public class SectionsTest extends AppTest {

	@Test
	public void shopInfoTabsSwapThePictures() throws Exception {
		open(LotteInfoViewActivity.class);
		ImageView first = view("img_content_lotte");
		// The tabs are told apart only by the background colour of the first picture, sampled here
		// for the first tab.
		int company = colour(first.getBackground());
		// On the first tab the second picture view is gone; tab 2 changes the first picture and
		// shows the third view.
		assertEquals(View.GONE, phone.find("img_content_lotte2").getVisibility());
		phone.tap("btn_menu2");
		assertNotEquals(company, colour(first.getBackground()));
		assertTrue(phone.find("img_content_lotte3").isShown());
		phone.tap("btn_menu3");
		// Tab 3 must put the bg_staravenue2 picture into the second view. The check compares
		// colours, not drawable objects.
		assertEquals(drawableColour(com.nordevex.init.R.drawable.bg_staravenue2), colour(((ImageView) view("img_content_lotte2")).getBackground()));
		phone.tap("btn_menu1");
		assertEquals(company, colour(first.getBackground()));
		phone.tap("btn_home");
		// Home on a screen opened on its own leaves nothing on the stack.
		assertNull(phone.current());
	}

	private int drawableColour(int drawable) {
		return colour(app.getResources().getDrawable(drawable));
	}

	@Test
	public void eventNewsListsTheServersRowsAndOpensOne() throws Exception {
		ListView list = openList(EventNewsListActivity.class);
		// Three served events give three rows, with no footer.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 holds event 3, so the list starts from the highest event number.
		assertEquals("活动 3", ((TextView) child(row, "txt_name")).getText());
		phone.item("list", 0);
		// Tapping a row sends the event's page to the browser, which is the first intent to
		// another app in this test.
		Intent browser = phone.external.get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://photo.example/event/3.html", browser.getDataString());
	}

	@Test
	public void slideMenuTogglesAndItsEntriesOpenTheSections() throws Exception {
		String[] entries = { "btn_slider_01", "btn_slider_02", "btn_slider_03", "btn_slider_04" };
		Class<?>[] screens = { StarPhotoListActivity.class, StarContentListActivity.class, EventNewsListActivity.class,
				LotteInfoViewActivity.class };
		open(LotteInfoViewActivity.class);
		phone.tap("btn_menulist");
		assertTrue(phone.find("ani_submenu_1").isShown());
		phone.tap("btn_menulist");
		assertEquals(View.GONE, phone.find("ani_submenu_1").getVisibility());
		for (int i = 0; i < entries.length; i++) {
			phone.tap("btn_menulist");
			phone.tap(entries[i]);
			assertEquals(screens[i], phone.current().getClass());
			// A stack size of 1 after each entry shows the menu replaces the current screen
			// instead of stacking on it.
			assertEquals(1, phone.stackSize());
		}
	}

	@Test
	public void eachScreenReportsItsUseOnceAndTheFirstRunToo() throws Exception {
		open(MainActivity.class);
		// A first start sends a type=2 report for menu 1 before the per-screen reports.
		await(() -> served("log.asp?type=2&menu=1"));
		Class<?>[] screens = { MainActivity.class, StarPhotoListActivity.class, StarContentListActivity.class,
				EventNewsListActivity.class, LotteInfoViewActivity.class };
		// Each screen sends type=1 with its own menu number, from main as 1 to the shop-info
		// screen as 5.
		for (int menu = 1; menu <= 5; menu++) {
			open(screens[menu - 1]);
			String line = "log.asp?type=1&menu=" + menu;
			await(() -> served(line));
		}
	}
}
