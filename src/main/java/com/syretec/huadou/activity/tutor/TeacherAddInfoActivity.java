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
 * Form for a teacher's unit, courses, teaching experience and awards. It returns the values to its
 * caller as extras and does not post them.
 */
public class TeacherAddInfoActivity extends BaseActivity {

	private LinearLayout experienceLayout;
	private TextView experienceText, submitText;
	private EditText unitInput, courseInput, awardInput;
	private ArrayList<String> experienceOptions; /*教龄*/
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
		awardInput = (EditText) findViewById(R.id.et_jxjl);
		experienceLayout = (LinearLayout) findViewById(R.id.ll_jl);
		experienceText = (TextView) findViewById(R.id.tv_jl);
		submitText = (TextView) findViewById(R.id.tv_submit);

		// Prefills the fields from extras; absent extras leave the fields empty.
		try {
			String dw = getIntent().getStringExtra("dw");
			String kc = getIntent().getStringExtra("kc");
			String jl = getIntent().getStringExtra("jl");
			String jxjl = getIntent().getStringExtra("jxjl");
			unitInput.setText(dw);
			courseInput.setText(kc);
			experienceText.setText(jl);
			awardInput.setText(jxjl);
		} catch (Exception e) {
		}

		experienceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExperiencePicker();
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
	private void showExperiencePicker() {
		View contentView = View.inflate(AppContext.getContext(), R.layout.dialog_wheel, null);
		WheelView wheelView = (WheelView) contentView.findViewById(R.id.main_wv);
		experienceOptions = new ArrayList<>();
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
				// The OK button also reads the wheel's current index, so the text is set even when
				// the wheel was never scrolled and onSelected never fired.
				experienceText.setText(experienceOptions.get(wheelView.getSeletedIndex()));
			}
		});

		experienceOptions.add("1～3年");
		experienceOptions.add("3～5年");
		experienceOptions.add("5～10年");
		experienceOptions.add("10年以上");
		// Pads the wheel by one slot on each side so that every option can reach the centre.
		wheelView.setOffset(1);
		wheelView.setItems(experienceOptions);
		wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				experienceText.setText(item);
			}
		});

		pickerDialog = new WheelDialog(this, contentView, false, false);
		pickerDialog.show();
	}


	/**
	 * Unit, courses and experience are required; the award text may be empty. On success the
	 * values go back under the same keys used for prefill.
	 */
	private void submitInfo() {
		String unit = unitInput.getText().toString().trim();
		String course = courseInput.getText().toString().trim();
		String jl = experienceText.getText().toString().trim();

		String jxjl = awardInput.getText().toString().trim();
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
