/*
 * Shows the form prefilled from the dw, kc, jl and jxjl extras, with the teaching-age field filled
 * from a wheel dialog of four ranges rather than typed in. initData binds the views and wires the
 * picker and submit actions. showJobAgePicker builds a new dialog on each tap, and submitInfo
 * closes the screen with the result.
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
 * Form for a teacher's unit, courses, teaching age and experience. It returns the values to its
 * caller as extras and does not post them.
 */
public class TeacherAddInfoActivity extends BaseActivity {

	private LinearLayout jobAgeLayout;
	private TextView jobAgeText, submitText;
	private EditText unitInput, courseInput, experienceInput;
	/**
	 * Rebuilt on every picker open; the dialog's OK button reads the chosen text from this list.
	 */
	private ArrayList<String> jobAgeOptions; /*教龄*/
	/**
	 * Kept in a field so the buttons inside the dialog's own view can dismiss it.
	 */
	private WheelDialog pickerDialog;

	@Override
	protected void initView() {

	}

	@Override
	protected View getContentView() {
		return AppContext.inflateView(R.layout.activity_tea_add_info);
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
		unitInput = (EditText) findViewById(R.id.et_dw);
		courseInput = (EditText) findViewById(R.id.et_kc);
		experienceInput = (EditText) findViewById(R.id.et_jxjl);
		jobAgeLayout = (LinearLayout) findViewById(R.id.ll_jl);
		jobAgeText = (TextView) findViewById(R.id.tv_jl);
		submitText = (TextView) findViewById(R.id.tv_submit);

		// A missing extra yields null and leaves that field blank; any exception during prefill is
		// ignored, so the form simply opens empty.
		try {
			String dw = getIntent().getStringExtra("dw");
			String kc = getIntent().getStringExtra("kc");
			String jl = getIntent().getStringExtra("jl");
			String jxjl = getIntent().getStringExtra("jxjl");
			unitInput.setText(dw);
			courseInput.setText(kc);
			jobAgeText.setText(jl);
			experienceInput.setText(jxjl);
		} catch (Exception e) {
		}

		jobAgeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showJobAgePicker();
			}
		});

		submitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitInfo();
			}
		});

	}

	/** 选择工作经历**/
	private void showJobAgePicker() {
		// A new view, list and dialog are built on every tap, so earlier dialogs are not reused.
		View contentView = View.inflate(AppContext.getContext(), R.layout.dialog_wheel, null);
		WheelView wheelView = (WheelView) contentView.findViewById(R.id.main_wv);
		jobAgeOptions = new ArrayList<>();
		TextView cancelText = (TextView) contentView.findViewById(R.id.tv_cancel);
		TextView okText = (TextView) contentView.findViewById(R.id.tv_ok);

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerDialog.dismiss();
			}
		});
		okText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerDialog.dismiss();
				// OK copies the wheel's current item into the field; onSelected below already
				// updates the field while scrolling, so cancel does not undo a scrolled choice.
				jobAgeText.setText(jobAgeOptions.get(wheelView.getSeletedIndex()));
			}
		});

		jobAgeOptions.add("1～3年");
		jobAgeOptions.add("3～5年");
		jobAgeOptions.add("5～10年");
		jobAgeOptions.add("10年以上");
		wheelView.setOffset(1);
		wheelView.setItems(jobAgeOptions);
		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				jobAgeText.setText(item);
			}
		});

		pickerDialog = new WheelDialog(this, contentView, false, false);
		pickerDialog.show();
	}


	/**
	 * Unit, courses and teaching age are required; the experience text may be empty. On success the
	 * values go back under the same keys used for prefill.
	 */
	private void submitInfo() {
		String unit = unitInput.getText().toString().trim();
		String course = courseInput.getText().toString().trim();
		// Teaching age is read from the displayed text, so either a prefilled value or a picked
		// one satisfies the check.
		String jl = jobAgeText.getText().toString().trim();

		String jxjl = experienceInput.getText().toString().trim();
		if (TextUtils.isEmpty(unit) || TextUtils.isEmpty(course)
			|| TextUtils.isEmpty(jl)) {
			ToastUtil.showToast("请填写完整的信息");
		} else {
			Intent intent = new Intent();
			intent.putExtra("dw", unit);
			intent.putExtra("kc", course);
			intent.putExtra("jl", jl);
			intent.putExtra("jxjl", jxjl);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
