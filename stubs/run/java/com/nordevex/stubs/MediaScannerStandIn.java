package com.nordevex.stubs;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device stand-in for the phone's media scanner (registered in robolectric.properties): a
 * connection connects at once, and each file it is asked to scan is noted in {@link #scanned}
 * and reported back to the client as scanned.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {

	public static final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());
	private MediaScannerConnectionClient client;
	private boolean connected;

	@Implementation
	protected void __constructor__(Context context, MediaScannerConnectionClient client) {
		this.client = client;
	}

	@Implementation
	protected void connect() {
		connected = true;
		if (client != null) {
			client.onMediaScannerConnected();
		}
	}

	@Implementation
	protected boolean isConnected() {
		return connected;
	}

	@Implementation
	protected void disconnect() {
		connected = false;
	}

	@Implementation
	protected void scanFile(String path, String mimeType) {
		scanned.add(path);
		System.out.println("== media scanner: " + path);
		if (client != null) {
			client.onScanCompleted(path, Uri.fromFile(new File(path)));
		}
	}
}
