/*
 * Builds a job-posting form from a server template and posts the filled template back.
 * loadTemplate fetches the template for user type "employ", and addTemplateItem inflates one row
 * per entry, choosing by pagestyle between a typed field and a picker-filled text and recording
 * that row's input view in inputViews. On send, hasEmptyField reads the input views in order into
 * values and stops at the first blank one. Only when none is blank does buildPositionJson copy
 * values into the entries' text and publishPosition post the template as JSON with the coordinates
 * as headers. The coordinates start at 0.0 and are replaced by the result of the location screen
 * opened from the select button.
 */
package com.syretec.huadou.activity.recruitment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.GetLocationActivity;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.BirthdayPicker;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.RecruitSession;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.ControlBean;
import com.syretec.huadou.bean.TemplateBean;
import com.syretec.huadou.view.ActionSheetDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class UploadPositionActivity extends BaseActivity {
    /**
     * Extra keys read from the location screen's result in onActivityResult.
     */
    public static final String EXTRA_LATITUDE = "lat";
    public static final String EXTRA_LONGITUDE = "lng";
    public static final String EXTRA_DESCRIPTION = "des";

    LinearLayout contentLayout;
    TextView sendButton;
    TextView addressText;
    TextView selectButton;

    /**
     * Each index matches the same index in template.info: every entry adds one view.
     */
    private ArrayList<View> inputViews;
    /**
     * Rebuilt by each hasEmptyField call; buildPositionJson relies on it holding one text per
     * template entry, which holds only when that call returned false.
     */
    private ArrayList<String> values;

    /**
     * Null until the template request succeeds.
     */
    private TemplateBean template;
    private FrameLayout loadingLayout;
    /**
     * Sent as headers with the posting; both stay 0.0 unless a location result arrives.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_upload_position);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#85DDDE"));

        ((TextView) findViewById(R.id.tv_header)).setText("发布职位");
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        // Hidden once the template reply, success or error, arrives.
        AppContext.setViewVisible(loadingLayout, true);

        inputViews = new ArrayList<>();
        values = new ArrayList<>();

        contentLayout = (LinearLayout) findViewById(R.id.ll_upload_contaion);
        sendButton = (TextView) findViewById(R.id.tv_send_position);
        selectButton = (TextView) findViewById(R.id.tv_select);
        addressText = (TextView) findViewById(R.id.tv_address);

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the session's coordinates to the location screen; request code 0 is the
                // one onActivityResult checks.
                Intent intent = new Intent(AppContext.getContext(),GetLocationActivity.class);
                intent.putExtra("lat_lat",RecruitSession.getLatitude());
                intent.putExtra("lng_lng",RecruitSession.getLongitude());
                startActivityForResult(intent,0);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the template has loaded, inputViews is empty, which hasEmptyField counts as
                // empty, so no null template is posted.
                if (hasEmptyField()) {
                    ToastUtil.showToast("请将信息填写完整~");
                } else {
                    // hasEmptyField must run first because it fills values, which
                    // buildPositionJson reads.
                    publishPosition(buildPositionJson(), String.valueOf(longitude), String.valueOf(latitude));
                }
            }
        });

        //加载模版数据
        loadTemplate("employ");
    }

    /**
     * 用来发布职位(上传数据到服务器)
     *
     * @param params 将用户输入的数据组成Json字符串传过来
     */
    public void publishPosition(String params, String lng, String lat) {
        // Shown again for the upload and hidden when its reply arrives.
        AppContext.setViewVisible(loadingLayout, true);
        // The template JSON is the request body, and the coordinates travel as headers rather than
        // query parameters.
        PostRequest stringPostRequest = OkGo.post(ApiConfig.SPROUT_BASE_URL + "/s0/zpz/publishJob")
                .headers("userID", RecruitSession.getUserId())
                .headers("token", RecruitSession.getToken())
                .headers("longitude", lng)
                .headers("latitude", lat)
                .upJson(params);
        stringPostRequest.tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    ControlBean controlBean = JsonUtils.fromJson(s, ControlBean.class);
                    // Only a flag of "success" closes the screen; any other flag keeps the form so
                    // it can be sent again.
                    if (controlBean.flag.equals("success")) {
                        ToastUtil.showToast("上传成功");
                        finish();
                    } else {
                        ToastUtil.showToast("上传失败");
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("数据异常");
                }
                AppContext.setViewVisible(loadingLayout, false);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToast("网络异常");
                AppContext.setViewVisible(loadingLayout, false);
            }
        });
    }

    //用来将用户输入的数据组成Json字符串
    public String buildPositionJson() {
        // Entries are matched by index: values.get(i) becomes the text of template.info.get(i), so
        // the third filled value goes into the third template entry.
        for (int i = 0; i < values.size(); i++) {
            template.info.get(i).text = values.get(i);
        }
        return JsonUtils.toJson(template);
    }

    //检查是否有空白的输入框
    private boolean hasEmptyField() {
        boolean isEmpty = inputViews.isEmpty();
        // Cleared on every call so repeated sends do not pile up texts from earlier attempts.
        values.clear();
        for (int i = 0; i < inputViews.size(); i++) {
            String text;
            // The cast depends on pagestyle: "input" rows hold an EditText, and the other styles
            // hold the TextView filled in by a picker (or the EditText of a style typed in).
            if (template.info.get(i).pagestyle.equals("input")) {
                text = ((EditText) inputViews.get(i)).getText().toString();
            } else {
                text = ((TextView) inputViews.get(i)).getText().toString();
            }
            if (text.isEmpty() || text.equals("")) {
                isEmpty = true;
                // Stopping at the first blank field leaves values partial, which does no harm
                // because publishing only happens when this returns false.
                break;
            } else {
                values.add(text);
            }
        }
        return isEmpty;
    }

    /**
     * 获取模版数据
     *
     * @param type 用户类型
     */
    public void loadTemplate(String type) {
        GetRequest getRequest = OkGo.get(ApiConfig.SPROUT_BASE_URL + "/s0/getTemplate")
                .headers("userID", RecruitSession.getUserId())
                .headers("token", RecruitSession.getToken())
                .params("userType", type);
        getRequest.tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // The template is kept before the rows are built, so hasEmptyField can read
                    // each entry's pagestyle at the same index as its view.
                    template = JsonUtils.fromJson(s, TemplateBean.class);
                    for (int i = 0; i < template.info.size(); i++) {
                        addTemplateItem(template.info.get(i));
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("数据异常");
                }
                AppContext.setViewVisible(loadingLayout, false);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.showToast("网络异常");
                AppContext.setViewVisible(loadingLayout, false);
            }
        });
    }

    private void addTemplateItem(final TemplateBean.MyInfo info) {
        // Every row inflates the same layout, holding a title, a picker-filled text, an edit box
        // and a picker icon; the entry's style decides which are shown.
        View view = View.inflate(AppContext.getContext(), R.layout.item_recruitment, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
        final TextView contentsTextView = (TextView) view.findViewById(R.id.tv_contents);
        EditText editText = (EditText) view.findViewById(R.id.et_input);
        ImageView collectImageView = (ImageView) view.findViewById(R.id.iv_collect);

        titleTextView.setText(info.title);
        if (info.pagestyle.equals("input")) {
            contentsTextView.setVisibility(View.GONE);
            collectImageView.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            // Whatever is added to inputViews is what hasEmptyField reads, so every style must add
            // exactly one view.
            inputViews.add(editText);
        } else if (info.pagestyle.equals("tapcell")) {
            contentsTextView.setVisibility(View.VISIBLE);
            collectImageView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            // tapcell rows open an option list built from this entry's lists, and datapick rows
            // open the date picker; both write into contentsTextView.
            collectImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionPicker(contentsTextView, info.lists);
                }
            });
            inputViews.add(contentsTextView);
        } else if (info.pagestyle.equals("datapick")) {
            contentsTextView.setVisibility(View.VISIBLE);
            collectImageView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            collectImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(contentsTextView);
                }
            });
            inputViews.add(contentsTextView);
        } else {
            // Any other style is typed in, so each entry still adds its one view.
            contentsTextView.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            inputViews.add(editText);
        }
        // Rows are appended in template order, so the on-screen order matches the indexes in
        // inputViews and template.info.
        contentLayout.addView(view);
    }

    //显示日期选择控件
    private void showDatePicker(final TextView textView) {
        // The chosen date string goes straight into the row's text, which hasEmptyField later
        // reads.
        BirthdayPicker picker = new BirthdayPicker(AppContext.getContext());
        picker.setCallback(new BirthdayPicker.OnBirthdaySelectedListener() {
            @Override
            public void onBirthdaySelected(String birthday) {
                textView.setText(birthday);
            }
        });
        picker.show(textView);
    }

    //显示自定义的选项
    private void showOptionPicker(final TextView textView, final ArrayList<String> options) {
        ActionSheetDialog dialog = new ActionSheetDialog(this);
        // Back presses and outside taps do not dismiss the sheet.
        dialog.builder().setCancelable(false).setCanceledOnTouchOutside(false);
        for (int i = 0; i < options.size(); i++) {
            // index is captured on each loop pass, so each item writes its own option text.
            final int index = i;
            dialog.addSheetItem(options.get(i), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    textView.setText(options.get(index));
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for request code 0 that carries data updates the coordinates and the shown
        // address; if the extras are absent, both coordinates fall back to 1.0.
        if (requestCode == 0 && null != data) {
            latitude = data.getDoubleExtra(EXTRA_LATITUDE, 1.0);
            longitude = data.getDoubleExtra(EXTRA_LONGITUDE, 1.0);
            String description = data.getStringExtra(EXTRA_DESCRIPTION);
            addressText.setText(description);
        }

    }
}
