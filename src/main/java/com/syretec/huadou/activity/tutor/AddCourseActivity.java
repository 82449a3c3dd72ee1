/*
 * Collects one course entry (grade, subject, price and time) and returns it to the calling screen
 * as an activity result. initView reads the "types" extra, and initData binds the views. When that
 * extra is "edit", initData prefills the four fields from the same extra keys that submit later
 * writes, so an entry can be passed in and returned unchanged. The grade and subject rows each
 * build a fresh wheel dialog on every tap, and both pickers share the items and dialog fields.
 * submit returns the values with RESULT_OK only when all four are non-blank.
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

public class AddCourseActivity extends BaseActivity {

    private TextView submitButton;
    private EditText prizeEdit;
    private EditText timeEdit;
    private LinearLayout gradeLayout;
    private LinearLayout courseLayout;
    /**
     * Holds the most recently built picker dialog, so that the cancel and OK handlers, which run
     * later, can dismiss it.
     */
    private WheelDialog dialog;
    private TextView courseText;
    private TextView gradeText;
    /**
     * Mode taken from the "types" extra; only the value "edit" changes behaviour, by prefilling
     * the fields in initData.
     */
    private String courseType;
    /**
     * Option list of whichever picker was opened last; each picker replaces it, and that picker's
     * OK button indexes into it with the wheel's selected index.
     */
    private ArrayList<String> items;

    @Override
    protected void initView() {
        // Stored here and compared against "edit" in initData to decide whether to prefill.
        courseType = getIntent().getStringExtra("types");
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_add_course);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this,Color.parseColor("#01AEF0"));
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gradeText = (TextView) findViewById(R.id.tv_nj);
        courseText = (TextView) findViewById(R.id.tv_course);
        prizeEdit = (EditText) findViewById(R.id.et_prize);
        timeEdit = (EditText) findViewById(R.id.et_time);
        gradeLayout = (LinearLayout) findViewById(R.id.ll_nj);
        courseLayout = (LinearLayout) findViewById(R.id.ll_course);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        gradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGradePicker();
            }
        });
        courseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoursePicker();
            }
        });

        // Prefill uses the same keys ("nj", "course", "prize", "time") that submit puts in the
        // result, so a caller can send a previously returned entry back here for editing.
        if(courseType.equals("edit")){
            String nj=getIntent().getStringExtra("nj");
            String course=getIntent().getStringExtra("course");
            String prize=getIntent().getStringExtra("prize");
            String time=getIntent().getStringExtra("time");
            gradeText.setText(nj);
            courseText.setText(course);
            prizeEdit.setText(prize);
            timeEdit.setText(time);
        }

    }

    /**
     * Builds a new dialog of twelve grade labels on every tap. The wheel listener writes gradeText
     * while the user scrolls, and OK writes it again from the selected index, so the shown grade
     * matches the wheel either way. Cancel only dismisses, so a grade already written by scrolling
     * stays.
     */
    private void showGradePicker() {
        View pickerView = View.inflate(AppContext.getContext(), R.layout.dialog_wheel, null);
        final WheelView wheelView= (WheelView)pickerView.findViewById(R.id.main_wv);
        items = new ArrayList<>();

        TextView cancelText = (TextView) pickerView.findViewById(R.id.tv_cancel);
        TextView okText = (TextView) pickerView.findViewById(R.id.tv_ok);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                gradeText.setText(items.get(wheelView.getSeletedIndex()));
            }
        });
        items.add("小一");
        items.add("小二");
        items.add("小三");
        items.add("小四");
        items.add("小五");
        items.add("小六");
        items.add("初一");
        items.add("初二");
        items.add("初三");
        items.add("高一");
        items.add("高二");
        items.add("高三");
        wheelView.setOffset(1);
        wheelView.setItems(items);

        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                gradeText.setText(item);
            }
        });
        dialog = new WheelDialog(this, pickerView, false, false);
        dialog.show();
    }

    /**
     * Works the same way as showGradePicker, but with ten subject labels, and writes into
     * courseText.
     */
    private void showCoursePicker() {
        View pickerView = View.inflate(AppContext.getContext(), R.layout.dialog_wheel, null);
        final WheelView wheelView= (WheelView)pickerView.findViewById(R.id.main_wv);
        items = new ArrayList<>();

        TextView cancelText = (TextView) pickerView.findViewById(R.id.tv_cancel);
        TextView okText = (TextView) pickerView.findViewById(R.id.tv_ok);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                courseText.setText(items.get(wheelView.getSeletedIndex()));
            }
        });
        items.add("语文");
        items.add("数学");
        items.add("英语");
        items.add("物理");
        items.add("化学");
        items.add("生物");
        items.add("政治");
        items.add("历史");
        items.add("地理");
        items.add("奥数");
        wheelView.setOffset(1);
        wheelView.setItems(items);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                courseText.setText(item);
            }
        });
        dialog = new WheelDialog(this, pickerView, false, false);
        dialog.show();
    }

    /**
     * Trims all four values and requires each to be non-empty. If one is missing, it shows a toast
     * and the screen stays open; otherwise it returns the values as string extras and finishes.
     * For example, a price typed as "  " trims to "" and blocks submission.
     */
    private void submit(){
        String nj=gradeText.getText().toString().trim();
        String course=courseText.getText().toString().trim();
        String prize=prizeEdit.getText().toString().trim();
        String time=timeEdit.getText().toString().trim();
        if(TextUtils.isEmpty(nj)||TextUtils.isEmpty(course)||TextUtils.isEmpty(prize)||TextUtils.isEmpty(time)){
            ToastUtil.showToast("请填写完整的信息");
        }else{
            Intent intent=new Intent();
            intent.putExtra("nj",nj);
            intent.putExtra("course",course);
            intent.putExtra("prize",prize);
            intent.putExtra("time",time);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

}
