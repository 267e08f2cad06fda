package com.nordevex.common;

/**
 * TimeOutDialog 의 타임아웃 콜백
 */
public interface IonTimeOutInterface {
	void onTimeOut();
}
