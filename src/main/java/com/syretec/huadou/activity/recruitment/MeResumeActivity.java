/*
 * Shows the user's resume read-only and opens the editor for it. loadResume fetches the resume
 * with the recruitment credentials, parses it into resumeInfo and adds one label row per entry.
 * The send button passes resumeInfo.info to EditMyResumeActivity under the "templateBean" key that
 * screen reads, with request code 1. When the editor finishes with RESULT_OK, onActivityResult
 * clears the rows and fetches the resume again.
 */
package com.syretec.huadou.activity.recruitment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.RecruitSession;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.JobDetailBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class MeResumeActivity extends BaseActivity {
    LinearLayout itemContainer, addressLayout;
    TextView sendButton, lineView;
    private FrameLayout loadingLayout;
    /**
     * Null until the first load parses. It is assigned before the rows are added, so a failure
     * while adding rows still leaves it set.
     */
    private JobDetailBean resumeInfo;

    /**
     * Appends rows without clearing the container, so a reload must empty itemContainer first, as
     * onActivityResult does.
     */
    public void loadResume() {
        OkGo.get(ApiConfig.SPROUT_BASE_URL + "")
                .headers("userID", RecruitSession.getUserId())
                .headers("token", RecruitSession.getToken())
                .params("userType", "interview")
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("");
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    public void handleResponse(String success, Call call, Response response) {
                        LogUtils.d("meresume-----" + success);
                        try {
                            resumeInfo = JsonUtils.fromJson(success, JobDetailBean.class);
                            for (int i = 0; i < resumeInfo.info.info.size(); i++)
                                addResumeItem(resumeInfo.info.info.get(i));
                        } catch (Exception e) {
                            ToastUtil.showToast("");
                        }
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });
    }

    private void addResumeItem(final JobDetailBean.MyInfo myInfo) {
        View view = View.inflate(AppContext.getContext(), R.layout.item_recruitment, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView contentsView = (TextView) view.findViewById(R.id.tv_contents);
        titleView.setText(myInfo.title);
        contentsView.setText(myInfo.text);
        // Long-text entries get the same 400-pixel box and background here as in the editor.
        if (myInfo.pagestyle.equals("textarea")) {
            contentsView.getLayoutParams().height = 400;
            contentsView.setBackgroundResource(R.color.color_main_line);
        }
        itemContainer.addView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when starting the editor. Any other result, such as a
        // cancelled edit, leaves the rows as they are.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            itemContainer.removeAllViews();
            loadResume();
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_upload_position);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#85DDDE"));
        ((TextView) findViewById(R.id.tv_header)).setText("");
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        // The spinner stays up until the first load answers.
        AppContext.setViewVisible(loadingLayout, true);
        itemContainer = (LinearLayout) findViewById(R.id.ll_upload_contaion);
        sendButton = (TextView) findViewById(R.id.tv_send_position);
        addressLayout = (LinearLayout) findViewById(R.id.ll_container);
        lineView = (TextView) findViewById(R.id.tv_line);

        addressLayout.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        sendButton.setText("");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a resume has loaded, so the editor never receives a null
                // template.
                if (resumeInfo == null || resumeInfo.info == null) return;
                Intent edit = new Intent(AppContext.getContext(), EditMyResumeActivity.class);
                edit.putExtra("templateBean", resumeInfo.info);
                startActivityForResult(edit, 1);
            }
        });
        loadResume();
    }
}
