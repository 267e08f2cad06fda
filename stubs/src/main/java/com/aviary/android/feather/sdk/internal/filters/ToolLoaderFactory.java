package com.aviary.android.feather.sdk.internal.filters;

/**
 * Stand-in for the photo-editor SDK's tool names (the editor is another program).
 */
public class ToolLoaderFactory {

	public enum Tools {
		EFFECTS, LIGHTING, COLOR, FOCUS, SHARPNESS, WHITEN
	}
}
