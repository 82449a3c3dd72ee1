/*
 * Shows a form for publishing a new institution listing or, when started with type "update",
 * editing an existing one pre-filled from a serialized K12DetailsBean. The form holds text fields,
 * a logo image grid, an ad image grid, a map location and a list of courses. Child screens (image
 * viewer, location picker, course editor) are started for results, and onActivityResult writes
 * what they return into the shared fields logoPaths, adPaths, courses, latitude, longitude and
 * address, then redraws the affected views. Newly picked images are uploaded one request per file,
 * and the returned URLs are appended to the lists the grid adapters display. The send button runs
 * validateAndSubmit, which checks every part in a fixed order before submitPublish builds a
 * K12PublishBean and posts it to the publish or update endpoint.
 */
package com.syretec.huadou.activity.k12;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.GetLocationActivity;
import com.syretec.huadou.activity.nearkinder.ImageLookActivity;
import com.syretec.huadou.adapter.SelectGridAdapter;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.K12Session;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.Courses;
import com.syretec.huadou.bean.K12DetailsBean;
import com.syretec.huadou.bean.K12PublishBean;
import com.syretec.huadou.bean.StateBean;
import com.syretec.huadou.bean.StringImageBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 入驻
 */

public class K12PublishActivity extends BaseActivity {

    /**
     * Form inputs, read and trimmed by both validateAndSubmit and submitPublish.
     */
    private EditText nameEdit, addressDetailsEdit, linkmanEdit, phoneEdit, introEdit;
    private TextView addressText, addCourseText, sendText;
    private ImageView addressIcon;
    private LinearLayout coursesLayout;
    private GridView logoGrid;
    private GridView adGrid;
    private SelectGridAdapter logoAdapter;
    private SelectGridAdapter adAdapter;
    /**
     * The same list object is handed to logoAdapter, so in-place edits followed by
     * notifyDataSetChanged update the grid; only element 0 is sent as the logo.
     */
    private ArrayList<String> logoPaths;
    /**
     * Shared with adAdapter in the same way; every entry is sent as adimages.
     */
    private ArrayList<String> adPaths;

    /**
     * Covers the form while a submit request is in flight; each submit callback hides it again.
     */
    private FrameLayout loadingLayout;

    /**
     * Coordinates start at 0 and are set by the location picker result or the pre-filled details;
     * validation checks only that address is non-empty, not these numbers.
     */
    private double latitude = 0;
    private double longitude = 0;
    private String address;

    /**
     * Request codes route results back in onActivityResult; the logo and ad codes are also passed
     * to their adapters and to the image viewer, so each grid's result returns to its own list.
     */
    private int logoRequestCode = 1000;
    private int adRequestCode = 5000;
    private int locationRequestCode = 4000;
    /**
     * Course add and edit use separate codes so the result either appends a new course or
     * overwrites the one at editCoursePosition.
     */
    public static final int REQUEST_COURSE_ADD = 6000;
    public static final int REQUEST_COURSE_EDIT = 7000;
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LNG = "lng";
    public static final String EXTRA_DES = "des";
    /**
     * In update mode this reference is replaced by the pre-filled list, so later add, edit and
     * remove act on that object.
     */
    ArrayList<Courses> courses = new ArrayList<>();

    private String pageType;//页面类型：update为修改，其余为发布
    /**
     * Set when a row's edit icon is tapped and read when the edit result returns; it is an index
     * into courses.
     */
    private int editCoursePosition;

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_k12_publish);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Colours the status bar; the RequiresApi annotation marks this method as needing Lollipop
        // or later.
        AppContext.setStatusBarColor(this, Color.parseColor("#F07E96"));
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        // The overlay starts hidden and is shown only by submitPublish.
        AppContext.setViewVisible(loadingLayout, false);
        // Back asks for confirmation: the negative button only dismisses the dialog, and the
        // positive one finishes without setting a result.
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            //退出编辑
            @Override
            public void onClick(View view) {
                final AlertDialog dialog = new AlertDialog.Builder(K12PublishActivity.this).create();
                dialog.setMessage("确定退出编辑？");
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.cancel();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                    }
                });
                dialog.show();
            }
        });
        coursesLayout = (LinearLayout) findViewById(R.id.ll_courses);

        nameEdit = (EditText) findViewById(R.id.et_name);
        addressText = (TextView) findViewById(R.id.et_address);
        addressIcon = (ImageView) findViewById(R.id.iv_choose_address);
        addressDetailsEdit = (EditText) findViewById(R.id.et_address_details);
        linkmanEdit = (EditText) findViewById(R.id.et_people_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        addCourseText = (TextView) findViewById(R.id.tv_add_course);
        introEdit = (EditText) findViewById(R.id.et_intro);
        logoGrid = (GridView) this.findViewById(R.id.gv_logo_one);
        adGrid = (GridView) this.findViewById(R.id.gv_logo_eight);
        sendText = (TextView) findViewById(R.id.tv_send);
        // Both lists are created before the adapters are built, because each adapter keeps this
        // exact list for its whole life.
        if (logoPaths == null) {
            logoPaths = new ArrayList<String>();
        }
        if (adPaths == null) {
            adPaths = new ArrayList<String>();
        }
        logoAdapter = new SelectGridAdapter(this, logoPaths, logoRequestCode);
        adAdapter = new SelectGridAdapter(this, adPaths, adRequestCode);
        // Attaches each adapter and the tap handler that opens the image viewer on its list.
        setupImageGrid(logoGrid, logoAdapter, logoPaths, logoRequestCode);
        setupImageGrid(adGrid, adAdapter, adPaths, adRequestCode);


        // The address label and the icon next to it open the same picker.
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLocationPicker();
            }
        });
        addressIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLocationPicker();
            }
        });
        addCourseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), K12AddCourseActivity.class);
                // The "types" extra tells the course screen it is adding; the result arrives under
                // REQUEST_COURSE_ADD.
                intent.putExtra("types", "add");
                startActivityForResult(intent, REQUEST_COURSE_ADD);
            }
        });
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        // The "type" extra chooses the mode. Only the exact value "update" pre-fills the form; any
        // other value leaves it blank for a new publish.
        pageType = getIntent().getStringExtra("type");
        if (pageType.equals("update")) {
            // The same "info" extra is read again in submitPublish to get the record id.
            K12DetailsBean k12DetailsBean = (K12DetailsBean) getIntent().getSerializableExtra("info");
            nameEdit.setText(k12DetailsBean.info.name);
            addressDetailsEdit.setText(k12DetailsBean.info.address);
            linkmanEdit.setText(k12DetailsBean.info.linkman);
            phoneEdit.setText(k12DetailsBean.info.phone);
            introEdit.setText(k12DetailsBean.info.intro);
            nameEdit.setText(k12DetailsBean.info.name);
            // The logo is added to the list the adapter already holds, and setupImageGrid re-sets
            // the adapter so the grid redraws with it.
            logoPaths.add(k12DetailsBean.info.logoImage);
            setupImageGrid(logoGrid, logoAdapter, logoPaths, logoRequestCode);

            adPaths.addAll(k12DetailsBean.info.adimages);
            setupImageGrid(adGrid, adAdapter, adPaths, adRequestCode);
            latitude = k12DetailsBean.info.l_ads.lat;
            longitude = k12DetailsBean.info.l_ads.lng;
            address = k12DetailsBean.info.l_ads.l_address;
            addressText.setText(address);
            // The course list from the details replaces the field by reference, then the rows are
            // built from it.
            courses = k12DetailsBean.info.courses;
            refreshCourseList();
        }
    }

    /**
     * Throws away every row and rebuilds one per course, so the index captured by each row always
     * matches its place in courses. Example: deleting index 1 of three courses leaves two, and the
     * rebuild gives them indexes 0 and 1.
     */
    private void refreshCourseList() {
        coursesLayout.removeAllViews();
        for (int i = 0; i < courses.size(); i++) {
            final int position = i;
            final Courses course = courses.get(i);
            View layout = AppContext.inflateView(R.layout.item_k12_publish_course);
            TextView typeText = (TextView) layout.findViewById(R.id.tv_type);
            TextView courseText = (TextView) layout.findViewById(R.id.tv_course);
            TextView ageText = (TextView) layout.findViewById(R.id.tv_age);
            ImageView editImg = (ImageView) layout.findViewById(R.id.iv_edit);
            ImageView delImg = (ImageView) layout.findViewById(R.id.iv_delete);
            typeText.setText(course.coursename);
            courseText.setText(course.name);
            // For example, startage 3 and endage 6 display as "3岁-6岁".
            ageText.setText(course.startage + "岁-" + course.endage + "岁");

            editImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records which course is being edited so the returned values overwrite that
                    // entry.
                    editCoursePosition = position;
                    Intent intent = new Intent(AppContext.getContext(), K12AddCourseActivity.class);
                    intent.putExtra("types", "edit");
                    intent.putExtra("name", course.name);
                    intent.putExtra("type", course.coursename);
                    // Ages travel as strings, and the returned strings are parsed back with
                    // Integer.parseInt.
                    intent.putExtra("startage", course.startage + "");
                    intent.putExtra("endage", course.endage + "");
                    intent.putExtra("classify", course.classify);
                    startActivityForResult(intent, REQUEST_COURSE_EDIT);
                }
            });
            delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remove first, then rebuild; the old rows' captured positions are stale once
                    // the list shrinks.
                    removeCourse(position);
                    refreshCourseList();
                }
            });
            coursesLayout.addView(layout);
        }
    }

    /**
     * Tapping any cell opens ImageLookActivity with the whole list and the tapped position. Its
     * result comes back under this grid's request code and is handled in onActivityResult.
     */
    private void setupImageGrid(final GridView gridView,
                                final SelectGridAdapter adapter,
                                final ArrayList<String> paths,
                                final int requestCode) {
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long l) {
                Intent intent = new Intent(K12PublishActivity.this, ImageLookActivity.class);
                Bundle bundle = new Bundle();
                // The list object itself is put in the bundle as the "photos" extra.
                bundle.putSerializable("photos", paths);
                intent.putExtras(bundle);
                intent.putExtra("seleteType", true);
                intent.putExtra("position", pos);
                startActivityForResult(intent, requestCode);
                // Slide-in transition for the viewer.
                overridePendingTransition(R.anim.pull_slide_left_in, R.anim.pull_slide_left_out);
            }
        });
    }

    /**
     * Seeds the picker with the session's stored coordinates, converted with Double.valueOf. The
     * chosen place returns under locationRequestCode.
     */
    private void openLocationPicker() {
        Intent intent = new Intent(this, GetLocationActivity.class);
        intent.putExtra("lng_lng", Double.valueOf(K12Session.getLongitude()));
        intent.putExtra("lat_lat", Double.valueOf(K12Session.getLatitude()));
        startActivityForResult(intent, locationRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // For each image grid, a true "selectType" extra means the viewer sent back the full
        // edited list, which replaces the current one; a missing or false value means new local
        // files, which are uploaded and appended.
        if (requestCode == logoRequestCode && resultCode == RESULT_OK && dataIntent.hasExtra("photos")) {
            ArrayList<String> photos = dataIntent.getStringArrayListExtra("photos");
            boolean isLookBack = dataIntent.getBooleanExtra("selectType", false);
            if (isLookBack) {
                replaceImages(logoAdapter, logoPaths, photos);
            } else {
                uploadImages(logoAdapter, logoPaths, photos, logoRequestCode);
            }
        } else if (requestCode == adRequestCode && resultCode == RESULT_OK && dataIntent.hasExtra("photos")) {
            ArrayList<String> photos = dataIntent.getStringArrayListExtra("photos");
            boolean isLookBack = dataIntent.getBooleanExtra("selectType", false);
            if (isLookBack) {
                replaceImages(adAdapter, adPaths, photos);
            } else {
                uploadImages(adAdapter, adPaths, photos, adRequestCode);
            }
        }
        // Missing coordinates fall back to 1, and the address text comes from the "des" extra.
        if (requestCode == locationRequestCode && resultCode == RESULT_OK && dataIntent != null) {
            latitude = dataIntent.getDoubleExtra("lat", 1);
            longitude = dataIntent.getDoubleExtra("lng", 1);
            address = dataIntent.getStringExtra("des");
            addressText.setText(address);
        }
        // Course fields return as strings. addCourse parses the ages, so non-numeric values throw
        // NumberFormatException.
        if (requestCode == REQUEST_COURSE_ADD && resultCode == RESULT_OK && dataIntent != null) {
            String name = dataIntent.getStringExtra("name");
            String type = dataIntent.getStringExtra("type");
            String startage = dataIntent.getStringExtra("startage");
            String endage = dataIntent.getStringExtra("endage");
            String classify = dataIntent.getStringExtra("classify");
            addCourse(name, type, startage, endage, classify);
            refreshCourseList();
        }
        if (requestCode == REQUEST_COURSE_EDIT && resultCode == RESULT_OK && dataIntent != null) {
            String name = dataIntent.getStringExtra("name");
            String type = dataIntent.getStringExtra("type");
            String startage = dataIntent.getStringExtra("startage");
            String endage = dataIntent.getStringExtra("endage");
            String classify = dataIntent.getStringExtra("classify");
            // Overwrites the course at the remembered index in place rather than adding a new one.
            courses.get(editCoursePosition).classify = classify;
            courses.get(editCoursePosition).startage = Integer.parseInt(startage);
            courses.get(editCoursePosition).endage = Integer.parseInt(endage);
            courses.get(editCoursePosition).name = name;
            courses.get(editCoursePosition).coursename = type;
            refreshCourseList();
        }
    }

    /**
     * Clears and refills the existing list instead of assigning a new one, so the adapter, which
     * holds this same object, sees the change. Example: [a,b,c] with photos [a,c] becomes [a,c].
     */
    private void replaceImages(SelectGridAdapter adapter, ArrayList<String> list, ArrayList<String> photos) {
        list.clear();
        for (int i = 0; i < photos.size(); i++) {
            list.add(photos.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts one upload per local path inside the loop without waiting, so URLs are appended in
     * completion order, which may differ from selection order. A failed upload appends a fixed
     * placeholder URL instead, so the list still gains one entry per file. The try block covers
     * only building and starting the requests; the callbacks run later, outside it.
     */
    private void uploadImages(final SelectGridAdapter adapter, final ArrayList<String> urls, final ArrayList<String> paths, final int code) {
        try {
            for (int i = 0; i < paths.size(); i++) {
                // The "uploading" toast is shown once, before the first request.
                if (i == 0) {
                    ToastUtil.showToast("图片上传中...");
                }
                // Captures the loop index for the callbacks. The final toast fires when the
                // request started last completes, which need not be the last one to finish.
                final int itemIndex = i;
                // Multipart POST carrying the session token and user id headers. tag(this) groups
                // the requests under this activity so OkGo can cancel them by tag.
                PostRequest postRequest = OkGo.post(ApiConfig.BASE_URL
                        + "/2/smallAppUpload/i")
                        .headers("token", K12Session.getToken()).headers("userID", K12Session.getUserId())
                        .tag(this)
                        .params("imageFile", new File(paths.get(i)));
                postRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        StringImageBean data = JsonUtils.fromJson(s, StringImageBean.class);
                        // Each successful response is parsed into StringImageBean, and its url is
                        // appended to the list the adapter shows.
                        urls.add(data.url);
                        adapter.notifyDataSetChanged();
                        if (itemIndex == paths.size() - 1) {
                            ToastUtil.showToast("图片上传成功");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("图片上传失败");
                        //上传失败时用占位图代替
                        urls.add("https://images.example/images/errorImage/errorImage.png");
                        if (itemIndex == paths.size() - 1) {
                            ToastUtil.showToast("图片上传成功");
                        }
                    }
                });
            }
        } catch (Exception e) {
            ToastUtil.showToast("网络开小差了哦~");
        }
    }

    /**
     * Builds the request body from the current form state and posts it, showing the overlay until
     * a callback hides it. Only the first logo is sent. xqbType and courseType are the distinct
     * classify and coursename values across all courses, gathered through HashSets, so their order
     * follows hash order and not course order. Example: classify values A, A, B yield a
     * two-element xqbType holding A and B.
     */
    private void submitPublish() {
        AppContext.setViewVisible(loadingLayout, true);
        K12PublishBean publishBean = new K12PublishBean();
        K12PublishBean.Info info = new K12PublishBean.Info();
        info.name = nameEdit.getText().toString().trim();
        info.address = addressDetailsEdit.getText().toString().trim();
        info.linkman = linkmanEdit.getText().toString().trim();
        info.phone = phoneEdit.getText().toString().trim();
        info.intro = introEdit.getText().toString().trim();
        info.logoImage = logoPaths.get(0);
        K12PublishBean.Ads l_ads = new K12PublishBean.Ads();
        l_ads.l_address = address;
        l_ads.lat = latitude;
        l_ads.lng = longitude;
        info.l_ads = l_ads;
        info.xqbType = new ArrayList<>();
        info.courseType = new ArrayList<>();
        info.adimages.addAll(adPaths);
        // The HashSet drops duplicate classify values before they are copied into the list.
        Set xqbTypeTemp = new HashSet();
        for (int i = 0; i < courses.size(); i++) {
            xqbTypeTemp.add(courses.get(i).classify);
        }
        for (Iterator it = xqbTypeTemp.iterator(); it.hasNext(); ) {
            //遍历set集合
            ((ArrayList) info.xqbType).add(it.next());
        }
        Set courseTypeTemp = new HashSet();
        for (int i = 0; i < courses.size(); i++) {
            courseTypeTemp.add(courses.get(i).coursename);
        }
        for (Iterator it = courseTypeTemp.iterator(); it.hasNext(); ) {
            //遍历set集合
            ((ArrayList) info.courseType).add(it.next());
        }
        // The course list is sent as is, after the type lists have been derived from it.
        info.courses = courses;
        publishBean.Info = info;
        // A non-update page posts to the publish endpoint; update mode also sends the existing
        // record's id.
        if (!pageType.equals("update")) {
            String json = JsonUtils.toJson(publishBean);
            LogUtils.d("k12PublishBean-------" + json);

            // upJson sends the serialized bean as the JSON request body.
            PostRequest postRequest = OkGo.post(ApiConfig.BASE_URL + "/xqb/publishXqbInfo")
                    .headers("userID", K12Session.getUserId()).headers("token", K12Session.getToken())
                    .tag(this).upJson(json);
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        LogUtils.d("getProductDetail----" + s);
                        StateBean data = JsonUtils.fromJson(s, StateBean.class);
                        // Only a flag of "success" sets RESULT_OK and closes the screen. A parse
                        // exception or a flag missing from the response falls into the catch block
                        // and shows the failure toast.
                        if (data.flag.equals("success")) {
                            ToastUtil.showToast("入驻成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast("入驻失败");
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast("入驻失败");
                    }

                    // Reached on every success path, including after finish, so the overlay never
                    // stays up.
                    AppContext.setViewVisible(loadingLayout, false);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    ToastUtil.showToast("网络异常");
                    AppContext.setViewVisible(loadingLayout, false);
                }
            });
        } else {
            K12DetailsBean k12DetailsBean = (K12DetailsBean) getIntent().getSerializableExtra("info");
            // The id from the original details tells the update endpoint which record to change.
            publishBean.ID = k12DetailsBean.info._id;
            String json = JsonUtils.toJson(publishBean);
            LogUtils.d("k12PublishBean-------" + json);

            PostRequest postRequest = OkGo.post(ApiConfig.BASE_URL + "/xqb/updateXqbInfo")
                    .headers("userID", K12Session.getUserId()).headers("token", K12Session.getToken())
                    .tag(this).upJson(json);
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        LogUtils.d("getProductDetail----" + s);
                        StateBean data = JsonUtils.fromJson(s, StateBean.class);
                        // Same handling as publish, with edit-specific messages.
                        if (data.flag.equals("success")) {
                            ToastUtil.showToast("修改成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast("修改失败");
                        }
                    } catch (Exception e) {
                        ToastUtil.showToast("修改失败");
                    }

                    AppContext.setViewVisible(loadingLayout, false);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    ToastUtil.showToast("网络异常");
                    AppContext.setViewVisible(loadingLayout, false);
                }
            });
        }
    }

    /**
     * Checks each requirement in order and stops at the first failure with its own toast, so only
     * one message appears per tap. The address check uses the picker's address, not the detail
     * text field, and at least one logo, one course and one ad image are required.
     */
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtil.showToast("请输入机构名称");
        } else if (TextUtils.isEmpty(addressDetailsEdit.getText().toString().trim())) {
            ToastUtil.showToast("请填写详细地址");
        } else if (TextUtils.isEmpty(linkmanEdit.getText().toString().trim())) {
            ToastUtil.showToast("请填写姓名");
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            ToastUtil.showToast("请填写电话");
        } else if (TextUtils.isEmpty(introEdit.getText().toString().trim())) {
            ToastUtil.showToast("请填写机构介绍");
        } else if (logoPaths.size() == 0) {
            ToastUtil.showToast("请选择logo图片");
        } else if (TextUtils.isEmpty(address)) {
            ToastUtil.showToast("请选择机构地址");
        } else if (courses.size() == 0) {
            ToastUtil.showToast("请添加课程");
        } else if (adPaths.size() == 0) {
            ToastUtil.showToast("请添加图片展示");
        } else {
            submitPublish();
        }
    }

    /**
     * Builds a course from the editor's string results. The ages are parsed to ints, and the
     * course is appended to the end of courses.
     */
    private void addCourse(String name, String coursename, String startage, String endage, String classify) {
        Courses courses_item = new Courses();
        courses_item.classify = classify;
        courses_item.name = name;
        courses_item.coursename = coursename;
        courses_item.startage = Integer.parseInt(startage);
        courses_item.endage = Integer.parseInt(endage);
        courses.add(courses_item);
    }

    /**
     * Removes by index; the caller rebuilds the rows right after.
     */
    private void removeCourse(int position) {
        courses.remove(position);
    }

    /**
     * Left empty; all view setup happens in initData.
     */
    @Override
    protected void initView() {

    }
}
