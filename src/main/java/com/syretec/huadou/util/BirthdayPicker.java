package com.syretec.huadou.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syretec.huadou.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker shown as a popup at the bottom of the anchor's window. Callers build it with the
 * application context, so it is a PopupWindow (which borrows the anchor's window) rather than a
 * Dialog. 确定 reports the chosen date as "yyyy-MM-dd", for example "2015-03-08".
 */
public class BirthdayPicker {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private final PopupWindow popupWindow;
    private final DatePicker datePicker;
    private OnBirthdaySelectedListener callback;

    public BirthdayPicker(Context context) {
        // The theme wrapper lets the picker be styled from AppTheme even when the caller passes
        // the application context, which carries no activity theme.
        Context themed = new ContextThemeWrapper(context, R.style.AppTheme);
        View view = LayoutInflater.from(themed).inflate(R.layout.popup_birthday, null);
        datePicker = (DatePicker) view.findViewById(R.id.dp_birthday);
        // Focusable, so the spinners can take typed input and the back key dismisses the popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for a touch outside the popup to dismiss it on older versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        view.findViewById(R.id.tv_birthday_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup without calling the callback.
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_birthday_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits a value typed into one of the spinners before it is read.
                datePicker.clearFocus();
                popupWindow.dismiss();
                // The popup closes even when no callback is set. Locale.US keeps the digits ASCII:
                // year 2015, month index 2 and day 8 give "2015-03-08".
                if (callback != null) {
                    // DatePicker months are 0-based.
                    callback.onBirthdaySelected(String.format(Locale.US, "%04d-%02d-%02d",
                            datePicker.getYear(), datePicker.getMonth() + 1,
                            datePicker.getDayOfMonth()));
                }
            }
        });
    }

    /**
     * Null is allowed; 确定 then only closes the popup.
     */
    public void setCallback(OnBirthdaySelectedListener callback) {
        this.callback = callback;
    }

    /**
     * Starts from the date already shown in the anchor when it is a TextView holding a
     * "yyyy-MM-dd" date, otherwise from today.
     */
    public void show(View anchor) {
        Calendar calendar = Calendar.getInstance();
        if (anchor instanceof TextView) {
            String text = ((TextView) anchor).getText().toString().trim();
            try {
                SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
                // Strict parsing rejects a date such as "2015-02-30" instead of rolling it into
                // March.
                format.setLenient(false);
                calendar.setTime(format.parse(text));
            } catch (ParseException e) {
                // not a date yet, keep today
            }
        }
        // Calendar.MONTH is 0-based, the same as DatePicker, so no shift is needed here.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The anchor only supplies the window; with Gravity.BOTTOM and no offset, the popup sits
        // at the bottom of that window.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public interface OnBirthdaySelectedListener {
        void onBirthdaySelected(String date);
    }
}
