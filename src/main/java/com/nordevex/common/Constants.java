package com.nordevex.common;

/**
 * 합성 화면의 나가기 모드 (0 기본, 1 종료, 2 저장 후 목록으로)
 */
public class Constants {

	private static int restart = 0;

	public static int getRestart() {
		return restart;
	}

	public static void setRestart(int restart_) {
		restart = restart_;
	}
}
