/*
 * Shows the composed picture and offers it for sharing. onCreate reads the "filePath" extra and
 * turns it into shareUri plus a preview. The share button sends that Uri in an ACTION_SEND
 * chooser, and the home and back buttons close the screen with a slide animation. onDestroy clears
 * the view tree's drawables.
 */
package com.nordevex.init.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nordevex.common.RecycleUtils;
import com.nordevex.common.Utils;
import com.nordevex.init.R;

import java.io.File;

/**
 * 공유 화면 : 합성 화면이 넘긴 filePath (저장 파일 경로 또는 편집기가 돌려준 Uri) 의 사진을 보여주고 공유한다.
 */
public class WXEntryActivity extends Activity implements View.OnClickListener {

	private Uri shareUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxentryactivity);

		String filePath = getIntent().getStringExtra("filePath");
		ImageView img_share = (ImageView) findViewById(R.id.img_share);
		if (filePath != null && filePath.startsWith(File.separator)) {
			shareUri = Uri.fromFile(new File(filePath));
			img_share.setImageBitmap(Utils.decodeBitmapWithPath(getApplicationContext(), filePath, true));
		} else if (filePath != null) {
			shareUri = Uri.parse(filePath);
			img_share.setImageURI(shareUri);
		}

		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_home).setOnClickListener(this);
		findViewById(R.id.btn_back_box).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("image/jpeg");
			send.putExtra(Intent.EXTRA_STREAM, shareUri);
			startActivity(Intent.createChooser(send, getString(R.string.txt_share)));
			break;
		// Both the home and back buttons end up here, since every other registered click closes
		// the screen.
		default:
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drawables are cleared before super.onDestroy() while the decor view is still attached.
		RecycleUtils.recursuveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}
}
