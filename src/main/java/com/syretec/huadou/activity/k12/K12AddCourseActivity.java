/*
 * Lets the user enter a course name, pick a course type and a start and end age from wheel
 * dialogs, check the input, and hand it back to the calling activity as a result. initData wires
 * every click handler. When the launching intent's "types" extra is "edit", it also fills the
 * fields from that intent's extras. The two pickers share the dialog field and write into the same
 * text views the add button later reads. The type picker keeps the visible Chinese label and the
 * English key in classify in step through the parallel courseKeys array.
 */
package com.syretec.huadou.activity.k12;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.view.WheelDialog;
import com.syretec.huadou.view.WheelView;

import java.util.ArrayList;

public class K12AddCourseActivity extends BaseActivity {
    private TextView ageStartText, ageEndText;
    private TextView typeText,addButton;
    private EditText nameEdit;
    private ImageView typeArrow;
    /**
     * The picker currently on screen: each show method replaces it, and the cancel/ok listeners
     * read this field when clicked, so they dismiss whichever dialog was built last.
     */
    private WheelDialog dialog;
    /**
     * English key for the chosen course type, taken from courseKeys at the same index as the
     * selected label, or copied from the "classify" extra in edit mode; if neither happens it
     * stays null and null is what the result carries.
     */
    private String classify;


    /**
     * Left empty; every view lookup and listener is set up in initData instead.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_k12_add_course);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#F07E96"));
        //返回
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameEdit = (EditText) findViewById(R.id.et_name);
        typeText = (TextView) findViewById(R.id.tv_choose_type);
        // The arrow icon opens the same type picker as the label, so a tap on either works.
        typeArrow = (ImageView) findViewById(R.id.tv_choose_types);
        ageStartText = (TextView) findViewById(R.id.tv_age_start);
        ageEndText = (TextView) findViewById(R.id.tv_age_end);
        addButton = (TextView) findViewById(R.id.tv_add);

        // Ages can only be chosen through these two icons; the age text views themselves have no
        // click handler here.
        ImageView iv_age_start = (ImageView) findViewById(R.id.iv_age_start);
        ImageView iv_age_end = (ImageView) findViewById(R.id.iv_age_end);

        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypePicker();
            }
        });

        typeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypePicker();
            }
        });

        iv_age_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgePicker(true);
            }
        });

        iv_age_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgePicker(false);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (name, type, then both ages), and only the first empty field
                // gets a toast, so a form missing both name and type only mentions the name.
                if(TextUtils.isEmpty(nameEdit.getText().toString().trim())){
                    ToastUtil.showToast("请添加课程名称");
                }else if(TextUtils.isEmpty(typeText.getText().toString().trim())){
                    ToastUtil.showToast("请添加课程类型");
                }else if (TextUtils.isEmpty(ageStartText.getText().toString().trim())||TextUtils.isEmpty(ageEndText.getText().toString().trim())) {
                    ToastUtil.showToast("请添加课程对象年龄");
                }else{
                    // Ages are compared as integers, not strings. Start 10 and end 6 gives 10 > 6
                    // and shows the error toast, while equal ages such as 6 and 6 pass. Comparing
                    // the strings would wrongly rank "10" below "6".
                    if(Integer.parseInt(ageStartText.getText().toString().trim())> Integer.parseInt(ageEndText.getText().toString().trim())){
                        ToastUtil.showToast("您设置的年龄有误");
                    }else{
                        String name=nameEdit.getText().toString().trim();
                        String type=typeText.getText().toString().trim();
                        String start=ageStartText.getText().toString().trim();
                        String end=ageEndText.getText().toString().trim();
                        // Both branches build the same result intent (name, type, startage,
                        // endage, classify) with RESULT_OK, so the caller sees no difference
                        // between edit and add here.
                        if(getIntent().getStringExtra("types").equals("edit")){
                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            intent.putExtra("type",type);
                            intent.putExtra("startage",start);
                            intent.putExtra("endage",end);
                            intent.putExtra("classify",classify);
                            setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            intent.putExtra("type",type);
                            intent.putExtra("startage",start);
                            intent.putExtra("endage",end);
                            intent.putExtra("classify",classify);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }
                }
            }
        });

       // Edit mode prefills from the launching intent. The type label and classify are copied
       // separately, so they stay exactly as passed in until the user opens the type picker again.
       if(getIntent().getStringExtra("types").equals("edit")){
           String name=getIntent().getStringExtra("name");
           String startage=getIntent().getStringExtra("startage");
           String endage=getIntent().getStringExtra("endage");
           classify=getIntent().getStringExtra("classify");
           nameEdit.setText(name);
           typeText.setText(getIntent().getStringExtra("type"));
           ageStartText.setText(startage);
           ageEndText.setText(endage);
        }
    }

    /**
     * Builds a fresh wheel dialog on every call; isStart decides whether the chosen age goes into
     * the start or the end text view.
     */
    private void showAgePicker(final boolean isStart) {
        View views = View.inflate(AppContext.getContext(), R.layout.dialog_wheel, null);
        final WheelView wheelView = (WheelView) views.findViewById(R.id.main_wv);
        ArrayList<String> ageLabels = new ArrayList<>();
        TextView tv_cancel = (TextView) views.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) views.findViewById(R.id.tv_ok);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isStart) {
                    // The selected index is turned back into an age by adding one, because the
                    // labels run from "1岁" upward. For example, index 9 writes "10". Only the bare
                    // number is stored, without the suffix, which is what the parseInt in the add
                    // handler needs.
                    ageStartText.setText((wheelView.getSeletedIndex() + 1) + "");
                } else {
                    ageEndText.setText((wheelView.getSeletedIndex() + 1) + "");
                }
            }
        });

        ageLabels.add("1岁");
        ageLabels.add("2岁");
        ageLabels.add("3岁");
        ageLabels.add("4岁");
        ageLabels.add("5岁");
        ageLabels.add("6岁");
        ageLabels.add("7岁");
        ageLabels.add("8岁");
        ageLabels.add("9岁");
        ageLabels.add("10岁");
        ageLabels.add("11岁");
        ageLabels.add("12岁");
        ageLabels.add("13岁");
        ageLabels.add("14岁");
        ageLabels.add("15岁");
        ageLabels.add("16岁");

        wheelView.setOffset(1);
        wheelView.setItems(ageLabels);
        // Nothing happens while scrolling; the value is read only when ok is pressed.
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {
            }
        });

        dialog = new WheelDialog(this, views, false, false);
        dialog.show();
    }

    /**
     * Parallel to typeLabels in showTypePicker: both hold 13 entries in the same order, so index 0
     * "美术" maps to "painting" and index 12 "其他" maps to "others". Adding or moving an entry in one
     * list without the other would send the wrong key.
     */
    private static final String[] courseKeys=new String[] {
            "painting","music ","donce","calligraphy","languages",
            "math","chinese","sports","handwork","chess","outdoor",
            "education","others" };

    private void showTypePicker() {
        View views = View.inflate(AppContext.getContext(), R.layout.dialog_wheel, null);
        final WheelView wheelView = (WheelView) views.findViewById(R.id.main_wv);
        TextView tv_cancel = (TextView) views.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) views.findViewById(R.id.tv_ok);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label comes from the selected item and the key from the selected index, so
                // both describe the same wheel position.
                typeText.setText(wheelView.getSeletedItem());
                dialog.dismiss();
                classify=courseKeys[wheelView.getSeletedIndex()];
            }
        });

        ArrayList<String> typeLabels = new ArrayList<String>();
        typeLabels.add("美术");
        typeLabels.add("音乐");
        typeLabels.add("舞蹈");
        typeLabels.add("书法");
        typeLabels.add("外语");
        typeLabels.add("数学");
        typeLabels.add("语文");
        typeLabels.add("体育");
        typeLabels.add("手工");
        typeLabels.add("棋类");
        typeLabels.add("户外");
        typeLabels.add("早教");
        typeLabels.add("其他");

        wheelView.setOffset(1);
        wheelView.setItems(typeLabels);

        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {

            }
        });

        dialog = new WheelDialog(this, views, true, true);
        dialog.show();
    }
}
