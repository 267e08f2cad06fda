package com.nordevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class StarPhotoTest extends AppTest {

	private ListView openList() throws Exception {
		open(StarPhotoListActivity.class);
		ListView list = view("list");
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private TextView text(View row, String idName) {
		return (TextView) row.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
	}

	@Test
	public void starListShowsRowsPagesOnAndDropsTheFooterOnAShortPage() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		serve("stars", "[{\"regID\":12,\"regDate\":\"" + today + " 09:00:00\",\"starName\":\"裴秀智\",\"title\":\"裴秀智\",\"thumb\":\"s12_thumb\"},"
				+ "{\"regID\":3,\"regDate\":\"2026-01-01 09:00:00\",\"starName\":\"尼坤\",\"title\":\"尼坤\",\"thumb\":\"s03_thumb\"}]"
				.replace("]", "") + ",{\"regID\":1,\"regDate\":\"2026-01-01 09:00:00\",\"starName\":\"金秀贤\",\"title\":\"金秀贤\",\"thumb\":\"s01_thumb\"}]");
		ListView list = openList();
		assertEquals(3, list.getAdapter().getCount()); // a short page: no "more" footer
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("尼坤", text(row, "txt_name").getText().toString());
		assertEquals("共 2 张", text(row, "txt_title").getText().toString());
		assertEquals(View.GONE, row.findViewById(app.getResources().getIdentifier("img_new", "id", app.getPackageName())).getVisibility());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, newest.findViewById(app.getResources().getIdentifier("img_new", "id", app.getPackageName())).getVisibility());
	}

	@Test
	public void moreLoadsTheNextPage() throws Exception {
		ListView list = openList();
		assertEquals(10 + 1, list.getAdapter().getCount()); // ten stars and the "more" footer
		phone.scroll("list", 10);
		phone.tap("btn_more");
		await(() -> list.getAdapter().getCount() == 12);
		assertEquals(0, list.getFooterViewsCount());
		assertTrue(served("list01.asp?regID=0&opt=SL&orderBy=desc&top=10&page=2"));
	}

	@Test
	public void emptyTextWhenTheServerHasNoStars() throws Exception {
		serve("stars", "[]");
		open(StarPhotoListActivity.class);
		TextView empty = view("txt_empty");
		await(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void rowsShowTheirOwnPictureFromTheServer() throws Exception {
		ListView list = openList();
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, row, list); // the row is reused before the first picture arrives
		ImageView img = (ImageView) row.findViewById(app.getResources().getIdentifier("img_star", "id", app.getPackageName()));
		int wanted = catalogueColour("s11_thumb");
		await(() -> colour(img) == wanted);
		phone.waitFor(500);
		assertEquals(wanted, colour(img));
	}

	@Test
	public void tappingAStarWithNewPhotosAsksDownloadsRecordsAndOpensCompose() throws Exception {
		openList();
		phone.item("list", 9); // 尼坤, three photos and frames on the server
		awaitDialog(AlertDialog.class);
		phone.dialog(true);
		assertTrue(phone.find("box_progress").isShown());
		await(() -> phone.current() instanceof SynthesisActivity);
		assertTrue(sdcard(".StarPhoto/尼坤/s03_photo_0002_url01.png").isFile());
		assertTrue(sdcard(".StarPhoto/尼坤/s03_photo_0002_url01_thum02.png").isFile());
		assertTrue(sdcard(".StarPhoto/尼坤/s03_frame_0001_url02.png").isFile());
		StarImagesDBAdapter db = new StarImagesDBAdapter(app).open();
		assertEquals(121, db.getMaxRegId("尼坤"));
		StarPhotoDownItem frame = db.getFrameImages("尼坤").get(0);
		assertEquals("1000202", frame.getRegId());
		assertEquals("s03_frame_0001", frame.getFname());
		db.close();
		assertEquals("尼坤", prefs().getString("sendName", ""));
	}

	@Test
	public void noKeepsTheListAndNothingNewOpensComposeDirectly() throws Exception {
		openList();
		phone.item("list", 9);
		awaitDialog(AlertDialog.class);
		phone.dialog(false);
		phone.waitFor(500);
		assertTrue(phone.current() instanceof StarPhotoListActivity);
		assertFalse(sdcard(".StarPhoto/尼坤").exists());

		phone.item("list", 0); // 裴秀智 has nothing new
		await(() -> phone.current() instanceof SynthesisActivity);
	}
}
