/*
 * Collects a parent's course request through a form and hands it back to the launching screen as
 * Intent extras; nothing is sent over the network here. The two gender rows use two-item action
 * sheets, while grade, subject, cycle and mode each open a wheel dialog built by their own picker
 * method. All four pickers share the items list and the dialog field, and each call replaces both.
 * When the "types" extra equals "edit", the form is prefilled from extras whose keys match the
 * result keys. submitForm checks every field except the remark, returns the values with RESULT_OK
 * and finishes.
 */
package com.syretec.huadou.activity.tutor;

import android.app.Activity;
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
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.view.ActionSheetDialog;
import com.syretec.huadou.view.WheelDialog;
import com.syretec.huadou.view.WheelView;

import java.util.ArrayList;

//家长版本:新建/修改课程
public class ParAddCourseActivity extends BaseActivity {

    /**
     * Text views hold values picked from sheets or wheels, and edit texts hold typed values;
     * submitForm reads all of them back as trimmed strings.
     */
    private TextView genderText;
    private EditText ageEdit;
    private EditText prizeEdit;
    private EditText timeEdit;
    private TextView gradeText;
    private TextView subjectText;
    private TextView genderRequireText;
    private TextView cycleText;
    private TextView modeText;
    private EditText remarkEdit;
    private TextView submitButton;
    private LinearLayout genderLayout, gradeLayout, subjectLayout;
    private LinearLayout genderRequireLayout, cycleLayout, modeLayout;
    /**
     * The wheel dialog opened most recently; each picker overwrites it, and its OK and Cancel
     * handlers dismiss whatever this field holds at the moment they are tapped.
     */
    private WheelDialog dialog;
    /**
     * Rebuilt at the start of every picker, so an OK handler reads the option list of the picker
     * that opened last.
     */
    private ArrayList<String> items; // WheelView滑轮的条目

    /**
     * Mode flag taken from the "types" extra; only the value "edit" changes behaviour, by
     * prefilling the form in initData.
     */
    private String type;

    @Override
    protected void initView() {
        // Stored here and read in initData, which calls equals on it, so the launching Intent has
        // to carry the "types" extra.
        type = getIntent().getStringExtra("types");
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_add_course_par);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#01AEF0"));
        // The back arrow finishes without calling setResult, so the caller gets the default
        // cancelled result and no course extras.
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // All views are looked up before any listener is attached, because the listeners and the
        // edit-mode prefill below write into them.
        genderText = (TextView) findViewById(R.id.tv_gender);
        gradeText = (TextView) findViewById(R.id.tv_nj);
        subjectText = (TextView) findViewById(R.id.tv_km);
        genderRequireText = (TextView) findViewById(R.id.tv_gender_xq);
        cycleText = (TextView) findViewById(R.id.tv_zq);
        modeText = (TextView) findViewById(R.id.tv_fs);
        ageEdit = (EditText) findViewById(R.id.et_age);
        prizeEdit = (EditText) findViewById(R.id.et_prize);
        timeEdit = (EditText) findViewById(R.id.et_time);
        remarkEdit = (EditText) findViewById(R.id.et_beizhu);
        genderLayout = (LinearLayout) findViewById(R.id.ll_gender);
        gradeLayout = (LinearLayout) findViewById(R.id.ll_nj);
        subjectLayout = (LinearLayout) findViewById(R.id.ll_km);
        genderRequireLayout = (LinearLayout) findViewById(R.id.ll_gender_xq);
        cycleLayout = (LinearLayout) findViewById(R.id.ll_zq);
        modeLayout = (LinearLayout) findViewById(R.id.ll_fs);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });
        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each sheet item writes its own fixed label into genderText; the which index
                // passed to the callback is ignored.
                ActionSheetDialog asd = new ActionSheetDialog(ParAddCourseActivity.this)
                        .builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("男",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        genderText.setText("男");

                                    }
                                }).addSheetItem("女",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        genderText.setText("女");
                                    }
                                });
                asd.show();
            }
        });
        subjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubjectPicker();
            }
        });
        gradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGradePicker();
            }
        });
        genderRequireLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same two-option sheet as the gender row, but the choice is written into
                // genderRequireText instead.
                ActionSheetDialog asd = new ActionSheetDialog(ParAddCourseActivity.this)
                        .builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("男",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        genderRequireText.setText("男");

                                    }
                                }).addSheetItem("女",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        genderRequireText.setText("女");
                                    }
                                });
                asd.show();
            }
        });
        cycleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCyclePicker();
            }
        });
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showModePicker();
            }
        });

        // The extras read here use the same keys that submitForm writes, so a result carrying
        // km=数学 that is passed back in under km makes the subject row show 数学 again.
        if (type.equals("edit")) { // 编辑模式，需要显示已经填好的信息
            String gender = getIntent().getStringExtra("gender");
            String age = getIntent().getStringExtra("age");
            String prize = getIntent().getStringExtra("prize");
            String time = getIntent().getStringExtra("time");
            String nj = getIntent().getStringExtra("nj");
            String km = getIntent().getStringExtra("km");
            String gender_xq = getIntent().getStringExtra("gender_xq");
            String zq = getIntent().getStringExtra("zq");
            String fs = getIntent().getStringExtra("fs");
            String beizhu = getIntent().getStringExtra("beizhu");
            genderText.setText(gender);
            ageEdit.setText(age);
            prizeEdit.setText(prize);
            timeEdit.setText(time);
            gradeText.setText(nj);
            subjectText.setText(km);
            genderRequireText.setText(gender_xq);
            cycleText.setText(zq);
            modeText.setText(fs);
            remarkEdit.setText(beizhu);
        }
    }

    /**
     * Builds a fresh wheel dialog listing twelve grades, 小一 at index 0 through 高三 at index 11. OK
     * copies the entry at the wheel's selected index, so index 7 gives 初二. Every selection the
     * wheel reports is also written immediately through the listener below, so Cancel only closes
     * the dialog and leaves the last reported choice in place.
     */
    private void showGradePicker() {
        View view = View.inflate(AppContext.getContext(), R.layout.dialog_wheel, null);
        final WheelView wv = (WheelView) view.findViewById(R.id.main_wv);
        items = new ArrayList<String>();
        TextView dialogCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView dialogOk = (TextView) view.findViewById(R.id.tv_ok);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Looks up items through the shared field at tap time; it still holds the grade
                // list as long as no other picker has run since this one opened.
                gradeText.setText(items.get(wv.getSeletedIndex()));  // 返回结果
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
        wv.setOffset(1);
        wv.setItems(items);
        // Keeps gradeText in step with the wheel's current selection independently of the OK
        // button.
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                gradeText.setText(item);

            }
        });
        // Assigned after the OK and Cancel handlers were created; that works because they read the
        // field only when tapped.
        dialog = new WheelDialog(ParAddCourseActivity.this, view, false, false);
        dialog.show();
    }

    /**
     * Same flow as showGradePicker over ten subjects, 语文 at index 0 through 奥数 at index 9, writing
     * the result into subjectText.
     */
    private void showSubjectPicker() {
        View view = View.inflate(AppContext.getContext(), R.layout.dialog_wheel, null);
        final WheelView wv = (WheelView) view.findViewById(R.id.main_wv);
        items = new ArrayList<String>();
        TextView dialogCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView dialogOk = (TextView) view.findViewById(R.id.tv_ok);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                subjectText.setText(items.get(wv.getSeletedIndex()));  // 返回结果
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
        wv.setOffset(1);
        wv.setItems(items);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                subjectText.setText(item);

            }
        });
        dialog = new WheelDialog(ParAddCourseActivity.this, view, false, false);
        dialog.show();
    }

    /**
     * Same flow over five cycle lengths written into cycleText; for example, selected index 3
     * yields 一个月.
     */
    private void showCyclePicker() {
        View view = View.inflate(AppContext.getContext(), R.layout.dialog_wheel, null);
        final WheelView wv = (WheelView) view.findViewById(R.id.main_wv);
        items = new ArrayList<String>();
        TextView dialogCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView dialogOk = (TextView) view.findViewById(R.id.tv_ok);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                cycleText.setText(items.get(wv.getSeletedIndex()));  // 返回结果
            }
        });
        items.add("一周");
        items.add("两周");
        items.add("三周");
        items.add("一个月");
        items.add("一个月以上");
        wv.setOffset(1);
        wv.setItems(items);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                cycleText.setText(item);

            }
        });
        dialog = new WheelDialog(ParAddCourseActivity.this, view, false, false);
        dialog.show();
    }

    /**
     * Same flow with only two teaching modes, index 0 老师上门 and index 1 协商地址, written into
     * modeText.
     */
    private void showModePicker() {
        View view = View.inflate(AppContext.getContext(), R.layout.dialog_wheel, null);
        final WheelView wv = (WheelView) view.findViewById(R.id.main_wv);
        items = new ArrayList<String>();
        TextView dialogCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView dialogOk = (TextView) view.findViewById(R.id.tv_ok);
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                modeText.setText(items.get(wv.getSeletedIndex()));  // 返回结果
            }
        });
        items.add("老师上门");
        items.add("协商地址");
        wv.setOffset(1);
        wv.setItems(items);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                modeText.setText(item);
            }
        });
        dialog = new WheelDialog(ParAddCourseActivity.this, view, false, false);
        dialog.show();
    }

    /**
     * Every value is trimmed, so input made only of spaces counts as empty in the check below.
     */
    private void submitForm() {
        String gender, age, prize, time, nj, km, gender_xq, zq, fs, beizhu;
        gender = genderText.getText().toString().trim();
        age = ageEdit.getText().toString().trim();
        prize = prizeEdit.getText().toString().trim();
        time = timeEdit.getText().toString().trim();
        nj = gradeText.getText().toString().trim();
        km = subjectText.getText().toString().trim();
        gender_xq = genderRequireText.getText().toString().trim();
        zq = cycleText.getText().toString().trim();
        fs = modeText.getText().toString().trim();
        beizhu = remarkEdit.getText().toString().trim();
        // Nine values must be non-empty; the remark is exempt and is returned even when blank.
        if (TextUtils.isEmpty(gender) || TextUtils.isEmpty(age) ||
                TextUtils.isEmpty(prize) || TextUtils.isEmpty(nj) ||
                TextUtils.isEmpty(km) || TextUtils.isEmpty(gender_xq) ||
                TextUtils.isEmpty(zq) || TextUtils.isEmpty(fs) || TextUtils.isEmpty(time)) {
            // On failure the activity stays open and all entered values are kept.
            ToastUtil.showToast("请填写完整的信息");
        } else {
            // The keys match those read in edit mode, so the caller can send the same values back
            // later to prefill an edit.
            Intent results = new Intent();
            results.putExtra("gender", gender);
            results.putExtra("age", age);
            results.putExtra("prize", prize);
            results.putExtra("time", time);
            results.putExtra("nj", nj);
            results.putExtra("km", km);
            results.putExtra("gender_xq", gender_xq);
            results.putExtra("zq", zq);
            results.putExtra("fs", fs);
            results.putExtra("beizhu", beizhu);
            // The result is set before finish so the caller's result handler receives these
            // extras.
            setResult(Activity.RESULT_OK, results);
            finish();  // 传回以上数据
        }
    }
}
