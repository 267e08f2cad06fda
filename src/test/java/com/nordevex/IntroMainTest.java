/*
 * Drives the intro and main screens through the phone and the stub server. The intro tests cover
 * the first and later frame fetches, what that fetch leaves on the card, in the database and in
 * preferences, and how the intro still reaches main when the server is down, a download stalls, or
 * the screen is paused and resumed. The last test cycles main's background and walks each section
 * button out and back home before backing out of the app.
 */
package com.nordevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.nordevex.common.StarImagesDBAdapter;
import com.nordevex.init.IntroActivity;
import com.nordevex.main.EventNewsListActivity;
import com.nordevex.main.LotteInfoViewActivity;
import com.nordevex.main.MainActivity;
import com.nordevex.main.StarContentListActivity;
import com.nordevex.main.StarPhotoListActivity;
import com.nordevex.stubs.StubServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class IntroMainTest extends AppTest {

	@Test
	public void introFetchesNewFramesRecordsThemAndOpensMain() throws Exception {
		open(IntroActivity.class);
		await(() -> phone.current() instanceof MainActivity);
		// On this first start the frame request carries regID 0.
		assertTrue(served("list02.asp?regID=0&orderBy=DESC&top=&title=액자"));
		// Each served frame leaves a picture file under the frame folder. The second check below
		// is for a thumbnail file.
		assertTrue(sdcard(".StarPhoto/액자/frame_shared01_url02.png").isFile());
		assertTrue(sdcard(".StarPhoto/액자/frame_shared02_url01_thum02.png").isFile());
		StarImagesDBAdapter db = new StarImagesDBAdapter(app).open();
		// The highest frame regID ends up both in the database and, two lines down, in the
		// regIdFrame preference, and both must agree.
		assertEquals(1000002, db.getMaxRegIdFrame());
		// Both served frames come back as rows for the name given here.
		assertEquals(2, db.getFrameImages("nobody").size());
		db.close();
		assertEquals(1000002, prefs().getInt("regIdFrame", 0));

		// a second start asks only for frames newer than the phone's
		open(IntroActivity.class);
		await(() -> served("list02.asp?regID=2&"));
	}

	@Test
	public void introMovesOnWithTheServerDown() throws Exception {
		// With the server stopped before the intro opens, every fetch fails. The intro must still
		// reach main and must create no frame folder.
		StubServer.stop();
		open(IntroActivity.class);
		await(() -> phone.current() instanceof MainActivity);
		assertFalse(sdcard(".StarPhoto/액자").exists());
	}

	@Test
	public void introMovesOnWhenAFrameDownloadStallsPastTheTimeout() throws Exception {
		serve("imageBase", "\"http://photo.example:81/img/\"");
		// A local socket on port 81 takes the download's connection but never writes a byte, so
		// the request hangs until the client's own timeout ends it.
		try (ServerSocket images = new ServerSocket(81, 50, InetAddress.getByName("127.0.0.1"))) {
			open(IntroActivity.class);
			try (Socket held = images.accept()) {
				timeOut();
				// the download's own read timeout ends the held request, then the intro moves on
				assertTrue(phone.until(() -> phone.current() instanceof MainActivity, 30000));
			}
		}
	}

	@Test
	public void introPausedAndResumedFetchesOnce() throws Exception {
		phone.open(new Intent(app, IntroActivity.class));
		Activity intro = phone.current();
		// A pause followed by a resume must not start the fetch a second time.
		new Instrumentation().callActivityOnPause(intro); // the screen goes off and on
		new Instrumentation().callActivityOnResume(intro);
		await(() -> phone.current() instanceof MainActivity);
		// The half-second wait lets a late second request reach the log before the count is taken.
		phone.waitFor(500);
		// The log is locked while it is streamed, so no line can be added in the middle of the
		// count.
		synchronized (StubServer.log) {
			assertEquals(1, StubServer.log.stream().filter(line -> line.contains("list02.asp")).count());
		}
	}

	@Test
	public void mainCyclesBackgroundsAndItsButtonsOpenTheSections() throws Exception {
		open(MainActivity.class);
		ViewSwitcher switcher = view("switcher");
		int first = colour((ImageView) switcher.getCurrentView());
		// 3200 ms is long enough for the switcher to move on, so the picture shown now must differ
		// in colour from the first one.
		phone.waitFor(3200);
		assertNotEquals(first, colour((ImageView) switcher.getCurrentView()));

		String[] buttons = { "btn_camera", "btn_movie", "btn_board", "btn_board2" };
		Class<?>[] screens = { StarPhotoListActivity.class, StarContentListActivity.class, EventNewsListActivity.class,
				LotteInfoViewActivity.class };
		// For each index i, button i must open screen i, and home must bring main back to the top.
		for (int i = 0; i < buttons.length; i++) {
			closeNotice();
			phone.tap(buttons[i]);
			assertEquals(screens[i], phone.current().getClass());
			phone.tap("btn_home");
			assertTrue(phone.current() instanceof MainActivity);
		}
		closeNotice();
		// Back on main, with no notice in the way, ends the last screen and leaves the phone with
		// no activity.
		phone.back();
		assertNull(phone.current());
	}
}
