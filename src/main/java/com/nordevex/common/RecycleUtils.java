package com.nordevex.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 끝난 화면의 뷰 트리를 해제한다. 이미 사라진 뷰(null)도 넘어올 수 있다.
 */
public class RecycleUtils {

	public static void recursuveRecycle(View root) {
		if (root == null) {
			return;
		}
		root.setBackgroundDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursuveRecycle(group.getChildAt(i));
			}
		}
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}
}
