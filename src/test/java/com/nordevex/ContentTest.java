/*
 * Robolectric tests of the star content list, the album grid and the photo viewer. They cover the
 * video tab opening players and the album tab listing albums, with the More footer kept right
 * across tabs. They also cover timed-out and abandoned loads, which must close their dialogs or be
 * cancelled. Finally they cover grid paging and the viewer's wrap-around and full-picture mode,
 * plus saving a photo as wallpaper with and without external storage.
 */
package com.nordevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevex.main.PictureGridListActivity;
import com.nordevex.main.PictureSaveActivity;
import com.nordevex.main.StarContentListActivity;
import com.nordevex.stubs.StubServer;
import com.nordevex.stubs.WallpaperStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.ServerSocket;

public class ContentTest extends AppTest {

	private ListView openContents() throws Exception {
		return openList(StarContentListActivity.class);
	}

	/**
	 * Switches to the album tab (two albums), opens the second album and waits for the grid's
	 * first page.
	 */
	private GridView openAlbum() throws Exception {
		ListView list = openContents();
		phone.tap("btn_album_right");
		await(() -> list.getAdapter().getCount() == 2);
		phone.item("list", 1); // 金秀贤 写真集, 14 photos
		await(() -> phone.current() instanceof PictureGridListActivity);
		GridView grid = view("gridlist");
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return grid;
	}

	private ViewPager openViewer() throws Exception {
		openAlbum();
		phone.item("gridlist", 1);
		await(() -> phone.current() instanceof PictureSaveActivity);
		return view("pager");
	}

	@Test
	public void videosPlayInAViewerAndTheAlbumTabListsAlbums() throws Exception {
		ListView list = openContents();
		// The first page holds ten videos, plus one footer view in the count.
		assertEquals(10 + 1, list.getAdapter().getCount());
		phone.item("list", 0);
		Intent play = phone.external.get(0);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://cns1.content.example/video/v12.mp4", play.getDataString());
		phone.scroll("list", 10);
		phone.tap("btn_more");
		// After scrolling to the footer, More brings one more video, so the count is 11 videos
		// plus the footer.
		await(() -> list.getAdapter().getCount() == 12);

		phone.tap("btn_album_right");
		await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("共 3 张", ((TextView) child(row, "txt_title")).getText());
		phone.tap("btn_movie_left");
		// Going back to the videos reloads the first page, which is again 10 rows plus the footer.
		await(() -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void theAlbumTabKeepsItsMoreButtonAfterTheShortLastVideoPage() throws Exception {
		// Eleven albums make the album tab's first page full, so it needs its More footer.
		StringBuilder albums = new StringBuilder("[");
		for (int i = 1; i <= 11; i++) {
			albums.append(i > 1 ? "," : "").append("{\"regID\":" + i + ",\"regDate\":\"2026-11-20 10:00:00\",\"starName\":\"a\",\"title\":\"a\",\"file\":\"a01_cover\"}");
		}
		serve("albums", albums + "]");
		ListView list = openContents();
		phone.scroll("list", 10);
		phone.tap("btn_more");
		// The one-video second page removed the footer, and switching to albums must add it back.
		await(() -> list.getAdapter().getCount() == 12); // the short page took the footer away
		phone.tap("btn_album_right");
		await(() -> list.getAdapter().getCount() >= 10);
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void aTimedOutLoadClosesItsDialogAndShowsTheEmptyText() throws Exception {
		// Port 80 now accepts connections but never answers. Advancing the clock 20 seconds fires
		// the loading dialog's timeout, which cancels the load.
		try (ServerSocket silent = stall(80)) {
			open(StarContentListActivity.class);
			timeOut();
		}
		await(() -> phone.find("txt_empty").isShown());
		assertTrue(phone.dialogs().isEmpty());
	}

	@Test
	public void leavingTheListOrTheGridWhileAPageLoadsCancelsIt() throws Exception {
		openAlbum();
		try (ServerSocket silent = stall(80)) {
			// Scrolling to the grid's end starts a page load that hangs. The first back closes its
			// dialog and the second leaves the grid, and the load then fails after the grid has
			// gone without disturbing the list screen.
			phone.scroll("gridlist", 11);
			phone.back(); // the loading dialog
			phone.back(); // the grid
		}
		phone.waitFor(1000); // the refused load ends after the grid has gone
		assertTrue(phone.current() instanceof StarContentListActivity);

		try (ServerSocket silent = stall(80)) {
			phone.tap("btn_movie_left"); // back to the videos
			phone.back();
			phone.back();
		}
		phone.waitFor(1000);
		// The same sequence on the list's video tab closes the last screen, so none remains.
		assertNull(phone.current());
	}

	@Test
	public void albumGridPagesOnAtTheEndAndOpensTheViewer() throws Exception {
		GridView grid = openAlbum();
		// The grid's first page holds 12 photos and reaching the end loads the remaining 2. The
		// viewer receives the tapped position, 13, unchanged.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals("金秀贤 写真集", ((TextView) view("txt_starname")).getText().toString());
		phone.scroll("gridlist", 11);
		await(() -> grid.getAdapter().getCount() == 14);
		phone.item("gridlist", 13);
		await(() -> phone.current() instanceof PictureSaveActivity);
		assertEquals(13, phone.current().getIntent().getIntExtra("position", -1));
	}

	@Test
	public void viewerWrapsAroundAndDoubleTapShowsTheFullPicture() throws Exception {
		ViewPager pager = openViewer();
		// The pager lays the grid's 12 photos out three times, and tapping item 1 starts in the
		// middle copy at 12 + 1.
		assertEquals(12 + 1, pager.getCurrentItem()); // the twelve photos the grid holds, three times over
		ImageView page = view("bg_backcontent");
		int wanted = catalogueColour("a01_photo_0013"); // newest first: row 1 is the 13th photo
		await(() -> colour(page) == wanted);
		phone.waitFor(300);
		phone.page("pager", 11); // one past the first photo
		// Page 11 is the last page of the first copy, so it jumps to the last page of the middle
		// copy, 2 * 12 - 1 = 23. Page 24 is the first page of the third copy, so it jumps to 12.
		assertEquals(2 * 12 - 1, pager.getCurrentItem());
		phone.page("pager", 24); // one past the last
		assertEquals(12, pager.getCurrentItem());

		phone.doubleTap("bg_backcontent");
		ImageView full = view("popImg");
		await(() -> full.isShown() && full.getDrawable() != null && phone.dialogs().isEmpty());
		// With the server gone, the full picture cannot load. Leaving and re-entering full view
		// must still leave either no drawable or one that is not recycled, and must open nothing
		// outside the app.
		StubServer.stop(); // the full picture fails to load from here on
		phone.doubleTap("popImg");
		assertEquals(View.GONE, full.getVisibility());
		assertTrue(pager.isShown());
		await(() -> phone.dialogs().isEmpty());
		phone.doubleTap("bg_backcontent");
		await(() -> full.isShown() && phone.dialogs().isEmpty());
		assertTrue(full.getDrawable() == null || !((BitmapDrawable) full.getDrawable()).getBitmap().isRecycled());
		assertTrue(phone.external.isEmpty());
	}

	@Test
	public void saveHandsThePhotoToTheWallpaperChooserOrSetsItWithoutACard() throws Exception {
		openViewer();
		phone.tap("btn_backsave");
		// Declining the confirm dialog sends nothing. Accepting it sends ACTION_ATTACH_DATA for a
		// file that exists, and an OK result shows the completion message.
		phone.dialog(false);
		assertTrue(phone.external.isEmpty());
		phone.tap("btn_backsave");
		phone.dialog(true);
		await(() -> !phone.external.isEmpty());
		Intent attach = phone.external.get(0);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertTrue(new File(attach.getData().getPath()).isFile());
		phone.result(true, null);
		assertEquals(app.getString(com.nordevex.init.R.string.txt_backimg_complete),
				shadowOf(awaitDialog(AlertDialog.class)).getMessage().toString());
		phone.dialog(true);

		// Without external storage, the photo is written to the app data folder and set as
		// wallpaper directly, so no second outgoing intent appears.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		File appData = new File("data/data/com.nordevex.init");
		appData.mkdirs();
		try {
			phone.tap("btn_backsave");
			phone.dialog(true);
			awaitDialog(AlertDialog.class);
			assertNotNull(WallpaperStandIn.wallpaper);
			assertEquals(1, phone.external.size());
		} finally {
			new File(appData, "temp_wallpaper.png").delete();
			// Deletes the folder and then each parent in turn, stopping at the first one that is
			// not empty or cannot be deleted.
			for (File f = appData; f != null && f.delete(); f = f.getParentFile()) {
			}
		}
	}
}
