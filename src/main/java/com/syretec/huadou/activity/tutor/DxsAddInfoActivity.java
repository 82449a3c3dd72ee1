/*
 * Edits university, major, grade and honor fields and hands them back to the calling screen with
 * setResult. The starting values come from the intent extras dx, zy, nj and jl, and the same keys
 * carry the result, so the caller reads back what it sent. The grade is picked from a wheel dialog
 * instead of being typed. submitInfo requires the first three fields and treats jl as optional.
 */
package com.syretec.huadou.activity.tutor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.view.WheelView;
import com.syretec.huadou.view.WheelDialog;

import java.util.ArrayList;

/**
 * 添加信息Activity
 */
public class DxsAddInfoActivity extends BaseActivity {
    private LinearLayout gradeLayout;
    private TextView gradeView;
    private TextView submitView;
    private EditText universityInput;
    private EditText majorInput;
    private EditText honorInput;
    /**
     * A new dialog is built each time the picker opens. The cancel and OK listeners dismiss
     * whichever instance this field holds at that moment.
     */
    private WheelDialog wheelDialog;
    private ArrayList<String> gradeItems;//年级

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_dxs_add_info);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#01AEF0"));
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        universityInput = (EditText) findViewById(R.id.et_dx);
        majorInput = (EditText) findViewById(R.id.et_zy);
        honorInput = (EditText) findViewById(R.id.et_jl);
        gradeLayout = (LinearLayout) findViewById(R.id.ll_nj);
        gradeView = (TextView) findViewById(R.id.tv_nj);
        submitView = (TextView) findViewById(R.id.tv_submit);
        // A missing extra yields null, which TextView shows as empty text, so a first-time entry
        // starts with blank fields.
        try {
            String dx = getIntent().getStringExtra("dx");
            String zy = getIntent().getStringExtra("zy");
            String nj = getIntent().getStringExtra("nj");
            String jl = getIntent().getStringExtra("jl");
            universityInput.setText(dx);
            majorInput.setText(zy);
            honorInput.setText(jl);
            gradeView.setText(nj);
        } catch (Exception e) {
        }
        gradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradePicker();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInfo();
            }
        });
    }

    /**
     * 年级选择器
     */
    private void showGradePicker() {
        View view = View.inflate(AppContext.getContext(), R.layout.dialog_wheel, null);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.main_wv);
        // The list is recreated on each open, so opening the picker repeatedly does not duplicate
        // items.
        gradeItems = new ArrayList<>();
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        TextView okView = (TextView) view.findViewById(R.id.tv_ok);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelDialog.dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wheelDialog.dismiss();
                // OK writes the item at the wheel's selected index. The wheel listener below
                // already updates gradeView while scrolling, so cancel only dismisses and does not
                // restore the previous grade.
                gradeView.setText(gradeItems.get(wheelView.getSeletedIndex()));
            }
        });
        gradeItems.add("大一");
        gradeItems.add("大二");
        gradeItems.add("大三");
        gradeItems.add("大四");
        gradeItems.add("研一");
        gradeItems.add("研二");
        gradeItems.add("研三");
        gradeItems.add("博士");
        wheelView.setOffset(1);
        wheelView.setItems(gradeItems);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int seletedIndex, String seletedItem) {
                gradeView.setText(seletedItem);
            }
        });
        wheelDialog = new WheelDialog(DxsAddInfoActivity.this, view, false, false);
        wheelDialog.show();
    }

    /**
     * 提交数据
     */
    private void submitInfo() {
        // Trimming makes a field of only spaces count as empty in the check below.
        String dx = universityInput.getText().toString().trim();
        String zy = majorInput.getText().toString().trim();
        String nj = gradeView.getText().toString().trim();
        String jl = honorInput.getText().toString().trim();
        // University, major and grade are required, while the honor text jl may be empty and is
        // still returned.
        if (!TextUtils.isEmpty(dx) && !TextUtils.isEmpty(zy) && !TextUtils.isEmpty(nj)) {
            Intent intent = new Intent();
            intent.putExtra("dx", dx);
            intent.putExtra("zy", zy);
            intent.putExtra("nj", nj);
            intent.putExtra("jl", jl);
            // RESULT_OK with the four extras is the only way this screen returns data. Back and
            // the return arrow finish it without setting a result.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.showToast("请填写完整的信息");
        }
    }
}
