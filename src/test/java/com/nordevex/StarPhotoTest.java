/*
 * Tests the star photo list and the download path behind it. The first tests cover the list
 * itself: row contents and the new mark, paging through the "more" footer, the empty text, leaving
 * while a load hangs, and rows that are reused before their picture arrives. The rest cover
 * tapping a star with new photos. That path asks a yes/no question, downloads photos and frames to
 * the card, records them in the database and preferences, and opens the compose screen. A photo
 * missing on the server keeps the list open and records nothing.
 */
package com.nordevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevex.common.StarImagesDBAdapter;
import com.nordevex.handler.StarPhotoDownItem;
import com.nordevex.main.StarPhotoListActivity;
import com.nordevex.main.SynthesisActivity;

import org.junit.Test;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StarPhotoTest extends AppTest {

	private ListView openList() throws Exception {
		return openList(StarPhotoListActivity.class);
	}

	@Test
	public void starRowsShowNameCountAndNewMark() throws Exception {
		// The first star is dated today so its row gets the new mark. The other two carry an older
		// date.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The %3$s specifier reuses the star's name as its title.
		String star = "{\"regID\":%d,\"regDate\":\"%s 09:00:00\",\"starName\":\"%s\",\"title\":\"%3$s\",\"thumb\":\"s01_thumb\"}";
		serve("stars", "[" + String.format(star, 12, today, "裴秀智") + "," + String.format(star, 3, "2026-01-01", "尼坤") + ","
				+ String.format(star, 1, "2026-01-01", "金秀贤") + "]");
		ListView list = openList();
		assertEquals(3, list.getAdapter().getCount()); // a short page: no "more" footer
		View row = list.getAdapter().getView(1, null, list);
		// Row 1 is the second star served, so the rows follow the served order.
		assertEquals("尼坤", ((TextView) child(row, "txt_name")).getText().toString());
		assertEquals("共 2 张", ((TextView) child(row, "txt_title")).getText().toString());
		assertEquals(View.GONE, child(row, "img_new").getVisibility());
		View newest = list.getAdapter().getView(0, null, list);
		// Only the row dated today shows the new mark; row 1's older date hides it.
		assertEquals(View.VISIBLE, child(newest, "img_new").getVisibility());
	}

	@Test
	public void moreLoadsTheNextPage() throws Exception {
		ListView list = openList();
		assertEquals(10 + 1, list.getAdapter().getCount()); // ten stars and the "more" footer
		// The scroll to row 10 reaches the footer before the "more" button is tapped.
		phone.scroll("list", 10);
		phone.tap("btn_more");
		// Page 2 brings two more stars, 10 + 2 = 12 rows. The footer then goes, since the page
		// came back short.
		await(() -> list.getAdapter().getCount() == 12);
		assertEquals(0, list.getFooterViewsCount());
		// The second page is requested as page=2 with top=10.
		assertTrue(served("list01.asp?regID=0&opt=SL&orderBy=desc&top=10&page=2"));
	}

	@Test
	public void emptyTextWhenTheServerHasNoStars() throws Exception {
		serve("stars", "[]");
		open(StarPhotoListActivity.class);
		TextView empty = view("txt_empty");
		// An empty array must make the empty text visible once the load ends.
		await(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void leavingWhileTheListLoadsCancelsTheLoad() throws Exception {
		// The port-80 socket stays open only for the two back presses, and is closed on leaving
		// the try block.
		try (ServerSocket silent = stall(80)) {
			open(StarPhotoListActivity.class);
			phone.back(); // the loading dialog
			phone.back(); // the list
		}
		phone.waitFor(1000); // the refused load ends after the list has gone
		assertNull(phone.current());
	}

	@Test
	public void rowsShowTheirOwnPictureFromTheServer() throws Exception {
		ListView list = openList();
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, row, list); // the row is reused before the first picture arrives
		ImageView img = child(row, "img_star");
		int wanted = catalogueColour("s11_thumb");
		// The row must end up with its own picture, from the second item, not the one first asked
		// for it.
		await(() -> colour(img) == wanted);
		// The check is repeated after half a second so that a late picture for row 0 cannot
		// overwrite row 1's.
		phone.waitFor(500);
		assertEquals(wanted, colour(img));
	}

	@Test
	public void tappingAStarWithNewPhotosAsksDownloadsRecordsAndOpensCompose() throws Exception {
		openList();
		phone.item("list", 9); // 尼坤, three photos and frames on the server
		awaitDialog(AlertDialog.class);
		// The positive answer starts the download, and its progress box must show.
		phone.dialog(true);
		assertTrue(phone.find("box_progress").isShown());
		await(() -> phone.current() instanceof SynthesisActivity);
		assertTrue(sdcard(".StarPhoto/尼坤/s03_photo_0002_url01.png").isFile());
		assertTrue(sdcard(".StarPhoto/尼坤/s03_photo_0002_url01_thum02.png").isFile());
		assertTrue(sdcard(".StarPhoto/尼坤/s03_frame_0001_url02.png").isFile());
		StarImagesDBAdapter db = new StarImagesDBAdapter(app).open();
		// The highest photo regID recorded for this star is 121.
		assertEquals(121, db.getMaxRegId("尼坤"));
		StarPhotoDownItem frame = db.getFrameImages("尼坤").get(0);
		// The frame's regID is read back as a string.
		assertEquals("1000202", frame.getRegId());
		assertEquals("s03_frame_0001", frame.getFname());
		db.close();
		assertEquals("尼坤", prefs().getString("sendName", ""));
	}

	@Test
	public void aPhotoMissingOnTheServerIsNotRecordedAsDownloaded() throws Exception {
		// The second photo names a file that is not on the server.
		serve("photos", "[{\"regID\": 120, \"regDate\": \"2026-11-03 11:00:00\", \"starName\": \"尼坤\", \"file\": \"s03_photo_0001\"},"
				+ " {\"regID\": 121, \"regDate\": \"2026-11-03 11:00:00\", \"starName\": \"尼坤\", \"file\": \"missing\"}]");
		openList();
		phone.item("list", 9);
		awaitDialog(AlertDialog.class);
		phone.dialog(true);
		// The progress box hides and the list stays in front, so compose is not opened.
		await(() -> !phone.find("box_progress").isShown());
		assertTrue(phone.current() instanceof StarPhotoListActivity);
		StarImagesDBAdapter db = new StarImagesDBAdapter(app).open();
		// Zero for this star means not even the photo that did download was recorded.
		assertEquals(0, db.getMaxRegId("尼坤"));
		db.close();
	}

	@Test
	public void noKeepsTheListAndNothingNewOpensComposeDirectly() throws Exception {
		openList();
		phone.item("list", 9);
		awaitDialog(AlertDialog.class);
		// The negative answer keeps the list and downloads nothing, so no folder is made for the
		// star.
		phone.dialog(false);
		phone.waitFor(500);
		assertTrue(phone.current() instanceof StarPhotoListActivity);
		assertFalse(sdcard(".StarPhoto/尼坤").exists());

		phone.item("list", 0); // 裴秀智 has nothing new
		await(() -> phone.current() instanceof SynthesisActivity);
	}
}
