/*
 * Robolectric tests of the compose screen. Each test starts from a star download that lands on
 * SynthesisActivity showing two star thumbnails. They check that the thumbnail and frame overlays
 * sit over the camera, and that the guide is remembered once dismissed. They cover a first shutter
 * press that shows the picture and a second that saves a JPEG and offers it for sharing, and the
 * editor's cancel and done results. They also cover going back from a picture, a crop that cannot
 * fit, and switching the camera's facing.
 */
package com.nordevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordevex.common.Constants;
import com.nordevex.init.wxapi.WXEntryActivity;
import com.nordevex.main.CameraPreview;
import com.nordevex.main.StarPhotoListActivity;
import com.nordevex.main.SynthesisActivity;
import com.nordevex.stubs.MediaScannerStandIn;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;

public class ComposeTest extends AppTest {

	@Before
	public void composeAfterAStarDownload() throws Exception {
		// The exit mode is static, so it is reset here; otherwise a value left by an earlier test
		// in the same process would carry over.
		Constants.setRestart(0);
		open(StarPhotoListActivity.class);
		await(() -> served("list01.asp?regID=0&opt=SL"));
		// The short pause lets the loaded list lay out before row 9 is tapped and the download is
		// confirmed.
		phone.waitFor(300);
		phone.item("list", 9); // 尼坤
		awaitDialog(AlertDialog.class);
		phone.dialog(true);
		await(() -> phone.current() instanceof SynthesisActivity);
		LinearLayout stars = view("box_horibox");
		await(() -> stars.getChildCount() == 2);
	}

	private int topColour(ImageView v) {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// Samples five pixels below the top edge, at the horizontal centre, so the check reads the
		// picture's top band rather than its middle.
		return b.getPixel(b.getWidth() / 2, 5);
	}

	private ImageView takePicture() throws Exception {
		phone.tap("btn_camera");
		ImageView taken = view("img_camera");
		// Waits until the taken picture is on screen and no processing dialog remains.
		await(() -> taken.isShown() && taken.getDrawable() != null && phone.dialogs().isEmpty());
		return taken;
	}

	@Test
	public void thumbnailsAndFramesOverlayTheCameraAndTheGuideStaysHidden() throws Exception {
		assertEquals(1, ((LinearLayout) view("box_framebox")).getChildCount());
		phone.tap("img_top_thum");
		ImageView star = view("img_thum");
		assertTrue(star.isShown());
		assertEquals(catalogueColour("s03_photo_0002"), colour(star));
		float[] before = new float[9], after = new float[9];
		new Matrix(star.getImageMatrix()).getValues(before);
		phone.drag("img_thum", 30, 10);
		star.getImageMatrix().getValues(after);
		// A 30 pixel drag to the right must move the star's matrix translation by 30, within half
		// a pixel.
		assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.5);

		phone.tap("btn_frame"); // the frame strip slides up above the bottom bar, and back
		phone.waitFor(500);
		// After the 500 ms slide, the bottom of the frame strip lines up with the top of the
		// bottom bar.
		assertEquals(phone.find("bottom").getTop(), phone.find("frame_ani_box").getBottom());
		assertTrue(phone.find("camera_frae").isShown());
		phone.tap("btn_frame");
		phone.waitFor(500);
		assertEquals(View.INVISIBLE, phone.find("camera_frae").getVisibility());

		phone.tap("img_bottom_thum");
		assertNotNull(((ImageView) view("img_frame")).getDrawable());
		phone.tap("btn_camera_right");
		assertEquals(View.GONE, star.getVisibility());
		assertNull(((BitmapDrawable) ((ImageView) view("img_frame")).getDrawable()).getBitmap());

		phone.tap("guidepop");
		// Tapping the guide stores GuideIdx = 1, so a fresh compose screen opens with the guide
		// hidden.
		assertEquals(1, prefs().getInt("GuideIdx", 0));
		open(SynthesisActivity.class);
		assertEquals(View.GONE, phone.find("guidepop").getVisibility());
	}

	@Test
	public void shutterShowsThePictureAndASecondPressSavesItForSharing() throws Exception {
		// The red channel of the picture's top band must be above 150; comparing against Color.RED
		// makes a failure show which value came out.
		assertEquals(Color.RED, Color.red(topColour(takePicture())) > 150 ? Color.RED : 0);
		phone.tap("btn_camera");
		await(() -> phone.current() instanceof WXEntryActivity);
		String path = phone.current().getIntent().getStringExtra("filePath");
		assertTrue(path.startsWith(sdcard("LotteStar").getPath()));
		try (FileInputStream in = new FileInputStream(new File(path))) {
			assertEquals(0xFF, in.read());
			// Every JPEG file begins with the bytes 0xFF 0xD8.
			assertEquals(0xD8, in.read()); // a JPEG
		}
		assertTrue(MediaScannerStandIn.scanned.contains(path));
		assertNotNull(((ImageView) view("img_share")).getDrawable());
		phone.tap("btn_share");
		// The last outgoing intent is the chooser; the ACTION_SEND it wraps is in its
		// EXTRA_INTENT.
		Intent chooser = phone.external.get(phone.external.size() - 1);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(path, ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void editorCancelReturnsToTheCameraAndItsPictureIsShared() throws Exception {
		phone.tap("btn_camera_left");
		await(() -> !phone.external.isEmpty());
		Intent edit = phone.external.get(0);
		assertEquals("aviary.intent.action.EDIT", edit.getAction());
		assertTrue(new File(edit.getData().getPath()).isFile());
		// A cancelled editor result hides the taken picture and shows the live preview again.
		phone.result(false, null);
		assertEquals(View.GONE, phone.find("img_camera").getVisibility());
		assertTrue(phone.find("camera_preview").isShown());

		phone.tap("btn_camera_left");
		await(() -> phone.external.size() == 2);
		// The done result returns a file Uri string. It does not start with the separator, so the
		// share screen parses it as a Uri and gets the same value back.
		String edited = android.net.Uri.fromFile(new File(phone.external.get(1).getData().getPath())).toString();
		phone.result(true, edited);
		await(() -> phone.current() instanceof WXEntryActivity);
		assertEquals(edited, phone.current().getIntent().getStringExtra("filePath"));
		assertNotNull(((ImageView) view("img_share")).getDrawable());
	}

	@Test
	public void backFromAPictureReturnsToTheCamera() throws Exception {
		takePicture();
		phone.back();
		assertTrue(phone.current() instanceof SynthesisActivity);
		assertTrue(phone.find("camera_preview").isShown());
		assertEquals(View.GONE, phone.find("img_camera").getVisibility());
	}

	@Test
	public void aPictureThatCannotBeCroppedIsNotOfferedForSaving() throws Exception {
		// A frame box 5000 pixels tall is taller than any crop of the picture, so the shutter must
		// not become clickable for saving.
		phone.find("frmBox").setLayoutParams(new RelativeLayout.LayoutParams(100, 5000)); // taller than the picture allows
		phone.tap("btn_camera");
		await(() -> phone.find("img_camera").isShown() && phone.dialogs().isEmpty());
		phone.waitFor(300);
		assertFalse(phone.find("btn_camera").isClickable());
	}

	@Test
	public void switchingToTheFrontCameraMirrorsThePicture() throws Exception {
		CameraPreview preview = view("camera_preview");
		phone.tap("btn_front_back");
		assertEquals(1, preview.currentFacing);
		assertTrue(Color.blue(topColour(takePicture())) > 150);
		// The back box returns to the live camera, which init resets to facing 0. The two toggles
		// after it go 0 to 1 and back to 0.
		phone.tap("btn_back_box"); // back to the camera, which starts on the back side
		assertEquals(0, preview.currentFacing);
		phone.tap("btn_front_back");
		phone.tap("btn_front_back");
		assertEquals(0, preview.currentFacing);
	}
}
