/*
 * Unlike a device, the main looper moves only inside step, by the real time since the last step,
 * so nothing queued on the main thread runs between commands.
 */
package com.nordevex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app's start on this machine, and the phone the tests drive: Robolectric hosts the app, this
 * class does the host's part. It starts the stub backend, launches the manifest's launcher
 * activity, runs the main looper in real time, follows the app's own activities (a back stack with
 * results), prints the intents sent to other apps, and takes typed commands (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	private static class Screen {
		ActivityController<? extends Activity> ctl;
		Activity requester;
		int requestCode;
		boolean stopped;
	}

	private final Deque<Screen> stack = new ArrayDeque<Screen>();
	public final List<Intent> external = new ArrayList<Intent>();
	private IntentForResult lastForResult;
	private Activity lastRequester;
	private long last = System.currentTimeMillis();
	private int shots = 0;

	public Phone() {
		// the phone has its memory card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void session() throws Exception {
		StubServer.start();
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
				for (String l; (l = in.readLine()) != null;) {
					lines.add(l);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("quit");
		});
		reader.setDaemon(true);
		reader.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launch);
		while (current() != null) {
			String line = lines.poll(50, TimeUnit.MILLISECONDS);
			step();
			if (line == null || line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			if (line.trim().equals("quit")) {
				break;
			}
			try {
				command(line.trim().split("\\s+"));
			} catch (Exception e) {
				System.out.println("  ! " + e);
			}
		}
		System.out.println(current() == null ? "the app has closed" : "bye");
		StubServer.stop();
	}

	private void command(String[] c) throws Exception {
		switch (c[0]) {
		case "screen": screen(); break;
		case "tap": tap(c[1]); break;
		case "item": item(c[1], Integer.parseInt(c[2])); break;
		case "page": page(c[1], Integer.parseInt(c[2])); break;
		case "scroll": scroll(c[1], Integer.parseInt(c[2])); break;
		case "doubletap": doubleTap(c[1]); break;
		case "drag": drag(c[1], Float.parseFloat(c[2]), Float.parseFloat(c[3])); break;
		case "dialog": dialog(c[1].equals("positive")); break;
		case "result": result(c[1].equals("ok"), c.length > 2 ? c[2] : null); break;
		case "back": back(); break;
		case "wait": waitFor((long) (Double.parseDouble(c[1]) * 1000)); break;
		default: System.out.println("  ? screen | tap <id> | item <id> <n> | page <id> <n> | scroll <id> <n> | doubletap <id> | drag <id> <dx> <dy>"
				+ " | dialog positive|negative | result ok|cancel [uri] | back | wait <s> | quit");
		}
		step();
	}

	// ---------------------------------------------------------------- host: activities and time

	public Activity open(Intent intent) throws Exception {
		Screen s = new Screen();
		s.requestCode = -1;
		Activity below = current();
		if (below != null) {
			stop(top());
		}
		s.ctl = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// Every in-app intent pushes a new screen. Launch modes and intent flags are not applied,
		// unlike on Android, so any clearing of the stack is left to the app finishing its own
		// activities.
		stack.push(s);
		s.ctl.setup().windowFocusChanged(true);
		System.out.println("== screen: " + intent.getComponent().getShortClassName());
		return s.ctl.get();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.peek().ctl.get();
	}

	public int stackSize() {
		return stack.size();
	}

	private Screen top() {
		return stack.peek();
	}

	/** Runs what is due on the main looper for the real time gone by, then follows the app. */
	public void step() throws Exception {
		long now = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - last)));
		last = now;
		for (int round = 0; round < 10 && follow(); round++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public void waitFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			Thread.sleep(20);
		}
		step();
	}

	/** Steps in real time until the condition holds; false after the time runs out. */
	public boolean until(BooleanSupplier condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	private boolean follow() throws Exception {
		boolean changed = false;
		Activity top = current();
		if (top == null) {
			return false;
		}
		for (IntentForResult r; (r = shadowOf(top).getNextStartedActivityForResult()) != null;) {
			ComponentName c = r.intent.getComponent();
			if (c != null && c.getPackageName().equals(top.getPackageName())) {
				Activity requester = current();
				open(r.intent);
				top().requester = requester;
				top().requestCode = r.requestCode;
			} else {
				// An intent for another package is only recorded and printed; no activity is
				// launched, and nothing answers until result is called.
				external.add(r.intent);
				lastForResult = r;
				lastRequester = current();
				// Only a start for a result stops the screen here. On Android, a covering activity
				// from a plain start would stop it as well.
				if (r.requestCode >= 0) {
					stop(top()); // the other app covers this screen until it answers
				}
				System.out.println("== to another app" + (r.requestCode >= 0 ? " (for result " + r.requestCode + ")" : "") + ": " + describe(r.intent));
			}
			changed = true;
		}
		for (Screen s : new ArrayList<Screen>(stack)) {
			if (s.ctl.get().isFinishing()) {
				boolean wasTop = s == top();
				stack.remove(s);
				if (!s.stopped) {
					s.ctl.pause().stop();
				}
				s.ctl.destroy();
				if (s.requestCode >= 0 && stack.contains(screenOf(s.requester))) {
					// The result arrives while the screen below is still stopped, before onRestart
					// and onStart. On Android, onActivityResult comes after onStart, just before
					// onResume; result() below keeps that order.
					deliver(s.requester, s.requestCode, shadowOf(s.ctl.get()).getResultCode(), shadowOf(s.ctl.get()).getResultIntent());
				}
				if (wasTop && !stack.isEmpty()) {
					Screen below = top();
					below.ctl.restart().resume().windowFocusChanged(true);
					below.stopped = false;
					System.out.println("== screen: " + below.ctl.get().getClass().getSimpleName());
				}
				changed = true;
			}
		}
		return changed;
	}

	private Screen screenOf(Activity a) {
		for (Screen s : stack) {
			if (s.ctl.get() == a) {
				return s;
			}
		}
		return null;
	}

	private void stop(Screen s) {
		if (!s.stopped) {
			s.ctl.pause().stop();
			s.stopped = true;
		}
	}

	private void deliver(Activity to, int requestCode, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(Activity.class, to, "onActivityResult", ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
	}

	/** Answers the last activity started for a result in another app, as that app would. */
	public void result(boolean ok, String uri) throws Exception {
		Screen s = screenOf(lastRequester);
		if (s != null && s.stopped) {
			s.ctl.restart();
		}
		deliver(lastRequester, lastForResult.requestCode, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				uri == null ? null : new Intent().setData(Uri.parse(uri)));
		if (s != null && s.stopped) {
			s.ctl.resume().windowFocusChanged(true);
			s.stopped = false;
		}
		step();
	}

	// ---------------------------------------------------------------- the screen

	public List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				shown.add(0, d);
			}
		}
		return shown;
	}

	/** The view with that id name: in a showing dialog first, and among several the one on screen. */
	public View find(String idName) {
		Activity a = current();
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		if (id == 0) {
			id = a.getResources().getIdentifier(idName, "id", "android");
		}
		List<View> found = new ArrayList<View>();
		for (Dialog d : dialogs()) {
			collect(d.getWindow().getDecorView(), id, found);
		}
		collect(a.getWindow().getDecorView(), id, found);
		for (View v : found) {
			if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
				return v;
			}
		}
		if (found.isEmpty()) {
			throw new IllegalArgumentException("no view " + idName);
		}
		return found.get(0);
	}

	private void collect(View v, int id, List<View> found) {
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	public void tap(String idName) throws Exception {
		find(idName).performClick();
		step();
	}

	public void item(String idName, int n) throws Exception {
		AdapterView<?> av = (AdapterView<?>) find(idName);
		if (av instanceof ListView) {
			shadowOf((ListView) av).performItemClick(n);
		} else {
			av.performItemClick(av.getAdapter().getView(n, null, av), n, av.getItemIdAtPosition(n));
		}
		step();
	}

	public void page(String idName, int n) throws Exception {
		((ViewPager) find(idName)).setCurrentItem(n);
		step();
	}

	/** Scrolls a list or grid to row n and lets it come to rest, as a fling would. */
	public void scroll(String idName, int n) throws Exception {
		AbsListView list = (AbsListView) find(idName);
		list.setSelection(n);
		step();
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		if (l != null) {
			l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		step();
	}

	public void doubleTap(String idName) throws Exception {
		View v = find(idName);
		long t = SystemClock.uptimeMillis();
		touch(v, t, t, MotionEvent.ACTION_DOWN, 0, 0);
		touch(v, t, t + 50, MotionEvent.ACTION_UP, 0, 0);
		touch(v, t + 100, t + 100, MotionEvent.ACTION_DOWN, 0, 0);
		touch(v, t + 100, t + 150, MotionEvent.ACTION_UP, 0, 0);
		step();
	}

	public void drag(String idName, float dx, float dy) throws Exception {
		View v = find(idName);
		long t = SystemClock.uptimeMillis();
		touch(v, t, t, MotionEvent.ACTION_DOWN, 0, 0);
		touch(v, t, t + 50, MotionEvent.ACTION_MOVE, dx, dy);
		touch(v, t, t + 100, MotionEvent.ACTION_UP, dx, dy);
		step();
	}

	private void touch(View v, long down, long time, int action, float dx, float dy) {
		MotionEvent e = MotionEvent.obtain(down, time, action, v.getWidth() / 2f + dx, v.getHeight() / 2f + dy, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	public void dialog(boolean positive) throws Exception {
		for (Dialog d : dialogs()) {
			if (d instanceof AlertDialog) {
				((AlertDialog) d).getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
				break;
			}
		}
		step();
	}

	public void back() throws Exception {
		List<Dialog> shown = dialogs();
		if (!shown.isEmpty()) {
			// The newest dialog gets onBackPressed directly, with no key events sent.
			shown.get(0).onBackPressed();
		} else {
			Activity a = current();
			try {
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} catch (ProcessStandIn.Killed e) {
				// When the app kills its process, the stack is just emptied; no screen is
				// destroyed.
				stack.clear(); // the app killed its own process
				return;
			}
		}
		step();
	}

	public void screen() throws Exception {
		Activity a = current();
		System.out.println("  activity: " + a.getClass().getSimpleName());
		for (Dialog d : dialogs()) {
			System.out.println("  dialog: " + d.getClass().getSimpleName());
			print(d.getWindow().getDecorView(), "    ");
		}
		System.out.println("  views:");
		print(a.getWindow().getDecorView(), "    ");
		View decor = a.getWindow().getDecorView();
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(shot);
			decor.draw(canvas);
			for (Dialog d : dialogs()) {
				View dv = d.getWindow().getDecorView();
				canvas.save();
				canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
				dv.draw(canvas);
				canvas.restore();
			}
			File file = new File("target/screens", String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("  picture: " + file.getPath());
		}
	}

	private void print(View v, String indent) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		String id = v.getId() > 0 ? name(v.getId()) : null;
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		boolean image = v instanceof ImageView && (((ImageView) v).getDrawable() != null || v.getBackground() != null);
		if (id != null || !text.isEmpty()) {
			System.out.println(indent + (id == null ? "-" : id) + "  " + v.getClass().getSimpleName()
					+ (text.isEmpty() ? "" : "  \"" + text + "\"") + (image ? "  [image]" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + (id == null ? "" : "  "));
			}
		}
	}

	private String name(int id) {
		try {
			return current().getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return null;
		}
	}

	private static String describe(Intent i) {
		StringBuilder b = new StringBuilder("action=" + i.getAction() + " data=" + i.getData() + " type=" + i.getType());
		Bundle extras = i.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				b.append(" ").append(key).append("=").append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
						: value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
			}
		}
		return b.toString();
	}
}
