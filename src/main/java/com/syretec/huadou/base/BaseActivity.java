package com.syretec.huadou.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.List;

/**
 * Base of every screen: sets the content view, then lets the screen find its views and read its
 * extras, then load its data; keeps itself on the application's activity list while alive.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is added before setContentView and the init calls. So getCurrentActivity
        // already returns this screen inside its own initView and initData.
        BaseApplication.getActivityList().add(this);
        setContentView(getContentView());
        initView();
        // Runs last, after initView has read the extras and found the views.
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getActivityList().remove(this);
        super.onDestroy();
    }

    /** The newest activity still open, or null. */
    public static Activity getCurrentActivity() {
        List<Activity> list = BaseApplication.getActivityList();
        // add appends, so the last entry is the most recently created screen still alive.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    protected abstract View getContentView();

    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);
}
