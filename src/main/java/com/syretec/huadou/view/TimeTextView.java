/*
 * Counts down a remaining time once per second on the main thread and writes it as days, hours,
 * minutes and seconds. The text goes into a TextView the caller supplies, not into this view.
 * startCountdown stores the target and the milliseconds and starts a self-repeating handler
 * message. Each tick formats the current value, subtracts 1000 and schedules the next tick. The
 * loop ends once the value drops below zero, and detaching this view cancels any pending tick.
 */
package com.syretec.huadou.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TimeTextView extends TextView {
	private boolean running = true;
	long remainingMillis;
	TextView countdownView;

	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public void startCountdown(long remainingMillis, TextView countdownView) {
		this.countdownView = countdownView;
		this.remainingMillis = remainingMillis;
		if (this.remainingMillis >= 0 ) {
			// Clearing any pending tick first keeps a restart from running two loops at once,
			// which would count down twice per second.
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		} else {
			countdownView.setText("");
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeMessages(0);
	}

	/**
	 * Time Handler
	 */
	@SuppressLint("NewApi")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// refresh
				if (!running) {
					TimeTextView.this.setText("");
					TimeTextView.this.countdownView.setVisibility(View.GONE);
					return;
				}
				if (remainingMillis >= 0) {
					// Example: 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as
					// 距结束：1天01小时01分01秒.
					long day = Math.abs((remainingMillis / 1000 / 60 / 60/ 24));
					long hour = Math.abs((remainingMillis / 1000 / 60 / 60 % 24));
					long minute = Math.abs((remainingMillis / 1000 / 60 % 60));
					long second = Math.abs((remainingMillis / 1000 % 60));

					String time = "";
					if(day>0){
						time="距结束：" + day + "天";
					}
					else{
						time="距结束：";
					}

					if (hour < 10) {
						time = time + "0" + hour+"小时";
					} else {
						time = time + hour+"小时";
					}


					if (minute < 10) {
						time = time + "0" + minute+"分";
					} else {
						time = time + minute+"分";
					}
					if (second < 10) {
						time = time + "0" + second+"秒";
					} else {
						time = time + second+"秒";
					}


					countdownView.setText(time);
					// At exactly zero the text is cleared. The value then becomes -1000, so the
					// next tick skips formatting and schedules nothing more.
					if(remainingMillis <= 0){
						countdownView.setText("");
					}
					remainingMillis -= 1000;
					handler.sendEmptyMessageDelayed(0, 1000);
				}
				break;
			}
		}
	};
}
