/*
 * Runs a form for creating a kindergarten listing or editing an existing one, chosen by an intent
 * flag that also decides whether fields are prefilled from a serialized detail bean. Three photo
 * grids each open ImageLookActivity under their own request code. onActivityResult either replaces
 * a grid's list or uploads each returned local file and appends the URL the server gives back. A
 * map picker supplies coordinates and an address label. On send, buildSchoolJson validates the
 * fields in a fixed order into JSON, submitSchool posts it, and the returned id opens the detail
 * screen before this one finishes.
 */
package com.syretec.huadou.activity.nearkinder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.GetLocationActivity;
import com.syretec.huadou.adapter.SelectGridAdapter;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.IdBean;
import com.syretec.huadou.bean.SchoolDetailBean;
import com.syretec.huadou.bean.SchoolDetileBean;
import com.syretec.huadou.bean.StringImageBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.PhoneUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class KindPublishActivity extends BaseActivity {
    EditText phoneEditText, nameEditText, introduceEditText, informationEditText;
    GridView coverGrid, bannersGrid, worksGrid;
    TextView sendView, locationView;
    /**
     * Each list holds the entries shown by one grid; buildSchoolJson sends the first cover entry
     * and the whole banner and work lists.
     */
    private ArrayList<String> coverList, bannersList, worksList;
    private SelectGridAdapter coverAdapter, bannersAdapter, worksAdapter;
    /**
     * Set once from the intent. It decides prefilling, the button label, whether schoolID goes
     * into the JSON, and which path submitSchool posts to.
     */
    private boolean isEditMode;
    private SchoolDetileBean schoolDetail;
    private String locationDes;
    /**
     * Stays 0 until a location result arrives; buildSchoolJson copies both coordinates as they
     * are.
     */
    private double latitude = 0D;
    private double longitude = 0D;

    // ============== 各选择页面的请求码 ==============
    private int coverRequestCode = 1000, bannersRequestCode = 2000,
            worksRequestCode = 3000, locationRequestCode = 4000;
    /**
     * Filled only in edit mode; buildSchoolJson refuses to build when edit mode has an empty id.
     */
    private String schoolId = "";
    /**
     * Result keys read back from the location picker in onActivityResult.
     */
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LNG = "lng";
    public static final String EXTRA_DES = "des";

    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_upload_kindergarten);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#fff7c317"));
        phoneEditText = (EditText) findViewById(R.id.cet_phone);
        nameEditText = (EditText) findViewById(R.id.cet_name);
        introduceEditText = (EditText) findViewById(R.id.cet_introduce);
        informationEditText = (EditText) findViewById(R.id.cet_information);
        coverGrid = (GridView) findViewById(R.id.gv_kinder_image);
        bannersGrid = (GridView) findViewById(R.id.gv_kinder_image1);
        worksGrid = (GridView) findViewById(R.id.gv_kinder_image2);
        sendView = (TextView) findViewById(R.id.tv_send);
        locationView = (TextView) findViewById(R.id.tv_location);

        // ============== 从 Intent 中获取编辑状态 ==============
        Intent intent = getIntent();
        // Without the flag the screen runs in create mode and schoolDetail stays null.
        isEditMode = intent.getBooleanExtra("nearKinderUploadFlag", false);
        if (isEditMode) {
            schoolId = intent.getStringExtra("nearKinderUploadID");
            // initGridViews reads this bean's fields without a null check, so edit mode needs this
            // extra to be present.
            schoolDetail = (SchoolDetileBean) intent.getSerializableExtra("nearKinderUploadInfo");
            sendView.setText("修改");
        }

        // ============== 设置点击监听 ==============
        bindClickListeners();

        // ============== 初始化GridView ==============
        initGridViews();
    }

    // ============== 绑定点击事件 ==============
    private void bindClickListeners() {
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLocationPicker();
            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSchool();
            }
        });
    }

    // ============== 初始化GridView ==============
    private void initGridViews() {
        if (coverList == null) {
            coverList = new ArrayList<>();
        }
        if (bannersList == null) {
            bannersList = new ArrayList<>();
        }
        if (worksList == null) {
            worksList = new ArrayList<>();
        }

        // In edit mode the banner and work fields are pointed at the bean's own lists, so later
        // edits change those lists directly; the single cover string is wrapped into a one-entry
        // list.
        if (isEditMode) {
            coverList.add(schoolDetail.cover);
            bannersList = schoolDetail.banners;
            worksList = schoolDetail.works;
            nameEditText.setText(schoolDetail.name);
            phoneEditText.setText(schoolDetail.telephone);
            introduceEditText.setText(schoolDetail.des);
            informationEditText.setText(schoolDetail.enrollmentInfo);
            // Prefilling the address lets the location check in buildSchoolJson pass without
            // picking a new place.
            locationView.setText(schoolDetail.address);
        }

        // The adapters are built after the edit-mode reassignment; built earlier, they would hold
        // the empty lists created above.
        coverAdapter = new SelectGridAdapter(this, coverList, coverRequestCode);
        bannersAdapter = new SelectGridAdapter(this, bannersList, bannersRequestCode);
        worksAdapter = new SelectGridAdapter(this, worksList, worksRequestCode);

        setupPhotoGrid(coverGrid, coverAdapter, coverList, coverRequestCode);
        setupPhotoGrid(bannersGrid, bannersAdapter, bannersList, bannersRequestCode);
        setupPhotoGrid(worksGrid, worksAdapter, worksList, worksRequestCode);
    }

    // ============== 配置GridView的适配器和点击事件 ==============
    private void setupPhotoGrid(GridView grid, final SelectGridAdapter adapter,
                                final ArrayList<String> photos, final int requestCode) {
        grid.setAdapter(adapter);
        // A tap on any cell opens the viewer for the whole list at that cell. The request code
        // passed here is how onActivityResult routes the answer back to this grid.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(KindPublishActivity.this, ImageLookActivity.class);
                Bundle bundle = new Bundle();
                // The grid's current list is sent so ImageLookActivity can show it from the tapped
                // position.
                bundle.putSerializable("photos", photos);
                intent.putExtras(bundle);
                intent.putExtra("seleteType", true);
                intent.putExtra("position", position);
                startActivityForResult(intent, requestCode);
                KindPublishActivity.this.overridePendingTransition(R.anim.pull_slide_left_in,
                        R.anim.pull_slide_left_out);
            }
        });
    }

    // ============== 打开地图选点 ==============
    private void openLocationPicker() {
        Intent it = new Intent(KindPublishActivity.this, GetLocationActivity.class);
        // The picker is seeded with the coordinates stored in NearKinderSession; its answer comes
        // back under locationRequestCode.
        it.putExtra("lng_lng", Double.valueOf(NearKinderSession.getLongitude()));
        it.putExtra("lat_lat", Double.valueOf(NearKinderSession.getLatitude()));
        startActivityForResult(it, locationRequestCode);
    }

    // ============== 提交园所信息 ==============
    private void submitSchool() {
        String json;
        try {
            // An empty string means a check failed and its toast was already shown, so nothing is
            // sent.
            json = buildSchoolJson();
            if (json.equals("") || json.isEmpty()) {
            } else {
                // Edit mode and create mode post to different paths. Both send the same headers
                // and JSON and handle a success the same way.
                if (isEditMode) {
                    OkGo.<String>post(ApiConfig.SPROUT_BASE_URL + "/2/s/lbs/school/:schoolID")
                            .headers("token", NearKinderSession.getToken())
                            .headers("userID", NearKinderSession.getUserId())
                            .tag(this)
                            .upJson(json)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    onSchoolUploaded(s);
                                }
                            });
                } else {
                    OkGo.<String>post(ApiConfig.SPROUT_BASE_URL + "/2/s/lbs/school")
                            .headers("token", NearKinderSession.getToken())
                            .headers("userID", NearKinderSession.getUserId())
                            .tag(this)
                            .upJson(json)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                    onSchoolUploaded(s);
                                }
                            });
                }
            }
        } catch (Exception e) {
            // Only exceptions thrown while building or queuing the request land here. Server-side
            // failures go to the callback, which overrides only onSuccess.
            ToastUtil.showToast("网络开小差了哦~");
        }
    }

    // ============== 提交成功后的处理 ==============
    private void onSchoolUploaded(String s) {
        ToastUtil.showToast("上传成功");
        // The response is expected to carry the saved school's id, which the detail screen
        // receives as LOCATION_SCHOOL_ID.
        IdBean bean = JsonUtils.fromJson(s, IdBean.class);
        Intent intent = new Intent(KindPublishActivity.this,
                SchoolDetileActivity.class);
        intent.putExtra("LOCATION_SCHOOL_ID", bean.id);
        startActivity(intent);
        // Finishing removes the form, so Back from the detail screen does not return to it.
        finish();
    }

    // ============== 回调处理 ==============
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each photo request code goes to its own adapter and list, and results that are not
        // RESULT_OK or lack the photos extra are ignored. The selectType flag chooses between
        // replacing the list with the returned entries and uploading them as new files.
        if (requestCode == coverRequestCode && resultCode == RESULT_OK
                && data.hasExtra("photos")) {
            ArrayList<String> list = data.getStringArrayListExtra("photos");
            boolean isReplace = data.getBooleanExtra("selectType", false);
            if (isReplace) {
                replacePhotos(coverAdapter, coverList, list);
            } else {
                uploadPhotos(coverAdapter, coverList, list, coverRequestCode);
            }
        } else if (requestCode == bannersRequestCode && resultCode == RESULT_OK
                && data.hasExtra("photos")) {
            ArrayList<String> list = data.getStringArrayListExtra("photos");
            boolean isReplace = data.getBooleanExtra("selectType", false);
            if (isReplace) {
                replacePhotos(bannersAdapter, bannersList, list);
            } else {
                uploadPhotos(bannersAdapter, bannersList, list, bannersRequestCode);
            }
        } else if (requestCode == worksRequestCode && resultCode == RESULT_OK
                && data.hasExtra("photos")) {
            ArrayList<String> list = data.getStringArrayListExtra("photos");
            boolean isReplace = data.getBooleanExtra("selectType", false);
            if (isReplace) {
                replacePhotos(worksAdapter, worksList, list);
            } else {
                uploadPhotos(worksAdapter, worksList, list, worksRequestCode);
            }
        }
        // Checked apart from the photo branches. A missing lat or lng extra falls back to 1.0, and
        // the description becomes the label text that buildSchoolJson validates.
        if (requestCode == locationRequestCode
                && resultCode == RESULT_OK && null != data) {
            latitude = data.getDoubleExtra(EXTRA_LAT, 1.0);
            longitude = data.getDoubleExtra(EXTRA_LNG, 1.0);
            locationDes = data.getStringExtra(EXTRA_DES);
            locationView.setText(locationDes);
        }
    }

    // ============== 替换图片 ==============
    private void replacePhotos(SelectGridAdapter adapter, ArrayList<String> list,
                               ArrayList<String> newList) {
        // The list is cleared and refilled in place rather than swapped, so the same object given
        // to the adapter and captured by the grid's click listener sees the new entries. For
        // example, [a, b, c] with result [b] becomes [b].
        list.clear();
        for (int i = 0; i < newList.size(); i++) {
            list.add(newList.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    // ============== 逐张上传图片，成功后加入列表 ==============
    private void uploadPhotos(final SelectGridAdapter adapter, final ArrayList<String> list,
                              final ArrayList<String> newList, final int requestCode) {
        try {
            // One POST per selected file is started without waiting for the others. Responses can
            // finish in any order, so URLs are appended in completion order rather than selection
            // order.
            for (int i = 0; i < newList.size(); i++) {
                // The uploading toast shows once per batch, on the first pass; an empty result
                // list starts no uploads and shows nothing.
                if (i == 0) {
                    ToastUtil.showToast("图片上传中...");
                }
                // The index is copied into a final local so each callback knows which file it
                // belongs to.
                final int finalI = i;
                OkGo.<String>post(ApiConfig.SPROUT_BASE_URL + "/2/smallAppUpload/i")
                        .headers("token", NearKinderSession.getToken())
                        .headers("userID", NearKinderSession.getUserId())
                        .tag(this)
                        .params("imageFile", new File (newList.get(i)))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                LogUtils.d("loadimg-----" + s);
                                StringImageBean bean = JsonUtils.fromJson(s, StringImageBean.class);
                                // The server's URL for the stored image is appended instead of the
                                // local path, so buildSchoolJson sends remote addresses.
                                list.add(bean.url);
                                adapter.notifyDataSetChanged();
                                // This toast is tied to the request for the last index, which need
                                // not be the last to finish; with three files it fires when index
                                // 2 answers.
                                if (finalI == newList.size() - 1) {
                                    ToastUtil.showToast("图片上传成功");
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                LogUtils.d("loadimg-----" + "error");
                                ToastUtil.showToast("图片上传失败");
                                // A failed upload still appends a fixed placeholder entry, so the
                                // list grows by one for each selected file.
                                list.add("https://cdn.example/images/errorImage/errorImage.png");
                                if (finalI == newList.size() - 1) {
                                    ToastUtil.showToast("图片上传成功");
                                }
                            }
                        });
            }
        } catch (Exception e) {
            ToastUtil.showToast("网络开小差了哦~");
        }
    }

    // ============== 表单验证和数据转换 ==============
    public String buildSchoolJson() {
        // Checks run in this order and stop at the first failure with its own toast and an empty
        // return: id in edit mode, name, phone, location label, introduction, enrollment info,
        // cover, banners, works.
        SchoolDetailBean schoolDetailBean = new SchoolDetailBean();
        if (isEditMode) {
            if (AppContext.isNotEmpty(schoolId)) {
                schoolDetailBean.schoolID = schoolId;
            } else {
                ToastUtil.showToast("此学校信息不存在");
                return "";
            }
        }
        if (AppContext.isNotEmpty(nameEditText.getText().toString().trim())) {
            schoolDetailBean.school.name = nameEditText.getText().toString().trim();
        } else {
            ToastUtil.showToast("学校名字不能为空哦~");
            return "";
        }
        // The phone must be non-empty and pass PhoneUtils.isPhoneNumber; the trimmed text is what
        // gets stored.
        if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())
                || !PhoneUtils.isPhoneNumber(phoneEditText.getText().toString().trim())) {
            ToastUtil.showToast("请输入正确的手机号码");
            return "";
        } else {
            schoolDetailBean.school.telephone = phoneEditText.getText().toString().trim();
        }
        // This checks the label text, not the coordinates, so a prefilled address passes even when
        // no location result has arrived and both coordinates are still 0.
        if (AppContext.isNotEmpty(locationView.getText().toString().trim())) {
            schoolDetailBean.location.name = locationView.getText().toString().trim();
        } else {
            ToastUtil.showToast("请获取学校的地理位置");
            return "";
        }
        schoolDetailBean.location.latitude = latitude;
        schoolDetailBean.location.longitude = longitude;
        if (AppContext.isNotEmpty(introduceEditText.getText().toString().trim())) {
            schoolDetailBean.school.des = introduceEditText.getText().toString().trim();
        } else {
            ToastUtil.showToast("学校介绍不能为空哦~");
            return "";
        }
        if (AppContext.isNotEmpty(informationEditText.getText().toString().trim())) {
            schoolDetailBean.school.enrollmentInfo = informationEditText.getText().toString().trim();
        } else {
            ToastUtil.showToast("学校招生信息不能为空哦~");
            return "";
        }
        // Only the first cover entry is sent; any further entries in the list are ignored.
        if (coverList.size() > 0) {
            schoolDetailBean.school.cover = coverList.get(0);
        } else {
            ToastUtil.showToast("请上传学校封面图片哦~");
            return "";
        }
        if (bannersList.size() > 0) {
            // The field's list object itself goes into the bean, not a copy.
            schoolDetailBean.school.banners = bannersList;
        } else {
            ToastUtil.showToast("请上传学校风采哦~");
            return "";
        }
        if (worksList.size() > 0) {
            schoolDetailBean.school.works = worksList;
        } else {
            ToastUtil.showToast("请上传优秀作品哦~");
            return "";
        }
        // Reached only when every check passed.
        return JsonUtils.toJson(schoolDetailBean);
    }
}
