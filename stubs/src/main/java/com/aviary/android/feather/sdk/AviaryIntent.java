package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.aviary.android.feather.sdk.internal.filters.ToolLoaderFactory.Tools;

/**
 * Stand-in for the photo-editor SDK (another program, not served on any registry): it only
 * builds the intent that asks the editor app to edit a picture with the given tools. The editor
 * answers through the caller's onActivityResult.
 */
public class AviaryIntent {

	public static final String ACTION_EDIT = "aviary.intent.action.EDIT";
	public static final String EXTRA_TOOLS_LIST = "tools-list";

	public static class Builder {
		private final Intent intent = new Intent(ACTION_EDIT);

		public Builder(Context context) {
		}

		public Builder setData(Uri uri) {
			intent.setDataAndType(uri, "image/*");
			return this;
		}

		public Builder withToolList(Tools[] tools) {
			String[] names = new String[tools.length];
			for (int i = 0; i < tools.length; i++) {
				names[i] = tools[i].name();
			}
			intent.putExtra(EXTRA_TOOLS_LIST, names);
			return this;
		}

		public Intent build() {
			return intent;
		}
	}
}
