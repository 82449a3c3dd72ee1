/*
 * Runs a once-per-second countdown on the main thread and writes the time as HH:MM:SS, preceded by
 * a day count when there is one, into a caller-supplied TextView. On reaching zero it marks both
 * that view and a second end view as finished. startCountdown sets the views and milliseconds and
 * starts the repeating handler message. Each tick subtracts 1000 and reschedules until the value
 * is no longer positive. getTIME exposes the remaining milliseconds, and detaching the view
 * cancels the next tick.
 */
package com.syretec.huadou.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class TimedetailsTextView extends TextView {
	private boolean running = true;
	long remainingMillis;
	TextView countdownView,endView;
	public TimedetailsTextView(Context context) {
		super(context);
	}

	public TimedetailsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimedetailsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public void startCountdown(long remainingMillis, TextView countdownView, TextView endView) {
		this.countdownView = countdownView;
		this.endView = endView;
		this.remainingMillis = remainingMillis;
		// A negative start only clears countdownView and leaves endView untouched. A start of zero
		// runs the loop, whose first tick shows the finished state.
		if (this.remainingMillis >= 0 ) {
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
					return;
				}
				if (remainingMillis > 0) {
					// Example: 3725000 ms is 0 days, 1 hour, 2 minutes and 5 seconds, shown as
					// 距结束：01:02:05.
					long day = (remainingMillis / 1000 / 60 / 60/ 24);
					long hour =(remainingMillis / 1000 / 60 / 60 % 24);
					long minute =(remainingMillis / 1000 / 60 % 60);
					long second = (remainingMillis / 1000 % 60);
					String time = "";
					if(day>0){
						time="距结束：" + day + "天";
					}
					else{
						time="距结束：";
					}
					if (hour < 10) {
						time = time + "0" + hour+":";
					} else {
						time = time + hour+":";
					}

					if (minute < 10) {
						time = time + "0" + minute+":";
					} else {
						time = time + minute+":";
					}
					if (second < 10) {
						time = time + "0" + second;
					} else {
						time = time + second;
					}
					countdownView.setText(time);
					remainingMillis -= 1000;
					handler.sendEmptyMessageDelayed(0, 1000);
				}
				else {
					countdownView.setText("已结束");
					endView.setText("已结束");
					endView.setTextColor(Color.parseColor("#999999"));//setTextColor设置字体颜色
					endView.setBackgroundColor(Color.parseColor("#e5e5e5"));
					// An empty listener replaces any earlier click handler, so taps on the
					// finished end view do nothing.
					endView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					});
				}
				break;
			}
		}
	};
	/**
	 * While counting, this value has already been reduced by 1000 after each shown tick, so it is
	 * one second less than the last displayed time.
	 */
	public   long getTIME(){
		return remainingMillis;
	}
}
