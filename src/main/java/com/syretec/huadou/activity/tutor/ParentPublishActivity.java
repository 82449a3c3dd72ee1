/*
 * Collects a parent's tutoring request (name, phone, avatar, location and a list of course
 * requirements) and posts it as JSON, creating a new record or updating an existing one depending
 * on whether the "type" extra is "edit". initData wires the buttons and, in edit mode, prefills
 * the form from a TutorDeTeaBean passed in a bundle. The location picker, photo grid and course
 * editor all report back through onActivityResult. There the avatar is uploaded, a course entry is
 * appended or overwritten, or a new location is stored into info. courseRequires is the working
 * list of courses: refreshCourses rebuilds the rows from it after every change, and submitForm
 * copies it into info only at submit time.
 */
package com.syretec.huadou.activity.tutor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.GetLocationActivity;
import com.syretec.huadou.activity.nearkinder.GridPhonePhotoActivity;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.PhoneUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.TutorSession;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.StateBean;
import com.syretec.huadou.bean.StringImageBean;
import com.syretec.huadou.bean.TutorDeTeaBean;
import com.syretec.huadou.bean.TutorSearchBean;
import com.syretec.huadou.view.CircularImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ParentPublishActivity extends BaseActivity {

	/**
	 * Keys under which the location picker returns the chosen coordinates.
	 */
	public static final String LAT_KEY = "lat";
	public static final String LNG_KEY = "lng";
	public static final String DES_KEY = "des";
	/**
	 * Request codes for the course editor; the photo and location requests use the bare codes 1000
	 * and 5000 instead.
	 */
	public static final int REQUEST_ADD_COURSE = 6000;
	public static final int REQUEST_EDIT_COURSE = 7000;
	private CircularImage headerImage;
	private LinearLayout addCourseLayout, headerLayout, addressLayout, coursesLayout;
	private TextView submitText, addressText;
	private EditText nameInput, phoneInput;

	/**
	 * Filled from the location result and shown together as "city-district".
	 */
	private String city, district;
	/**
	 * Avatar URL, taken from the edit data or from the upload response; submitForm refuses to post
	 * while it is empty.
	 */
	private String iconPath;
	private double lat = 0.0;
	private double lng = 0.0;

	/**
	 * Position in courseRequires of the row whose edit icon was tapped; the REQUEST_EDIT_COURSE
	 * result overwrites that entry.
	 */
	private int editIndex;

	private ArrayList<TutorDeTeaBean.TutorRequireBean> courseRequires;

	/**
	 * Object that is finally submitted; in add mode it starts empty, so its location stays null
	 * until a location result arrives.
	 */
	private TutorDeTeaBean.Info info;

	@Override
	protected void initView() {

	}

	@Override
	protected View getContentView() {
		return AppContext.inflateView(R.layout.activity_parent_publish);
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void initData(Bundle savedInstanceState) {
		AppContext.setStatusBarColor(this, Color.parseColor("#01AEF0"));
		findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation before leaving so typed input is not dropped by a stray
				// tap; "cancel" only closes the dialog.
				final AlertDialog dialog = new AlertDialog.Builder(ParentPublishActivity.this).create();
				dialog.setMessage("确定退出编辑？");
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialog.cancel();
					}
				});
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "退出编辑", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dialog.show();
			}
		});
		nameInput = (EditText) findViewById(R.id.et_name);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		addressText = (TextView) findViewById(R.id.tv_address);
		addressLayout = (LinearLayout) findViewById(R.id.ll_address);
		headerLayout = (LinearLayout) findViewById(R.id.ll_header);
		addCourseLayout = (LinearLayout) findViewById(R.id.ll_add_course);
		coursesLayout = (LinearLayout) findViewById(R.id.ll_courses);
		submitText = (TextView) findViewById(R.id.tv_submit);
		headerImage = (CircularImage) findViewById(R.id.iv_img);

		addressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ParentPublishActivity.this, GetLocationActivity.class);
				// The tutor session's stored coordinates are converted to Double and passed to the
				// picker under its own keys.
				intent.putExtra("lng_lng", Double.valueOf(TutorSession.getTutorLng()));
				intent.putExtra("lat_lat", Double.valueOf(TutorSession.getTutorLat()));
				startActivityForResult(intent, 5000);
			}
		});

		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppContext.getContext(), GridPhonePhotoActivity.class);
				intent.putExtra("numberSelect", 0);
				intent.putExtra("numberIdType", 1000);
				// The result comes back under code 1000 with a "photos" list, and only the first
				// path is uploaded.
				startActivityForResult(intent, 1000);
			}
		});

		addCourseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AppContext.getContext(), ParAddCourseActivity.class);
				// "add" tells the editor this is a new entry; its result is appended under
				// REQUEST_ADD_COURSE.
				intent.putExtra("types", "add");
				startActivityForResult(intent, REQUEST_ADD_COURSE);
			}
		});

		submitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForm();
			}
		});

		// Created before the edit-mode branch so that addAll has a list to fill.
		courseRequires = new ArrayList<>();

		if (getIntent().getStringExtra("type").equals("edit")) {
			// In edit mode the passed info object itself is reused, so fields this form never
			// touches are posted back unchanged, and its existing location already satisfies the
			// address check.
			info = ((TutorDeTeaBean) getIntent().getBundleExtra("bundle").getSerializable("data")).info;
			nameInput.setText(info.name);
			phoneInput.setText(info.phone);
			addressText.setText(info.location.city + "-" + info.location.zoon);
			iconPath = info.iconpath;
			Glide.with(AppContext.getContext())
				.load(iconPath)
				.centerCrop()
				.into(headerImage);
			// The list is copied but the entries are shared, so editing an entry also changes
			// info.classRequire; submitForm replaces that list anyway.
			courseRequires.addAll(info.classRequire);
			refreshCourses();
		} else {
			info = new TutorDeTeaBean.Info();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The avatar changes only after the upload succeeds, and it is then loaded from the server
		// URL rather than the local file; this upload sends NearKinderSession headers, not the
		// TutorSession ones used for submitting.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data.hasExtra("photos")) {
			ArrayList<String> photolist = data.getStringArrayListExtra("photos");
			OkGo.post(ApiConfig.SPROUT_BASE_URL + "/2/smallAppUpload/i")//
				.headers("token", NearKinderSession.getToken())//
				.headers("userID", NearKinderSession.getUserId())//
				.tag(this)//
				.params("imageFile", (new File(photolist.get(0))))
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						LogUtils.d("loadimg-----" + s);
						StringImageBean imageBean = JsonUtils.fromJson(s, StringImageBean.class);
						iconPath = imageBean.url;
						Glide.with(AppContext.getContext())
							.load(iconPath)
							.centerCrop()
							.into(headerImage);
						ToastUtil.showToast("图片上传成功");
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						super.onError(call, response, e);
						ToastUtil.showToast("图片上传失败");
					}
				});
		}
		// Maps the editor's extra keys onto bean fields, for example nj to grade, km to course and
		// prize to cost, then appends a new row.
		if (requestCode == REQUEST_ADD_COURSE && resultCode == Activity.RESULT_OK) {
			String gender = data.getStringExtra("gender");
			String age = data.getStringExtra("age");
			String prize = data.getStringExtra("prize");
			String time = data.getStringExtra("time");
			String nj = data.getStringExtra("nj");
			String km = data.getStringExtra("km");
			String gender_xq = data.getStringExtra("gender_xq");
			String zq = data.getStringExtra("zq");
			String fs = data.getStringExtra("fs");
			String beizhu = data.getStringExtra("beizhu");

			TutorDeTeaBean.TutorRequireBean courseRequire = new TutorDeTeaBean.TutorRequireBean();
			courseRequire.grade = nj;
			courseRequire.course = km;
			courseRequire.cost = prize;
			courseRequire.gender = gender;
			courseRequire.age = age;
			courseRequire.genderRequire = gender_xq;
			courseRequire.remark = beizhu;
			courseRequire.teachMode = fs;
			courseRequire.timeCycle = zq;
			courseRequire.timeForClass = time;
			courseRequires.add(courseRequire);
			refreshCourses();
		}
		// Writes the returned values into the existing entry at editIndex in place instead of
		// adding a new one.
		if (requestCode == REQUEST_EDIT_COURSE && resultCode == Activity.RESULT_OK && data != null) {
			String gender = data.getStringExtra("gender");
			String age = data.getStringExtra("age");
			String prize = data.getStringExtra("prize");
			String time = data.getStringExtra("time");
			String nj = data.getStringExtra("nj");
			String km = data.getStringExtra("km");
			String gender_xq = data.getStringExtra("gender_xq");
			String zq = data.getStringExtra("zq");
			String fs = data.getStringExtra("fs");
			String beizhu = data.getStringExtra("beizhu");

			courseRequires.get(editIndex).grade = nj;
			courseRequires.get(editIndex).course = km;
			courseRequires.get(editIndex).cost = prize;
			courseRequires.get(editIndex).gender = gender;
			courseRequires.get(editIndex).age = age;
			courseRequires.get(editIndex).genderRequire = gender_xq;
			courseRequires.get(editIndex).remark = beizhu;
			courseRequires.get(editIndex).teachMode = fs;
			courseRequires.get(editIndex).timeCycle = zq;
			courseRequires.get(editIndex).timeForClass = time;
			refreshCourses();
		}
		if (requestCode == 5000 && resultCode == RESULT_OK) {
			// A missing coordinate extra falls back to 1.
			lat = data.getDoubleExtra(LAT_KEY, 1);
			lng = data.getDoubleExtra(LNG_KEY, 1);
			city = data.getStringExtra("city");
			district = data.getStringExtra("qu");
			addressText.setText(city + "-" + district);

			// A fresh Location replaces info.location, which is what lets submitForm pass its
			// address check.
			TutorDeTeaBean.Location location = new TutorDeTeaBean.Location();
			location.lat = lat;
			location.lng = lng;
			location.city = city;
			location.zoon = district;
			info.location = location;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is toasted, so an empty name is
	 * reported before a bad phone number or a missing avatar.
	 */
	private void submitForm() {
		String name = nameInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();

		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast("请填写姓名");
		} else if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast("请填写电话");
		} else if (!PhoneUtils.isPhoneNumber(phone)) {
			ToastUtil.showToast("请输入正确的手机号码");
		} else if (TextUtils.isEmpty(iconPath)) {
			ToastUtil.showToast("请设置头像");
		} else if (info.location == null) {
			ToastUtil.showToast("请设置地址");
		} else if (courseRequires.size() == 0) {
			ToastUtil.showToast("请添加课程");
		} else {
			info.name = name;
			info.phone = phone;
			info.iconpath = iconPath;
			// Replaces classRequire with the current working list so that rows deleted on this
			// screen are not posted.
			info.classRequire = new ArrayList<>();
			info.classRequire.addAll(courseRequires);
			LogUtils.d("submit---" + JsonUtils.toJson(info));

			ArrayList<TutorSearchBean> beans = new ArrayList<>();

			// Builds one course-and-grade search item per entry, so two courses produce two search
			// items.
			for (int i = 0; i < courseRequires.size(); i++) {
				TutorSearchBean bean = new TutorSearchBean();
				bean.course = courseRequires.get(i).course;
				bean.grade = courseRequires.get(i).grade;
				beans.add(bean);
			}

			info.searchItem = new ArrayList<>();
			info.searchItem.addAll(beans);
			LogUtils.d("submit---" + JsonUtils.toJson(info));

			// The request body wraps info together with the tutor session's userID.
			TutorDeTeaBean saveBean = new TutorDeTeaBean();
			saveBean.Info = info;

			String url;
			// The same "type" extra that chose prefill also chooses between the update and publish
			// endpoints.
			if (getIntent().getStringExtra("type").equals("edit")) {
				url = ApiConfig.SPROUT_BASE_URL + "/zjj/updateZjjInfo";
			} else {
				url = ApiConfig.SPROUT_BASE_URL + "/zjj/publishZjjParInfo";
			}
			saveBean.userID = TutorSession.getTutorUserId();

			OkGo.post(url)//
				.headers("token", TutorSession.getTutorToken())//
				.headers("userID", TutorSession.getTutorUserId())//
				.headers("zjjType", TutorSession.getTutorType())//
				.tag(this)//
				.upJson(JsonUtils.toJson(saveBean))//
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						// A body that fails to parse, or one without a flag, lands in the catch
						// and shows the data-error toast; only the flag "success" closes the
						// screen.
						try {
							StateBean stateBean = JsonUtils.fromJson(s, StateBean.class);
							if (stateBean.flag.equals("success")) {
								ToastUtil.showToast("发布成功");
								finish();
							} else {
								ToastUtil.showToast("发布失败");
							}
						} catch (Exception e) {
							ToastUtil.showToast("数据异常");
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						super.onError(call, response, e);
						ToastUtil.showToast("网络异常");
					}
				});
		}
	}

	/**
	 * Rebuilds every row from courseRequires; each row's listeners capture the index it had when
	 * it was built, so every change to the list must be followed by a call here.
	 */
	private void refreshCourses() {
		coursesLayout.removeAllViews();
		for (int i = 0; i < courseRequires.size(); i++) {
			final int index = i;
			final TutorDeTeaBean.TutorRequireBean requireBean = courseRequires.get(index);
			View view = AppContext.inflateView(R.layout.item_tutoe_publish_course);
			TextView prizeText = (TextView) view.findViewById(R.id.tv_prize);
			TextView styleText = (TextView) view.findViewById(R.id.tv_style);
			TextView courseText = (TextView) view.findViewById(R.id.tv_course);
			ImageView editImg = (ImageView) view.findViewById(R.id.iv_edit);
			ImageView deleteImg = (ImageView) view.findViewById(R.id.iv_delete);

			// Shows the cost with a yuan sign, the class time, and grade and course joined without
			// a separator.
			prizeText.setText("¥" + requireBean.cost);
			styleText.setText("上课时间：" + requireBean.timeForClass);
			courseText.setText(requireBean.grade + requireBean.course);

			editImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remembers which entry the editor result should overwrite, then sends that
					// entry's current values under the keys the editor returns.
					editIndex = index;
					Intent intent = new Intent(AppContext.getContext(), ParAddCourseActivity.class);
					intent.putExtra("types", "edit");
					intent.putExtra("gender", requireBean.gender);
					intent.putExtra("age", requireBean.age);
					intent.putExtra("prize", requireBean.cost);
					intent.putExtra("time", requireBean.timeForClass);
					intent.putExtra("nj", requireBean.grade);
					intent.putExtra("km", requireBean.course);
					intent.putExtra("gender_xq", requireBean.genderRequire);
					intent.putExtra("zq", requireBean.timeCycle);
					intent.putExtra("fs", requireBean.teachMode);
					intent.putExtra("beizhu", requireBean.remark);
					startActivityForResult(intent, REQUEST_EDIT_COURSE);
				}
			});
			deleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rebuilding after removal gives the remaining rows fresh indices, so later
					// edit and delete taps point at the right entries.
					courseRequires.remove(index);
					refreshCourses();
				}
			});
			coursesLayout.addView(view);
		}
	}
}
