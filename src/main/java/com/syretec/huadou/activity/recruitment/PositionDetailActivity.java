/*
 * Shows one recruitment position loaded from the server and lets the user collect it, cancel that
 * collection, or apply to it. The position id and title come from the launching intent in
 * initView, and initData reads the title, so initView must run before initData. initData wires the
 * buttons, shows the loading overlay and calls loadDetail, whose response goes to bindDetail.
 * bindDetail sets the collected and applied flags and the button labels, then appends one row per
 * info entry. Each button click posts to an endpoint chosen from RecruitSession, and
 * handleControlResult updates the same flags and labels when the server reports success.
 */
package com.syretec.huadou.activity.recruitment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.ControlBean;
import com.syretec.huadou.bean.JobDetailBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.RecruitSession;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class PositionDetailActivity extends BaseActivity {
    /**
     * Sent as the "ID" parameter in every request this screen makes.
     */
    private String jobId;
    private String positionName;

    private FrameLayout loadingLayout;
    LinearLayout llRootContain;
    /**
     * Mirrors the server's collect state, set by bindDetail and handleControlResult; a tap on the
     * collect button cancels when true and collects when false.
     */
    private boolean collected = false;
    /**
     * Set from the detail only in interview mode and after a successful apply; it blocks a repeat
     * apply on the client without contacting the server.
     */
    private boolean applied = false;
    TextView collectButton;
    TextView sendButton;

    /**
     * Last parsed detail; it is replaced on each bindDetail call.
     */
    private JobDetailBean jobDetail;

    @Override
    protected void initView() {
        jobId = getIntent().getStringExtra("id");
        positionName = getIntent().getStringExtra("name");
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_recuitment_position_detail);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(PositionDetailActivity.this, Color.parseColor("#85DDDE"));

        ((TextView) findViewById(R.id.tv_header)).setText(positionName);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        // The overlay stays up until loadDetail's success or error callback hides it.
        AppContext.setViewVisible(loadingLayout, true);
        llRootContain = (LinearLayout) findViewById(R.id.ll_root_contain);
        collectButton = (TextView) findViewById(R.id.tv_collect);
        sendButton = (TextView) findViewById(R.id.tv_send);

        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                if (collected) {

                    // Interview mode uses the ypz paths and every other type uses the zpz paths,
                    // for both cancel and collect.
                    if (RecruitSession.getType().equals("interview")) {
                        url = ApiConfig.BASE_URL + "/s0/ypz/cancel";
                    } else {
                        url = ApiConfig.BASE_URL + "/s0/zpz/cancel";
                    }
                    // Cancel sends an empty controlType; only the URL distinguishes it from a
                    // collect.
                    postCancelCollect(jobId, url, "");
                } else {

                    String controlType;
                    // The controlType follows the session type: "collectJob" in interview mode,
                    // "collectResume" otherwise.
                    if (RecruitSession.getType().equals("interview")) {
                        url = ApiConfig.BASE_URL + "/s0/ypz/control";
                        controlType = "collectJob";
                    } else {
                        url = ApiConfig.BASE_URL + "/s0/zpz/control";
                        controlType = "collectResume";
                    }
                    postCollect(jobId, url, controlType);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (applied) {
                    ToastUtil.showToast("不能重复投递哦~");
                } else {
                    String controlType = "apply";
                    // Apply always posts to the ypz control endpoint, whatever the session type.
                    postApply(jobId, ApiConfig.BASE_URL + "/s0/ypz/control", controlType);
                }

            }
        });

        // Both branches make the same call, because loadDetail picks its URL from the session type
        // itself.
        if (RecruitSession.getType().equals("interview")) {
            loadDetail(jobId);
        } else {
            loadDetail(jobId);
        }
    }


    /**
     * The what argument is "collect", "cancle" or "apply", exactly as the three post methods pass
     * it. Any flag other than "success" leaves the UI and flags unchanged without a message. A
     * parse failure or a null flag throws and ends in the generic error toast.
     */
    private void handleControlResult(String response, String what) {
        try {
            ControlBean bean = JsonUtils.fromJson(response, ControlBean.class);
            if (bean.flag.equals("success")) {
                if (what.equals("collect")) {
                    ToastUtil.showToast("收藏成功");
                    collectButton.setText("已收藏");
                    collected = true;
                } else if (what.equals("cancle")) {
                    ToastUtil.showToast("取消收藏");
                    collectButton.setText("收藏");
                    collected = false;
                } else if (what.equals("apply")) {
                    ToastUtil.showToast("投递成功");
                    sendButton.setText("已投递");
                    applied = true;
                }
            }
        } catch (Exception ex) {
            ToastUtil.showToast("发生未知错误");
        }
    }

    private void bindDetail(String s) {
        LogUtils.d("re----detail----" + s);
        try {
            jobDetail = JsonUtils.fromJson(s, JobDetailBean.class);

            // Only the exact string "true" counts as collected, so "false", "TRUE" or any other
            // value shows the uncollected label. A null field throws and is caught below.
            if (jobDetail.info.collect.equals("true")) {
                collectButton.setText("已收藏");
                collected = true;
            } else {
                collectButton.setText("收藏");
                collected = false;
            }

            // Interview mode shows the apply state. Any other type hides the send button, and also
            // hides the collect button when the list type is "employPosition".
            if (RecruitSession.getType().equals("interview")) {
                if (jobDetail.info.apply.equals("true")) {
                    sendButton.setText("已投递");
                    applied = true;
                } else {
                    sendButton.setText("投递");
                    applied = false;
                }
            } else {
                sendButton.setVisibility(View.GONE);
                if (RecruitSession.getListType().equals("employPosition")) {
                    collectButton.setVisibility(View.GONE);
                }
            }

            // Rows are appended in server order without clearing llRootContain first, so a second
            // bind would duplicate them.
            for (int i = 0; i < jobDetail.info.info.size(); i++) {
                addInfoItem(jobDetail.info.info.get(i));
            }
        } catch (Exception ex) {
            // Labels and rows changed before the failure stay on screen.
            ToastUtil.showToast("数据异常");
        }
    }

    /**
     * Inflates one title/content row and adds it to the end of llRootContain.
     */
    protected void addInfoItem(JobDetailBean.MyInfo info) {
        View view = View.inflate(AppContext.getContext(), R.layout.item_recruitment, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_contents);

        tvTitle.setText(info.title);
        tvContent.setText(info.text);

        // Items whose pagestyle is "textarea" get a fixed 400-pixel content height and a
        // background, so long text is shown in a taller box.
        if (info.pagestyle.equals("textarea")) {
            tvContent.getLayoutParams().height = 400;
            tvContent.setBackgroundResource(R.color.color_main_line);
        }

        llRootContain.addView(view);
    }

    /**
     * Posts the cancel request with userID and token headers and form parameters ID and
     * controlType. Tagging with this activity lets OkGo cancel the request by tag.
     */
    public void postCancelCollect(String jobId, String url, String controlType) {
        OkGo.<String>post(url)
                .headers("userID", RecruitSession.getUserId())
                .headers("token", RecruitSession.getToken())
                .params("ID", jobId)
                .params("controlType", controlType)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // onResult is a plain helper that only forwards the success body; it does
                        // not override any callback.
                        onResult(s, call, response);
                    }

                    public void onResult(String s, Call call, Response response) {
                        // The label "cancle" must match the branch in handleControlResult
                        // character for character.
                        handleControlResult(s, "cancle");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On a network error the flags and labels keep their previous values.
                        ToastUtil.showToast("网络异常");
                    }
                });
    }


    /**
     * Uses the same request shape as postCancelCollect; only the label passed to
     * handleControlResult differs.
     */
    public void postCollect(String jobId, String url, String controlType) {
        OkGo.<String>post(url)
                .headers("userID", RecruitSession.getUserId())
                .headers("token", RecruitSession.getToken())
                .params("ID", jobId)
                .params("controlType", controlType)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        onResult(s, call, response);
                    }

                    public void onResult(String s, Call call, Response response) {
                        handleControlResult(s, "collect");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                    }
                });
    }

    /**
     * Called only when applied is false.
     */
    public void postApply(String jobId, String url, String controlType) {
        OkGo.<String>post(url)
                .headers("userID", RecruitSession.getUserId())
                .headers("token", RecruitSession.getToken())
                .params("ID", jobId)
                .params("controlType", controlType)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        onResult(s, call, response);
                    }

                    public void onResult(String s, Call call, Response response) {
                        handleControlResult(s, "apply");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                    }
                });
    }


    /**
     * Interview mode, and employ mode with list type "employPosition", both use the zpz detail
     * path. Other employ lists use the ypz path. Any other session type leaves url empty. The id
     * is always sent as the ID query parameter.
     */
    public void loadDetail(String jobId) {
        String url = "";
        if (RecruitSession.getType().equals("interview")) {
            url = ApiConfig.BASE_URL + "/s0/zpz/:";
        } else if (RecruitSession.getType().equals("employ")) {
            if (RecruitSession.getListType().equals("employPosition")) {
                url = ApiConfig.BASE_URL + "/s0/zpz/:";
            } else {
                url = ApiConfig.BASE_URL + "/s0/ypz/:ID";
            }
        }

        // This request goes through the OkHttpUtils client, whose callback also reports whether
        // the body came from cache.
        OkHttpUtils.get(url)
                .headers("userID", RecruitSession.getUserId())
                .headers("token", RecruitSession.getToken())
                .params("ID", jobId)
                .tag(this)
                .execute(new com.lzy.okhttputils.callback.StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        onResult(isFromCache, s, request, response);
                    }

                    public void onResult(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // The rows are bound before the overlay is hidden, so the content appears
                        // already filled.
                        bindDetail(s);
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        ToastUtil.showToast("网络异常");
                        // The overlay is hidden on error as well, so the screen does not stay on
                        // the loading state.
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });
    }
}
