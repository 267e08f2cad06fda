package com.nordevex.stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Device stand-in for the home screen's wallpaper service (registered in robolectric.properties):
 * it keeps the bitmap the app sets as wallpaper. Robolectric's own shadow of it needs a class
 * that SDK 35 lacks.
 */
@Implements(WallpaperManager.class)
public class WallpaperStandIn {

	public static Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = fullImage;
		System.out.println("== wallpaper set: " + fullImage.getWidth() + "x" + fullImage.getHeight());
		return 1;
	}
}
