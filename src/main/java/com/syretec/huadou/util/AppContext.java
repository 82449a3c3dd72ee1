/*
 * Static helpers that reach the application instance from BaseApplication for the context, the
 * main-thread handler and the activity list, and reach BaseActivity for the current activity. Unit
 * conversions and resource lookups read the application's Resources, so they follow its display
 * metrics and configuration rather than those of any one activity. Every posting helper goes
 * through the same main Handler, so a runnable posted here can be taken back with removeCallbacks.
 * The other methods are standalone helpers for formatting, window flags, package info and text
 * parsing.
 */
package com.syretec.huadou.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 提供应用程序Context对象的工具类，可以通过静态方法随时获取Context。
 */

public class AppContext {

    public static Context getContext() {
        return BaseApplication.getInstance();
    }

    public static Thread getMainThread() {
        return BaseApplication.getMainThread();
    }

    public static long getMainThreadId() {
        return BaseApplication.getMainThreadId();
    }

    public static List<Activity> getActivityStack() {
        return BaseApplication.getActivityList();
    }

    public static int dpToPx(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before the int cast truncates. At density
        // 2.75, 10 dp gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5);
    }

    public static int pxToDp(int px) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // This is the same half-up rounding in reverse. At density 2.75, 28 px gives 10.18 + 0.5,
        // which truncates to 10.
        return (int) (px / scale + 0.5);
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth() {
        WindowManager systemService = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        return systemService.getDefaultDisplay().getWidth();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight() {
        WindowManager systemService = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        return systemService.getDefaultDisplay().getHeight();
    }

    /** 获取主线程的handler */
    public static Handler getMainHandler() {
        return BaseApplication.getMainHandler();
    }

    /** 延迟在主线程执行runnable */
    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        // Returns the Handler's result, which is false when the runnable could not be queued, for
        // example while the main looper is quitting.
        return getMainHandler().postDelayed(runnable, delayMillis);
    }

    /** 在主线程执行runnable */
    public static boolean post(Runnable runnable) {
        return getMainHandler().post(runnable);
    }

    /** 从主线程looper里面移除runnable */
    public static void removeCallbacks(Runnable runnable) {
        getMainHandler().removeCallbacks(runnable);
    }

    /** 加载布局资源 */
    public static View inflateView(int layoutId) {
        // With a null root, the layout params declared on the layout's root element are not
        // applied until the view is added to a parent. Inflation uses the application context, not
        // an activity.
        return View.inflate(getContext(), layoutId, null);
    }

    /** 获取resources对象 */
    public static Resources getResources() {
        return getContext().getResources();
    }

    /** 根据id获取字符串 */
    public static String getString(int id) {
        return getResources().getString(id);
    }

    /** 根据id获取字符串数组 */
    public static String[] getStringArray(int id) {
        return getResources().getStringArray(id);
    }

    /** 根据id获取dimen的像素 */
    public static int getDimensionPixelOffset(int id) {
        return getResources().getDimensionPixelOffset(id);
    }

    /** 根据id获取drawable */
    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    /** 按指定格式把毫秒数转换为时间字符串 */
    public static String formatDuration(long time, String language) {
        // Switching on a String calls its hashCode, so a null language throws
        // NullPointerException. Any key other than the two cases returns an empty string.
        switch (language) {
            case "ms": {
                // The "mm" field wraps every hour. The duration is formatted in UTC, so no zone
                // offset shifts the minutes.
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String format = "";
                try {
                    // The long is read as epoch milliseconds in UTC, so 125000 formats as 02:05.
                    format = sdf.format(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return format;
            }


            case "mm’ss”": {
                // The curly quote marks are not pattern letters, so they are copied as literals:
                // 125000 ms becomes 02’05”.
                SimpleDateFormat sdf = new SimpleDateFormat("mm’ss”");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String format = "";
                try {
                    format = sdf.format(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return format;
            }
            default:
                return "";

        }

    }

    /** 根据id获取color */
    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    /** 根据id获取colorstatelist */
    public static ColorStateList getColorStateList(int id){
        return getResources().getColorStateList(id);
    }

    /**
     * 判断是否运行在主线程
     */
    public static boolean isMainThread() {
        long tid = android.os.Process.myTid();
        // Compares the caller's kernel thread id with the value returned by getMainThreadId.
        return tid == getMainThreadId();
    }

    /**
     * 处理一个runnable对象，使其运行在主线程
     * **/
    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously before this method returns. From any
        // other thread it is queued and runs later, in order with the other posted messages.
        if (isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /**
     * 得到当前activity的对象
     * **/
    public static Activity getTopActivity(){
        return BaseActivity.getCurrentActivity();
    }

    /**
     * 在窗口最上层添加一个全屏的透明View
     */
    public static void addFullScreenView(WindowManager windowManager, View view){
        // MATCH_PARENT in both directions plus FLAG_LAYOUT_IN_SCREEN makes the view cover the
        // whole screen. FLAG_NOT_FOCUSABLE keeps key input with the window underneath. The
        // TRANSPARENT format lets that window show through wherever the view draws nothing.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSPARENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        windowManager.addView(view,params);
    }

    /**
     * 判断当前activity是否未设置IMMERSIVE_STICKY标志
     */
    public static boolean isNotImmersiveSticky() {
        int flags = getTopActivity().getWindow().getDecorView().getSystemUiVisibility();
        int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // OR-ing the sticky bit into flags leaves them unchanged only when the bit is already set,
        // so the result is true exactly when it is clear. getTopActivity must return an activity
        // here, or this line throws.
        return (flags | flag) != flags;
    }

    /**
     * 结束指定的Activity
     */
    public static void finishActivity(Class<?> cls) {
        try {
            List<Activity> actStack = getActivityStack();
            // Walks from the end of the list and stops at the first hit, so only the last-listed
            // instance of exactly that class is finished; subclasses do not match. Any exception,
            // such as from a null list, is swallowed.
            for (int i = actStack.size() - 1; i >= 0; i--) {
                Activity activity = actStack.get(i);
                if (activity.getClass() == cls) {
                    activity.finish();
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    public static boolean isNotEmpty(String s) {
        // Returns false for null and for "". A string of only whitespace counts as non-empty.
        return s!=null && !s.equals("") && !s.isEmpty();
    }

    public static void setViewVisible(FrameLayout loadingLayout, boolean b) {
        // true shows the layout; false makes it GONE so it takes no space. An exception, such as
        // one from a null layout, is only logged.
        try {
            if (b) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.d("error---loading");
        }
    }

    public static double round2(double value) {
        // Rounds half up to two decimals by scaling, rounding and scaling back: 3.14159 becomes
        // 314.159, then 314, then 3.14.
        return Math.round(value * 100) / 100.0;
    }

    /**
     * 判断外部存储是否可用
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @RequiresApi(api = 21)
    public static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();

        // The translucent-status flag is cleared and the bar-background flag added so that the
        // window itself paints the colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 设置状态栏颜色
        window.setStatusBarColor(statusColor);

        // 清除系统UI标志
        window.getDecorView().setSystemUiVisibility(0);

        // The first child of the content frame is the layout set through setContentView. When none
        // has been set it is null, and only the window changes apply.
        ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);

        if (mChildView != null) {
            // Stops that root view from fitting itself to the system bars, then asks for insets to
            // be dispatched again so the change takes effect.
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }

    /** 获取本地应用版本号 */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo(null);
        // -1 signals that the package info could not be read.
        return info != null ? info.versionCode : -1;
    }

    /** 查询应用包信息 */
    public static PackageInfo getPackageInfo(String packageName) {
        PackageInfo packageInfo = null;

        Context context = getContext();
        if (context == null) {
            return packageInfo;
        }

        // A null or empty name falls back to this app's own package. An unknown name is caught
        // below and yields null, as does a missing context.
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        PackageManager pm = context.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return packageInfo;
    }
    /** 获取本地应用版本名 */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo(null);
        return info != null ? info.versionName : null;
    }

    /** 从短信内容提取验证码,验证码由6位数字组成 */
    public static String extractSixDigitCode(String message) {
        String verifyCode = "";
        // The lookbehind and lookahead reject six digits that sit inside a longer run of digits,
        // and the loop keeps the last match. In "ref 9876543, code 123456, id 654321" the
        // seven-digit run is skipped and 654321 is returned. With no match the result is an empty
        // string.
        Pattern p = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
        Matcher m = p.matcher(message);
        while (m.find()) {
            verifyCode = m.group();
        }
        return verifyCode;
    }

    //获取当前时间
    public static String getCurrentTimeString() {
        // Uses the device's default time zone and locale, unlike formatDuration, which fixes UTC.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日,HH:mm:ss");//设置日期格式
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    //网络异常
    public static void showNetworkError() {
        ToastUtil.showToast("网络异常");
    }
}
