/*
 * Collects a tutor's profile (name, phone, gender, avatar, location, one job kind and a list of
 * courses) and posts it as JSON to either a publish or an update endpoint. initData binds every
 * row to an action sheet or to a child screen started for a result. When the intent's "type" extra
 * is "edit", it also fills the form from a serialized TutorDeParBean. onActivityResult routes each
 * child screen's answer by request code into the shared info object, requireList or iconPath, and
 * then refreshes the matching views. submitInfo checks the fields in a fixed order, copies the
 * form into info, adds one search entry per course and sends the request.
 */
package com.syretec.huadou.activity.tutor;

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
import com.syretec.huadou.bean.TutorDeParBean;
import com.syretec.huadou.bean.TutorSearchBean;
import com.syretec.huadou.view.CircularImage;
import com.syretec.huadou.view.ActionSheetDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One screen serves both creating and editing a profile; the "type" extra picks the mode both at
 * start-up and at submit time.
 */
public class TeacherPublishActivity extends BaseActivity {

    /**
     * Left empty because every view lookup and listener is set up in initData instead.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        // Supplies the screen layout; the child views inside it are looked up by id in initData.
        return AppContext.inflateView(R.layout.activity_teacher_publish);
    }

    /**
     * Form widgets are bound in initData; genderText and addressText are display-only and change
     * only through the action sheet or a returned result.
     */
    private EditText nameInput;
    private EditText phoneInput;
    private LinearLayout genderLayout;
    private TextView genderText;
    private TextView addressText;
    private LinearLayout addressLayout;
    private LinearLayout headerLayout;
    private LinearLayout nowJobLayout;
    private LinearLayout addCourseLayout;
    private LinearLayout coursesLayout;
    private CircularImage avatarImage;
    private TextView submitText;

    /**
     * Avatar URL. In edit mode it starts as info.iconpath; it is replaced only when an upload
     * succeeds; submitInfo refuses to send while it is empty.
     */
    private String iconPath;
    /**
     * Set to "colleage" or "fulltime" by the matching result branch and copied into info.jobType
     * at the same moment.
     */
    private String jobType;

    /**
     * The single profile object that every result handler mutates and that submitInfo finally
     * wraps and sends. It is the deserialized bean in edit mode and a fresh Info otherwise.
     */
    private TutorDeParBean.Info info;

    /**
     * College section views (ll1, tv_1 to tv_4); after a job result only one of the two sections
     * stays visible.
     */
    private View collegeLayout;
    private View fulltimeLayout;
    private TextView collegeUniversityText;
    private TextView collegeGradeText;
    private TextView collegeSpecialtyText;
    private TextView honorText;

    /**
     * Full-time section views (ll2, tv_5 to tv_8), filled from info.jobInfo.fulltime.
     */
    private TextView fulltimeUnitText;
    private TextView fulltimeCourseText;
    private TextView fulltimeJobAgeText;
    private TextView fulltimeExperienceText;

    /**
     * Pencil buttons that reopen the same job screens as the action sheet, with the same request
     * codes.
     */
    private View editCollegeButton;
    private View editFulltimeButton;

    /**
     * Stay at 0 until the location screen returns; they are then copied into a new info.location.
     */
    private double latitude = 0.00;
    private double longitude = 0.00;

    /**
     * Hold the last location result; city and district also build the address label
     * "city-district".
     */
    private String desc;
    private String city;
    private String district;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(TeacherPublishActivity.this, Color.parseColor("#01AEF0"));
        // The back button asks for confirmation first. The negative button only dismisses the
        // dialog, while the positive one finishes the screen without saving anything.
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(TeacherPublishActivity.this).create();
                alertDialog.setMessage("确定退出编辑？");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.cancel();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "退出编辑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.show();
            }
        });

        // Views are looked up here rather than in initView, so every listener below depends on
        // this block running first.
        nameInput = (EditText) findViewById(R.id.et_name);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        genderLayout = (LinearLayout) findViewById(R.id.ll_gender);
        genderText = (TextView) findViewById(R.id.tv_gender);
        addressText = (TextView) findViewById(R.id.tv_address);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        nowJobLayout = (LinearLayout) findViewById(R.id.ll_now_job);
        addCourseLayout = (LinearLayout) findViewById(R.id.ll_add_course);
        coursesLayout = (LinearLayout) findViewById(R.id.ll_courses);
        submitText = (TextView) findViewById(R.id.tv_submit);
        avatarImage = (CircularImage) findViewById(R.id.iv_img);

        collegeLayout = findViewById(R.id.ll1);
        fulltimeLayout = findViewById(R.id.ll2);
        collegeUniversityText = (TextView) findViewById(R.id.tv_1);
        collegeGradeText = (TextView) findViewById(R.id.tv_2);
        collegeSpecialtyText = (TextView) findViewById(R.id.tv_3);
        honorText = (TextView) findViewById(R.id.tv_4);

        fulltimeUnitText = (TextView) findViewById(R.id.tv_5);
        fulltimeCourseText = (TextView) findViewById(R.id.tv_6);
        fulltimeJobAgeText = (TextView) findViewById(R.id.tv_7);
        fulltimeExperienceText = (TextView) findViewById(R.id.tv_8);

        editCollegeButton = findViewById(R.id.iv_edit1);
        editFulltimeButton = findViewById(R.id.iv_edit2);

        // Gender can only be one of two fixed values from the sheet; submitInfo later reads it
        // back from genderText rather than from a field.
        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(TeacherPublishActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                genderText.setText("男");
                            }
                        })
                        .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                genderText.setText("女");
                            }
                        });
                dialog.show();
            }
        });
        // Opens the map picker centred on the tutor's stored coordinates from TutorSession; the
        // answer arrives under request code 5000.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TeacherPublishActivity.this, GetLocationActivity.class);
                intent.putExtra("lng_lng", Double.valueOf(TutorSession.getTutorLng()));
                intent.putExtra("lat_lat", Double.valueOf(TutorSession.getTutorLat()));
                startActivityForResult(intent, 5000);


            }
        });
        // Opens the photo picker under request code 1000; only the first returned path is uploaded
        // as the avatar.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), GridPhonePhotoActivity.class);
                intent.putExtra("numberSelect", 0);
                intent.putExtra("numberIdType", 1000);
                startActivityForResult(intent, 1000);
            }
        });
        // Each choice opens its own detail screen, prefilled with any existing data of that kind.
        // College answers come back under 2000 and full-time answers under 3000.
        nowJobLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheetDialog dialog = new ActionSheetDialog(TeacherPublishActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("在校大学生", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                Intent intent = new Intent(TeacherPublishActivity.this, DxsAddInfoActivity.class);

                                // This null guard lets a new profile open the detail screen with
                                // empty fields.
                                if (info.jobInfo != null && info.jobInfo.colleage != null) {
                                    intent.putExtra("dx", info.jobInfo.colleage.university);
                                    intent.putExtra("nj", info.jobInfo.colleage.grade);
                                    intent.putExtra("zy", info.jobInfo.colleage.specialty);
                                    intent.putExtra("jl", info.jobInfo.colleage.honor);
                                }

                                startActivityForResult(intent, 2000);
                            }
                        })
                        .addSheetItem("专职老师", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                Intent intent = new Intent(TeacherPublishActivity.this, TeacherAddInfoActivity.class);
                                if (info.jobInfo != null && info.jobInfo.fulltime != null) {
                                    intent.putExtra("dw", info.jobInfo.fulltime.unit);
                                    intent.putExtra("kc", info.jobInfo.fulltime.course);
                                    // The key "jl" carries jobAge here, while the college screen
                                    // uses the same key for honor; each screen reads it with its
                                    // own meaning.
                                    intent.putExtra("jl", info.jobInfo.fulltime.jobAge);
                                    intent.putExtra("jxjl", info.jobInfo.fulltime.experience);
                                }
                                startActivityForResult(intent, 3000);
                            }

                        });
                dialog.show();
            }
        });
        // Starts the course screen in "add" mode; its result is appended to requireList under
        // REQUEST_ADD_COURSE.
        addCourseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), AddCourseActivity.class);
                intent.putExtra("types", "add");
                startActivityForResult(intent, REQUEST_ADD_COURSE);
            }
        });
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInfo();

            }
        });

        // Created before the prefill because edit mode adds the stored courses to it, and
        // refreshCourseList reads it.
        requireList = new ArrayList<>();
        //初始化数据
        if (getIntent().getStringExtra("type").equals("edit")) {
            // The bean travels serialized in a bundle under "data". Only its info part is kept,
            // and it is edited in place from then on.
            info = ((TutorDeParBean) getIntent().getBundleExtra("bundle").getSerializable("data")).info;

            nameInput.setText(info.name);
            phoneInput.setText(info.phone);
            genderText.setText(info.gender);
            // Uses the same "city-district" format that the location result writes.
            addressText.setText(info.location.city + "-" + info.location.zoon);
            iconPath = info.iconpath;
            Glide.with(AppContext.getContext()).load(iconPath).centerCrop().into(avatarImage);
            // Stored courses are copied into the working list. info.classRequire is rebuilt from
            // that list at submit, so edits made here are what gets sent.
            requireList.addAll(info.classRequire);
            refreshCourseList();

            // Both sections can show in edit mode if the stored bean has both. A later job result
            // hides one of them.
            if (info.jobInfo.colleage != null) {
                collegeLayout.setVisibility(View.VISIBLE);

                collegeUniversityText.setText(info.jobInfo.colleage.university);
                collegeGradeText.setText(info.jobInfo.colleage.grade);
                collegeSpecialtyText.setText(info.jobInfo.colleage.specialty);
                honorText.setText("所获奖项：" + info.jobInfo.colleage.honor);
            }
            if (info.jobInfo.fulltime != null) {
                fulltimeLayout.setVisibility(View.VISIBLE);
                fulltimeUnitText.setText(info.jobInfo.fulltime.unit);
                fulltimeCourseText.setText(info.jobInfo.fulltime.course);
                fulltimeJobAgeText.setText(info.jobInfo.fulltime.jobAge);
                fulltimeExperienceText.setText("教学经历：" + info.jobInfo.fulltime.experience);
            }

        } else {
            // A new profile starts from an empty Info that the result handlers and submitInfo fill
            // in.
            info = new TutorDeParBean.Info();
        }

        // Same launch as the action sheet's college entry, so its result passes through the same
        // 2000 branch.
        editCollegeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeacherPublishActivity.this, DxsAddInfoActivity.class);
                if (info.jobInfo != null && info.jobInfo.colleage != null) {
                    intent.putExtra("dx", info.jobInfo.colleage.university);
                    intent.putExtra("nj", info.jobInfo.colleage.grade);
                    intent.putExtra("zy", info.jobInfo.colleage.specialty);
                    intent.putExtra("jl", info.jobInfo.colleage.honor);
                }

                startActivityForResult(intent, 2000);
            }
        });

        // Same launch as the action sheet's full-time entry, handled by the 3000 branch.
        editFulltimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeacherPublishActivity.this, TeacherAddInfoActivity.class);
                if (info.jobInfo != null && info.jobInfo.fulltime != null) {
                    intent.putExtra("dw", info.jobInfo.fulltime.unit);
                    intent.putExtra("kc", info.jobInfo.fulltime.course);
                    intent.putExtra("jl", info.jobInfo.fulltime.jobAge);
                    intent.putExtra("jxjl", info.jobInfo.fulltime.experience);
                }
                startActivityForResult(intent, 3000);
            }
        });

    }

    /**
     * Dispatches on request code, and every branch also requires RESULT_OK, so a cancelled child
     * screen leaves the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            if (data.hasExtra("photos")) {

                // Only path.get(0) is sent, as the multipart field "imageFile", using
                // NearKinderSession credentials rather than the TutorSession ones used for
                // publishing.
                ArrayList<String> path = data.getStringArrayListExtra("photos");
                PostRequest post = OkGo.post(ApiConfig.SPROUT_BASE_URL + "/2/smallAppUpload/i")
                        .headers("token", NearKinderSession.getToken()).headers("userID", NearKinderSession.getUserId())
                        .tag(this).params("imageFile", new File(path.get(0)));

                // The upload runs asynchronously. iconPath and the avatar image change only in
                // onSuccess, so a failed upload keeps the previous avatar.
                post.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("loadimg-----" + s);

                        // The upload response is parsed into StringImageBean, and its url field
                        // becomes the new iconPath.
                        StringImageBean imageBean = JsonUtils.fromJson(s, StringImageBean.class);

                        iconPath = imageBean.url;
                        Glide.with(AppContext.getContext()).load(iconPath).centerCrop().into(avatarImage);
                        ToastUtil.showToast("图片上传成功");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("图片上传失败");
                    }
                });
            }
        }

        // Choosing the college path replaces the whole jobInfo with one that holds only colleage,
        // so earlier fulltime data is dropped from what gets submitted, and from the screen.
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            jobType = "colleage";
            String dx = data.getStringExtra("dx");
            String zy = data.getStringExtra("zy");
            String nj = data.getStringExtra("nj");
            String jl = data.getStringExtra("jl");

            TutorDeParBean.Colleage colleage = new TutorDeParBean.Colleage();
            colleage.university = dx;
            colleage.grade = nj;
            colleage.specialty = zy;
            colleage.honor = jl;
            // info.jobType is set before jobInfo is replaced, so both always describe the same
            // kind after this branch.
            info.jobType = jobType;

            TutorDeParBean.JobInfo jobInfo = new TutorDeParBean.JobInfo();
            jobInfo.colleage = colleage;
            info.jobInfo = jobInfo;
            collegeLayout.setVisibility(View.VISIBLE);
            fulltimeLayout.setVisibility(View.GONE);
            collegeUniversityText.setText(info.jobInfo.colleage.university);
            collegeGradeText.setText(info.jobInfo.colleage.grade);
            collegeSpecialtyText.setText(info.jobInfo.colleage.specialty);
            honorText.setText("所获奖项：" + info.jobInfo.colleage.honor);
        }

        // Mirrors the college branch. A new JobInfo holding only fulltime replaces the old one, so
        // earlier college data is dropped and its section hidden.
        if (requestCode == 3000 && resultCode == RESULT_OK) {
            jobType = "fulltime";
            String dw = data.getStringExtra("dw");
            String kc = data.getStringExtra("kc");
            String jl = data.getStringExtra("jl");
            String jxjl = data.getStringExtra("jxjl");

            TutorDeParBean.Fulltime fulltime = new TutorDeParBean.Fulltime();
            fulltime.unit = dw;
            fulltime.course = kc;
            fulltime.jobAge = jl;
            fulltime.experience = jxjl;
            info.jobType = jobType;

            TutorDeParBean.JobInfo jobInfo = new TutorDeParBean.JobInfo();
            jobInfo.fulltime = fulltime;
            info.jobInfo = jobInfo;
            fulltimeLayout.setVisibility(View.VISIBLE);
            collegeLayout.setVisibility(View.GONE);
            fulltimeUnitText.setText(info.jobInfo.fulltime.unit);
            fulltimeCourseText.setText(info.jobInfo.fulltime.course);
            fulltimeJobAgeText.setText(info.jobInfo.fulltime.jobAge);
            fulltimeExperienceText.setText("教学经历：" + info.jobInfo.fulltime.experience);
        }


        // A new course becomes a TutorRequireBean with "nj" stored as grade, "prize" as cost and
        // "time" as timeForClass, appended at the end of requireList.
        if (requestCode == REQUEST_ADD_COURSE && resultCode == RESULT_OK) {
            String grade = data.getStringExtra("nj");
            String course = data.getStringExtra("course");
            String prize = data.getStringExtra("prize");
            String time = data.getStringExtra("time");
            LogUtils.d("add--" + grade + "--" + course + "--" + prize + "--" + time);
            TutorDeParBean.TutorRequireBean bean = new TutorDeParBean.TutorRequireBean();
            bean.grade = grade;
            bean.course = course;
            bean.cost = prize;
            bean.timeForClass = time;
            requireList.add(bean);
            refreshCourseList();
        }

        // Overwrites the bean at editIndex, which the row's edit button set before launching. For
        // example, editing the third row sets editIndex to 2, so requireList.get(2) receives the
        // new values.
        if (requestCode == REQUEST_EDIT_COURSE && resultCode == RESULT_OK && data != null) {
            String grade = data.getStringExtra("nj");
            String course = data.getStringExtra("course");
            String prize = data.getStringExtra("prize");
            String time = data.getStringExtra("time");

            requireList.get(editIndex).grade = grade;
            requireList.get(editIndex).course = course;
            requireList.get(editIndex).cost = prize;
            requireList.get(editIndex).timeForClass = time;
            refreshCourseList();
        }

        // If an extra is missing, latitude and longitude fall back to 1.00.
        if (requestCode == 5000 && resultCode == RESULT_OK) {
            latitude = data.getDoubleExtra(LAT_KEY, 1.00);
            longitude = data.getDoubleExtra(LNG_KEY, 1.00);
            desc = data.getStringExtra(DES_KEY);
            city = data.getStringExtra("city");
            district = data.getStringExtra("qu");

            // For example, city "A" and district "B" show as "A-B".
            addressText.setText(city + "-" + district);

            // The whole location object is replaced, so lat, lng, city and zoon always come from
            // the same pick.
            TutorDeParBean.Location location = new TutorDeParBean.Location();
            location.lat = latitude;
            location.lng = longitude;
            location.city = city;
            location.zoon = district;

            info.location = location;
        }
    }

    /**
     * Checks the fields in order and shows a toast for the first one that fails; nothing is sent
     * unless all checks pass. The phone must be non-empty and must also pass
     * PhoneUtils.isPhoneNumber.
     */
    private void submitInfo() {
        String name = nameInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        String gender = genderText.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast("请填写姓名");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("请填写电话");
        } else if (!PhoneUtils.isPhoneNumber(phone)) {
            ToastUtil.showToast("请输入正确的手机号码");
        } else if (TextUtils.isEmpty(gender)) {
            ToastUtil.showToast("请选择性别");
        } else if (TextUtils.isEmpty(iconPath)) {
            ToastUtil.showToast("请设置头像");
        } else if (info.jobInfo == null) {
            ToastUtil.showToast("请填写当前职业");
        } else if (info.location == null) {
            ToastUtil.showToast("请设置地址");
        } else if (requireList.size() == 0) {
            ToastUtil.showToast("请添加课程");
        } else {
            //save data
            info.name = name;
            info.gender = gender;
            info.phone = phone;
            info.iconpath = iconPath;
            // classRequire is replaced by a new list holding the current beans, so courses deleted
            // in this session are not sent.
            info.classRequire = new ArrayList<>();
            info.classRequire.addAll(requireList);
            LogUtils.d("submit---" + JsonUtils.toJson(info));
            //save searchItem
            ArrayList<TutorSearchBean> tutorSearchBeans = new ArrayList<>();
            for (int i = 0; i < requireList.size(); i++) {
                TutorSearchBean searchBean = new TutorSearchBean();
                searchBean.course = requireList.get(i).course;
                searchBean.grade = requireList.get(i).grade;
                searchBean.gender = gender;
                tutorSearchBeans.add(searchBean);
            }
            info.searchItem = new ArrayList<>();
            info.searchItem.addAll(tutorSearchBeans);

            LogUtils.d("submit---" + JsonUtils.toJson(info));

            // The request body wraps info in an outer TutorDeParBean whose Info and userID fields
            // are filled here.
            TutorDeParBean publishParams = new TutorDeParBean();
            publishParams.Info = info;
            String url = "";
            // The same "type" extra that chose prefilling now chooses between the update and
            // publish endpoints.
            if (getIntent().getStringExtra("type").equals("edit")) {
                url = ApiConfig.SPROUT_BASE_URL + "/zjj/updateZjjInfo";
            } else {
                url = ApiConfig.SPROUT_BASE_URL + "/zjj/publishZjjTeacherInfo";
            }
            publishParams.userID = TutorSession.getTutorUserId();
            // The JSON is posted with token, userID and zjjType headers, all taken from
            // TutorSession.
            PostRequest post = OkGo.post(url)
                    .headers("token", TutorSession.getTutorToken())
                    .headers("userID", TutorSession.getTutorUserId())
                    .headers("zjjType", TutorSession.getTutorType())
                    .tag(this)
                    .upJson(JsonUtils.toJson(publishParams));

            post.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {

                    // Success requires the response's flag to equal "success". A parse failure or
                    // a missing flag throws, and the catch block shows the data-error toast
                    // instead.
                    try {
                        if (JsonUtils.fromJson(s, StateBean.class).flag.equals("success")) {
                            ToastUtil.showToast("发布成功");
                            // The screen closes only after the server confirms the publish; any
                            // other outcome keeps the form open for another try.
                            finish();
                        } else {
                            ToastUtil.showToast("发布失败");
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast("数据异常");
                    }


                }

                // Transport or HTTP failures show the network-error toast and leave the form
                // intact.
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    ToastUtil.showToast("网络异常");
                }
            });

        }
    }

    /**
     * Removes every row and inflates one row per course from requireList. It runs after each add,
     * edit and delete, so each row's captured position matches the current list index.
     */
    private void refreshCourseList() {
        coursesLayout.removeAllViews();
        for (int i = 0; i < requireList.size(); i++) {
            // position and requireBean are captured as final so the row's listeners refer to this
            // entry.
            final int position = i;
            final TutorDeParBean.TutorRequireBean requireBean = requireList.get(i);
            View item = AppContext.inflateView(R.layout.item_tutoe_publish_course);
            TextView prizeText = (TextView) item.findViewById(R.id.tv_prize);
            TextView styleText = (TextView) item.findViewById(R.id.tv_style);
            TextView courseText = (TextView) item.findViewById(R.id.tv_course);
            ImageView editButton = (ImageView) item.findViewById(R.id.iv_edit);
            ImageView deleteButton = (ImageView) item.findViewById(R.id.iv_delete);
            // cost gets a yuan sign prefix, and grade and course are joined with no separator;
            // grade "G3" and course "Math" display as "G3Math".
            prizeText.setText("¥" + requireBean.cost);
            styleText.setText("上课时间：" + requireBean.timeForClass);
            courseText.setText(requireBean.grade + requireBean.course);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // editIndex is shared state that the REQUEST_EDIT_COURSE branch reads, so it
                    // must be set before the course screen launches.
                    editIndex = position;
                    Intent intent = new Intent(AppContext.getContext(), AddCourseActivity.class);
                    intent.putExtra("types", "edit");
                    intent.putExtra("nj", requireBean.grade);
                    intent.putExtra("course", requireBean.course);
                    intent.putExtra("prize", requireBean.cost);
                    intent.putExtra("time", requireBean.timeForClass);
                    startActivityForResult(intent, REQUEST_EDIT_COURSE);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing an entry and rebuilding renumbers the remaining rows. For example,
                    // deleting index 0 of three rows leaves rows at positions 0 and 1.
                    requireList.remove(position);
                    refreshCourseList();
                }
            });
            coursesLayout.addView(item);
        }
    }

    /**
     * The working list of courses; it is the source of truth until submitInfo copies it into
     * info.classRequire.
     */
    private ArrayList<TutorDeParBean.TutorRequireBean> requireList;

    /**
     * Index of the course row whose edit button was tapped last.
     */
    private int editIndex;

    /**
     * Extra keys the location screen's result is read with, alongside the literal "city" and "qu".
     */
    public static final String LAT_KEY = "lat";
    public static final String LNG_KEY = "lng";
    public static final String DES_KEY = "des";

    /**
     * Request codes for the course screen. They must stay distinct from the literal codes 1000,
     * 2000, 3000 and 5000 used for the other child screens.
     */
    public static final int REQUEST_ADD_COURSE = 6000;
    public static final int REQUEST_EDIT_COURSE = 7000;
}
