/*
 * A form for adding or editing a child's name, gender, birthday and phone, posted to the
 * student-info endpoint. The integer "type" extra picks the mode: 0, the default, means edit,
 * which prefills the fields from extras and sends the "stuID" extra; any other value means a new
 * entry, with an empty stuID. Gender comes from a two-item action sheet and the birthday from a
 * BirthdayPicker callback, both written straight into their TextViews. submitInfo checks the
 * fields, posts them as form parameters with the session userID and token, and closes on a
 * "success" flag.
 */
package com.syretec.huadou.activity.nearkinder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.BirthdayPicker;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.PhoneUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.StateBean;
import com.syretec.huadou.view.ActionSheetDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class KindAddChildInfoActivity extends BaseActivity {

    private EditText nameInput;
    private TextView genderText;
    private TextView birthText;
    private EditText phoneInput;
    /**
     * 0 means edit and any other value means add; a missing extra also reads as 0, so the form
     * opens in edit mode.
     */
    private int type;
    private TextView saveButton;
    private BirthdayPicker datePicker;

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_add_child_info);
    }

    @Override@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#fff7c317"));
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton = (TextView) findViewById(R.id.tv_save_info);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInfo();
            }
        });

        nameInput = (EditText) findViewById(R.id.et_name);
        genderText = (TextView) findViewById(R.id.tv_gender);
        birthText = (TextView) findViewById(R.id.tv_birth);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        // The selected birthday string goes into birthText exactly as the picker gives it, and
        // submitInfo later sends that text unchanged.
        datePicker = new BirthdayPicker(AppContext.getContext());
        datePicker.setCallback(new BirthdayPicker.OnBirthdaySelectedListener() {
            @Override
            public void onBirthdaySelected(String s) {
                birthText.setText(s);
            }
        });
        // Gender can only be set through this sheet (or the edit-mode prefill), so it holds one of
        // the two sheet labels or the prefilled value.
        genderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(KindAddChildInfoActivity.this).builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                genderText.setText("男");
                            }
                        }).addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        genderText.setText("女");
                    }
                }).show();
            }
        });
        birthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show(v);
            }
        });
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        // In edit mode every field is filled from the Intent extras, which the submit check then
        // treats like typed input.
        if (type == 0) {//修改
            saveButton.setText("修改信息");
            String name = intent.getStringExtra("name");
            String birth = intent.getStringExtra("birth");
            String phone = intent.getStringExtra("phone");
            String gender = intent.getStringExtra("gender");
            nameInput.setText(name);
            phoneInput.setText(phone);
            birthText.setText(birth);
            genderText.setText(gender);
        } else {
            saveButton.setText("保存信息");
        }
    }

    private void submitInfo() {
        // All four fields must be non-blank after trimming. Then the phone is checked by
        // PhoneUtils.isPhoneNumber.
        if (nameInput.getText().toString().trim().isEmpty() || phoneInput.getText().toString().trim().isEmpty() ||
                birthText.getText().toString().trim().isEmpty() || genderText.getText().toString().trim().isEmpty()) {
            ToastUtil.showToast("信息填写不完整");
        } else if (!PhoneUtils.isPhoneNumber(phoneInput.getText().toString().trim())) {
            ToastUtil.showToast("请输入正确的手机号码");
        } else {
            // A new entry sends stuID as an empty string; edit mode sends the "stuID" extra so
            // that the existing record is the one updated.
            String stuId = "";
            if (type == 0) {
                stuId = getIntent().getStringExtra("stuID");
            }
            // The userID goes both as a header and as a form parameter; every value is trimmed the
            // same way as in the checks above.
            OkGo.<String>post(ApiConfig.SPROUT_BASE_URL + "/2/s/lbs/schools/setStudentInfo").headers("userID", NearKinderSession.getUserId())
                    .headers("token", NearKinderSession.getToken()).tag(this)
                    .params("userID", NearKinderSession.getUserId())
                    .params("stuID",stuId).params("name", nameInput.getText().toString().trim())
                    .params("gender", genderText.getText().toString().trim())
                    .params("birthday",birthText.getText().toString().trim())
                    .params("telephone",phoneInput.getText().toString().trim())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleResponse(s, call, response);
                        }

                        public void handleResponse(String s, Call call, Response response) {
                            // Non-200 replies do nothing; only a 200 body is parsed for its flag.
                            if (response.code() == 200) {
                                StateBean bean = JsonUtils.fromJson(s, StateBean.class);
                                // On "success" the screen closes without setting a result code;
                                // any other flag shows a failure toast and keeps the form open.
                                if (bean.flag.equals("success")) {
                                    ToastUtil.showToast("宝宝信息已保存");
                                    finish();
                                } else {
                                    ToastUtil.showToast("宝宝信息保存失败");
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Transport errors only show a toast, and the entered fields stay as
                            // they are.
                            ToastUtil.showToast("网络异常");
                        }
                    });

        }
    }
}
