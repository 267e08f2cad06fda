package com.nordevex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.nordevex.common.NoticeDialog;
import com.nordevex.stubs.Phone;
import com.nordevex.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone with the app on it, against the stub server loaded with the default catalogue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	protected Phone phone;
	protected final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void startPhone() throws Exception {
		StubServer.start();
		StubServer.log.clear();
		phone = new Phone();
	}

	/** Serves the default catalogue with one table (or value) replaced. */
	protected void serve(String table, String rowsJson) throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/catalogue.json")), StandardCharsets.UTF_8));
		data.put(table, new org.json.JSONTokener(rowsJson).nextValue());
		File file = File.createTempFile("catalogue", ".json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		StubServer.start(file);
	}

	/** Takes the server's place with a port that holds every request unanswered until closed. */
	protected ServerSocket stall(int port) throws Exception {
		StubServer.stop();
		return new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** Lets the loading dialog's 20 seconds pass. */
	protected void timeOut() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
	}

	protected void open(Class<?> screen) throws Exception {
		phone.open(new Intent(app, screen));
	}

	protected void await(BooleanSupplier condition) throws Exception {
		assertTrue(phone.until(condition, 15000));
	}

	/** Waits until a dialog of that kind shows, and gives it. */
	protected <T extends android.app.Dialog> T awaitDialog(Class<T> kind) throws Exception {
		await(() -> !phone.dialogs().isEmpty() && kind.isInstance(phone.dialogs().get(0)));
		return kind.cast(phone.dialogs().get(0));
	}

	/** Waits for the main screen's notice and closes it. */
	protected void closeNotice() throws Exception {
		awaitDialog(NoticeDialog.class);
		phone.tap("notice_top");
	}

	/** Opens a list screen and waits for its first rows. */
	protected android.widget.ListView openList(Class<?> screen) throws Exception {
		open(screen);
		android.widget.ListView list = view("list");
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** The view with that id name inside a row. */
	protected <T extends android.view.View> T child(android.view.View row, String idName) {
		return row.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
	}

	protected <T> T view(String idName) {
		@SuppressWarnings("unchecked")
		T v = (T) phone.find(idName);
		return v;
	}

	protected boolean served(String part) {
		synchronized (StubServer.log) {
			for (String line : StubServer.log) {
				if (line.contains(part)) {
					return true;
				}
			}
		}
		return false;
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("UserInfo", 0);
	}

	protected File sdcard(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** The centre colour of the picture the view shows. */
	protected static int colour(Drawable d) {
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	protected static int colour(ImageView v) {
		return colour(v.getDrawable());
	}

	/** The centre colour of a picture in the stub server's catalogue. */
	protected static int catalogueColour(String imgName) {
		Bitmap b;
		try (java.io.InputStream in = Files.newInputStream(Paths.get("stubs/data/img/" + imgName + ".png"))) {
			b = BitmapFactory.decodeStream(in);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
