/*
 * Builds an editable resume form from the template passed in the launching intent, then checks it
 * and sends it back to the recruitment server as JSON. initData inflates one row per template
 * entry through addItem, and each row's value-bearing view goes into inputViews at the same index
 * as its entry. When the send button is tapped, hasEmptyField copies the row texts into
 * inputTexts, buildRequestJson writes them back into the template, and submitResume sends it by
 * PUT or POST according to requestMode. A successful reply sets RESULT_OK and finishes, which lets
 * the calling screen reload.
 */
package com.syretec.huadou.activity.recruitment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.BirthdayPicker;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.RecruitSession;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.ControlBean;
import com.syretec.huadou.bean.JobDetailBean;
import com.syretec.huadou.view.ActionSheetDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class EditMyResumeActivity extends BaseActivity {
    LinearLayout uploadContainer, addressLayout;
    TextView sendButton, lineView;
    /**
     * Template received as the "templateBean" extra. Its info list drives both row creation and
     * the JSON that is sent, and its entries are edited in place before sending.
     */
    private JobDetailBean.Info templateInfo;
    /**
     * One view per template entry, in template order: the EditText for typed styles, the contents
     * TextView for picker styles. Index i here matches templateInfo.info index i, which
     * hasEmptyField and buildRequestJson rely on.
     */
    private ArrayList<View> inputViews;
    /**
     * Row texts gathered by hasEmptyField, cleared and refilled on every send attempt. The list is
     * complete only when no blank field was found.
     */
    private ArrayList<String> inputTexts;
    private FrameLayout loadingLayout;
    /**
     * Either "put" or "post", chosen once in initData. submitResume sends nothing if it holds
     * anything else.
     */
    String requestMode = "";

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
        // The spinner stays hidden until a submit starts.
        AppContext.setViewVisible(loadingLayout, false);
        uploadContainer = (LinearLayout) findViewById(R.id.ll_upload_contaion);
        sendButton = (TextView) findViewById(R.id.tv_send_position);
        addressLayout = (LinearLayout) findViewById(R.id.ll_container);
        lineView = (TextView) findViewById(R.id.tv_line);
        // The loop and the mode check below read this directly, so it must be non-null with a
        // non-empty info list.
        templateInfo = (JobDetailBean.Info) getIntent().getSerializableExtra("templateBean");
        addressLayout.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        sendButton.setText("");

        // Both lists must exist before the loop, because addItem appends to inputViews.
        inputViews = new ArrayList<View>();
        inputTexts = new ArrayList<String>();
        for (int i = 0; i < templateInfo.info.size(); i++) {
            addItem(templateInfo.info.get(i));
        }
        // a resume that already has content is updated, otherwise a new one is uploaded
        if (!templateInfo.info.get(0).text.equals("") && !templateInfo.info.get(0).text.isEmpty())
            requestMode = "put";
        else requestMode = "post";
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank check has to run first, because it also fills inputTexts, which
                // buildRequestJson reads. For example, with three entries where the second is
                // empty, the check stops at index 1 and nothing is sent.
                if (hasEmptyField())
                    ToastUtil.showToast("");
                else
                    submitResume(buildRequestJson());
            }
        });
    }

    /**
     * Inflates one row and shows either the edit box or the contents label with its picker icon,
     * depending on pagestyle. Each branch adds exactly one view to inputViews, so the indices stay
     * aligned with the template list.
     */
    private void addItem(final JobDetailBean.MyInfo myInfo) {
        View view = View.inflate(AppContext.getContext(), R.layout.item_recruitment, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        final TextView contentsView = (TextView) view.findViewById(R.id.tv_contents);
        final EditText inputEdit = (EditText) view.findViewById(R.id.et_input);
        ImageView collect = (ImageView) view.findViewById(R.id.iv_collect);
        titleView.setText(myInfo.title);
        if (myInfo.pagestyle.equals("input")) {
            contentsView.setVisibility(View.GONE);
            collect.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            inputEdit.setText(myInfo.text);
            // Places the cursor after the prefilled text.
            inputEdit.setSelection(myInfo.text.length());
            inputViews.add(inputEdit);
        } else if (myInfo.pagestyle.equals("tapcell")) {
            contentsView.setVisibility(View.VISIBLE);
            collect.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.GONE);
            // The icon opens a choice sheet, and the chosen option is written into contentsView,
            // which hasEmptyField later reads.
            collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionDialog(contentsView, myInfo.lists);
                }
            });
            contentsView.setText(myInfo.text);
            inputViews.add(contentsView);
        } else if (myInfo.pagestyle.equals("datapick")) {
            contentsView.setVisibility(View.VISIBLE);
            collect.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.GONE);
            collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(contentsView);
                }
            });
            contentsView.setText(myInfo.text);
            inputViews.add(contentsView);
        } else if (myInfo.pagestyle.equals("textarea")) {
            // Multi-line style: the title and the text are pinned to the top, and the edit box
            // gets a fixed height of 400 pixels.
            titleView.setGravity(Gravity.RIGHT | Gravity.TOP);
            inputEdit.setGravity(Gravity.TOP);
            contentsView.setVisibility(View.GONE);
            collect.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            inputEdit.setText(myInfo.text);
            inputEdit.setSelection(myInfo.text.length());
            inputEdit.getLayoutParams().height = 400;
            inputEdit.setBackgroundResource(R.color.color_main_line);
            inputViews.add(inputEdit);
        } else {
            // any other style is typed in, so each entry keeps its own index in inputViews
            contentsView.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            inputEdit.setText(myInfo.text);
            inputViews.add(inputEdit);
        }
        uploadContainer.addView(view);
    }

    /**
     * Copies the gathered texts back into the template by index, then serialises the whole
     * template, so each entry's title, pagestyle and option list are sent along unchanged. It
     * relies on hasEmptyField having just returned false; otherwise inputTexts is shorter and only
     * that prefix is copied.
     */
    public String buildRequestJson() {
        for (int i = 0; i < inputTexts.size(); i++)
            templateInfo.info.get(i).text = inputTexts.get(i);
        return JsonUtils.toJson(templateInfo);
    }

    /**
     * Reads each row's current text in order and returns true at the first empty one, stopping
     * there. Only the "input" style is cast to EditText; every other style, textarea included, is
     * read as a TextView, which works for both because EditText extends TextView.
     */
    private boolean hasEmptyField() {
        boolean hasBlank = false;
        inputTexts.clear();
        for (int i = 0; i < inputViews.size(); i++) {
            String text;
            if (templateInfo.info.get(i).pagestyle.equals("input")) {
                text = ((EditText) inputViews.get(i)).getText().toString();
            } else {
                text = ((TextView) inputViews.get(i)).getText().toString();
            }
            if (text.isEmpty() || text.equals("")) {
                hasBlank = true;
                break;
            } else
                inputTexts.add(text);
        }
        return hasBlank;
    }

    /**
     * The date the picker reports is written straight into the label, which is what hasEmptyField
     * reads on send.
     */
    private void showDatePicker(final TextView view) {
        BirthdayPicker picker = new BirthdayPicker(AppContext.getContext());
        picker.setCallback(new BirthdayPicker.OnBirthdaySelectedListener() {
            @Override
            public void onBirthdaySelected(String date) {
                view.setText(date);
            }
        });
        picker.show(view);
    }

    private void showOptionDialog(final TextView view, final ArrayList<String> options) {
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder().setCancelable(false).setCanceledOnTouchOutside(false);
        for (int i = 0; i < options.size(); i++) {
            // Each sheet item keeps its own index in a final copy, so tapping the third option
            // writes options.get(2) into the label.
            final int index = i;
            dialog.addSheetItem(options.get(i), ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            view.setText(options.get(index));
                        }
                    });
        }
        dialog.show();
    }

    /**
     * Shows the spinner, then sends the JSON with the recruitment userID and token from
     * RecruitSession. Both branches handle replies the same way, and the spinner is hidden on
     * every reply and error path.
     */
    public void submitResume(String json) {
        AppContext.setViewVisible(loadingLayout, true);
        if (requestMode.equals("put"))
            OkGo.put(ApiConfig.SPROUT_BASE_URL + "")
                    .headers("userID", RecruitSession.getUserId())
                    .headers("token", RecruitSession.getToken())
                    .upJson(json)
                    .tag(this)
                    .execute(new StringCallback() {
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
                            try {
                                ControlBean bean = JsonUtils.fromJson(success, ControlBean.class);
                                // A reply that fails to parse, or that has no flag, ends in the
                                // catch and keeps the screen open for another try.
                                if (bean.flag.equals("success")) {
                                    ToastUtil.showToast("");
                                    // RESULT_OK is what the resume screen checks before it
                                    // reloads.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else ToastUtil.showToast("");
                            } catch (Exception e) {
                                ToastUtil.showToast("");
                            }
                            AppContext.setViewVisible(loadingLayout, false);
                        }
                    });
        else if (requestMode.equals("post"))
            OkGo.post(ApiConfig.SPROUT_BASE_URL + "/s0/ypz/uploadResume")
                    .headers("userID", RecruitSession.getUserId())
                    .headers("token", RecruitSession.getToken())
                    .upJson(json)
                    .tag(this)
                    .execute(new StringCallback() {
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
                            try {
                                ControlBean bean = JsonUtils.fromJson(success, ControlBean.class);
                                if (bean.flag.equals("success")) {
                                    ToastUtil.showToast("");
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else ToastUtil.showToast("");
                            } catch (Exception e) {
                                ToastUtil.showToast("");
                            }
                            AppContext.setViewVisible(loadingLayout, false);
                        }
                    });
    }
}
