/*
 * Adds one saved file to the media store. The constructor opens the scanner connection; once it is
 * connected, the file at the path is scanned with a null MIME type so the scanner chooses one
 * itself; when the scan completes, the connection is closed. Callers only construct the object.
 */
package com.nordevex.common;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

/**
 * 저장한 파일 하나를 미디어 스캐너에 등록하고, 끝나면 연결을 끊는다.
 */
public class SingleMediaScanner implements MediaScannerConnectionClient {

	private MediaScannerConnection mScanner;
	private String mPath;

	public SingleMediaScanner(Context context, String path) {
		mPath = path;
		mScanner = new MediaScannerConnection(context, this);
		mScanner.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		mScanner.scanFile(mPath, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		mScanner.disconnect();
	}
}
