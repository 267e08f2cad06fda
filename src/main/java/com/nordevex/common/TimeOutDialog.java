package com.nordevex.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;

import com.nordevex.init.R;

/**
 * 표시된 후 일정 시간이 지나면 스스로 닫히고 타임아웃 콜백을 호출하는 진행 다이얼로그
 */
public class TimeOutDialog extends Dialog {
	

	private Handler mHandler = new Handler();
	private IonTimeOutInterface iOnTimeOutInterFace = null;

	public TimeOutDialog(Context context) {
		super(context);
	}

	/**
	 * 생성자함수2
	 * 
	 * @param context
	 * @param theme
	 * @param ionTimeInterface
	 */
	public TimeOutDialog(Context context, int theme, IonTimeOutInterface ionTimeInterface) {
		super(context, theme);
		setContentView(R.layout.progress);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.iOnTimeOutInterFace = ionTimeInterface;
	}
	
	
	@Override
	public void show() {
		super.show();
		// Each show clears any earlier timer and arms a fresh 20 s one.
		TimeOutHandlerInit();
		startTimeOut();
	}

	/**
	 * 다이얼로그를 닫을때 명시적으로 닫아주도록 한다.
	 */
	@Override
	public void dismiss() {
		// removeCallbacks clears every pending post of run, so a dialog closed by hand never calls
		// onTimeOut later.
		TimeOutHandlerInit();
		super.dismiss();
	}

	/**
	 * 20초 후 타임아웃 처리
	 */
	private void startTimeOut() {
		mHandler.postDelayed(run, 20000);
	}

	private void TimeOutHandlerInit() {
		mHandler.removeCallbacks(run);
	}

	/**
	 * 타임아웃 시 실행할 함수객체
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			// The dialog closes before the callback runs, so the callback sees it already
			// dismissed.
			TimeOutDialog.this.dismiss();
			if (TimeOutDialog.this.iOnTimeOutInterFace != null)
				TimeOutDialog.this.iOnTimeOutInterFace.onTimeOut();
		}
	};

}
