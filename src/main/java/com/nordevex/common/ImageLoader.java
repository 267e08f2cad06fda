/*
 * Loads list images off the UI thread, using a memory cache of soft references and a file cache in
 * an "images" folder under the app cache directory. DisplayImage returns a cached bitmap at once.
 * Otherwise it shows a transparent placeholder and the progress bar, then submits a job to a
 * three-thread pool. The job reads the file cache, downloading the file first when it is absent,
 * and decodes it. It keeps the result in memory unless isLarge is set, then posts back to the UI
 * thread. Callers must set the ImageView's tag to the url before calling, because the result is
 * applied only while the tag still matches.
 */
package com.nordevex.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 목록 이미지 로더 : 메모리 캐시, 앱 캐시 폴더의 파일 캐시, 백그라운드 다운로드.
 * 뷰의 태그가 요청한 url 과 같을 때만 이미지를 넣는다 (재사용된 행 보호).
 */
public class ImageLoader {

	/**
	 * Synchronized because pool threads put entries while the UI thread reads them; soft
	 * references let the VM drop bitmaps under memory pressure.
	 */
	private Map<String, SoftReference<Bitmap>> memoryCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private File cacheDir;
	private Context context;
	/**
	 * At most three downloads or decodes run at once; further requests wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);

	public ImageLoader(Context context_) {
		context = context_.getApplicationContext();
		cacheDir = new File(context.getCacheDir(), "images");
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView, boolean isScaled, ProgressBar progressBar) {
		DisplayImage(url, activity, imageView, isScaled, progressBar, false);
	}

	/**
	 * @param isScaled	- Utils.decodeBitmapWithStream 의 크기 절감
	 * @param isLarge	- 원본 크기 이미지 : 메모리 캐시에 두지 않고 파일 캐시만 쓴다
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView, final boolean isScaled,
			final ProgressBar progressBar, final boolean isLarge) {
		SoftReference<Bitmap> ref = memoryCache.get(url);
		Bitmap cached = (ref == null) ? null : ref.get();
		// A bitmap that was recycled elsewhere but is still referenced is not drawn; it falls
		// through to a reload from the file cache.
		if (cached != null && !cached.isRecycled()) {
			imageView.setImageBitmap(cached);
			showProgress(progressBar, false);
			return;
		}
		imageView.setImageBitmap(Utils.getTransDrawToBitmap(context));
		showProgress(progressBar, true);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url, isScaled);
				// Large images never enter the memory cache, so each display decodes them again
				// from the file.
				if (bitmap != null && !isLarge) {
					memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A reused list row may now be tagged with another url; in that case
						// neither the image nor the progress bar is touched.
						if (url.equals(imageView.getTag())) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
							showProgress(progressBar, false);
						}
					}
				});
			}
		});
	}

	private void showProgress(ProgressBar progressBar, boolean show) {
		if (progressBar != null) {
			progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	private Bitmap getBitmap(String url, boolean isScaled) {
		// The file name is the url's hash code in decimal, which can be negative, for example
		// "-1024".
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				cacheDir.mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				// A non-200 response returns null before any file is created, so the next request
				// tries the download again.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				Utils.CopyStream(is, os);
				os.close();
				is.close();
			}
			return Utils.decodeBitmapWithFile(context, file, isScaled);
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting the file on any failure removes a partly written download, which the
			// exists() check would otherwise treat as complete.
			file.delete();
			return null;
		}
	}

	public void clearCache() {
		memoryCache.clear();
		// listFiles() returns null when the folder was never created; then there is nothing to
		// delete.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
