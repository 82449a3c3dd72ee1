/*
 * Publishes a new toy or book listing, or edits an existing one passed in through the intent, from
 * a single form screen. initData fills the form and wires the image grid, location row and type
 * and condition selectors to this activity's click handler. Picked images are either uploaded one
 * by one through OkGo, with each returned URL appended to the shared imagePaths list the grid
 * adapter reads, or swapped in wholesale from the image viewer. On send, buildSendJson validates
 * every field and serializes it, postToy posts it, and in edit mode a successful save is followed
 * by a control request that puts the listing back on sale before the screen closes.
 */
package com.syretec.huadou.activity.toy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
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
import com.syretec.huadou.adapter.PermissionGridAdapter;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.StringImageBean;
import com.syretec.huadou.bean.ToyCommentDetailBean;
import com.syretec.huadou.bean.ToyCommonBean;
import com.syretec.huadou.bean.ToySendBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.ToySession;
import com.syretec.huadou.view.ActionSheetDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 发布或修改玩具、图书
 */

public class ToyAndBookuploadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True when the intent's "ToyUploadFlag" extra asks to edit an existing listing; it picks the
     * update URL over the publish URL and adds the follow-up control call after saving.
     */
    private boolean editMode;

    private String uploadType;

    /**
     * Overlay shown only while postToy's request is in flight.
     */
    private FrameLayout loadingLayout;

    /**
     * Extra keys that GetLocationActivity's result is read with in onActivityResult for request
     * code 3000.
     */
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LNG = "lng";
    public static final String EXTRA_DES = "des";
    GridView imageGrid;
    TextView locationText;
    LinearLayout locationLayout;
    ImageView toyTypeIcon;
    ImageView bookTypeIcon;
    TextView bookTypeText;
    TextView toyTypeText;
    TextView sendButton;
    TextView conditionText;
    EditText titleInput;
    EditText descriptionInput;
    EditText priceInput;
    EditText originalPriceInput;
    EditText phoneInput;
    ImageView backButton;

    /**
     * Start at 0.0 and are sent as they are if no location is ever picked in publish mode; edit
     * mode loads them from the listing and the picker overwrites them.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * The same list object backs the grid adapter, so it must be changed in place rather than
     * reassigned once the adapter exists.
     */
    private ArrayList<String> imagePaths;
    private PermissionGridAdapter imageAdapter;
    /**
     * "twj" for a toy, "thb" for a book; left empty until one type is chosen, which makes
     * buildSendJson stop with a toast.
     */
    private String proType = "";
    private ToyCommentDetailBean.Info toyInfo;
    /**
     * Id of the listing being edited, used for the control request after a successful update.
     */
    private String toyId = "";
    private String locationDescription;

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_toy_and_book_upload);
    }

    @Override
    protected void initView() {
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#ea603e"));
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        AppContext.setViewVisible(loadingLayout, false);
        imageGrid = (GridView) findViewById(R.id.gv_toy_image);
        locationText = (TextView) findViewById(R.id.tv_toy_location);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        toyTypeIcon = (ImageView) findViewById(R.id.iv_toy);
        bookTypeIcon = (ImageView) findViewById(R.id.iv_book);
        bookTypeText = (TextView) findViewById(R.id.tv_book);
        toyTypeText = (TextView) findViewById(R.id.tv_toy);
        sendButton = (TextView) findViewById(R.id.tv_send_toy);
        conditionText = (TextView) findViewById(R.id.tv_xinjiuchengdu);
        titleInput = (EditText) findViewById(R.id.et_title);
        descriptionInput = (EditText) findViewById(R.id.et_content);
        priceInput = (EditText) findViewById(R.id.et_maijia);
        originalPriceInput = (EditText) findViewById(R.id.et_mairujia);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        backButton = (ImageView) findViewById(R.id.iv_back);

        // Edit mode expects a ToyCommentDetailBean.Info under "toyBean"; its id is read straight
        // away.
        editMode = getIntent().getBooleanExtra("ToyUploadFlag", false);
        if (editMode) {
            uploadType = getIntent().getStringExtra("ToyUploadType");
            toyInfo = (ToyCommentDetailBean.Info) getIntent().getSerializableExtra("toyBean");
            toyId = toyInfo._id;
        }
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        if (editMode) {
            titleInput.setText(toyInfo.twjTitle);
            descriptionInput.setText(toyInfo.twjDesc);
            // Replaces the empty list with the listing's own image list, which is why the adapter
            // is built only after this block.
            imagePaths = toyInfo.twjImage;
            locationText.setText(toyInfo.address);
            priceInput.setText(toyInfo.salePrice);
            originalPriceInput.setText(toyInfo.origPrice);
            conditionText.setText(toyInfo.newOldFlag);
            // Any proType other than "twj" is shown as a book.
            if (toyInfo.proType.equals("twj")) {
                selectToyType();
            } else {
                selectBookType();
            }
            phoneInput.setText(toyInfo.telephone);
            // The stored loc pair holds longitude first and latitude second.
            longitude = toyInfo.loc.get(0);
            latitude = toyInfo.loc.get(1);
        }
        // Request code 2000 is the one onActivityResult treats as an image result.
        imageAdapter = new PermissionGridAdapter(this, imagePaths, 2000);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(AppContext.getContext(), ImageLookActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("photos", imagePaths);
                intent.putExtras(bundle);
                intent.putExtra("seleteType", true);
                intent.putExtra("position", i);
                startActivityForResult(intent, 2000);
            }
        });

        locationLayout.setOnClickListener(this);
        priceInput.setOnClickListener(this);
        originalPriceInput.setOnClickListener(this);
        conditionText.setOnClickListener(this);
        bookTypeIcon.setOnClickListener(this);
        toyTypeIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2000 with a selectType flag returns the viewer's full edited list to copy over;
        // without the flag the paths are new local files that still have to be uploaded.
        if (requestCode == 2000 && resultCode == RESULT_OK && data.hasExtra("photos")) {
            ArrayList<String> takenImages = data.getStringArrayListExtra("photos");
            if (data.getBooleanExtra("selectType", false)) {
                replaceImages(imageAdapter, imagePaths, takenImages);
            } else {
                uploadImages(imageAdapter, imagePaths, takenImages);
            }
        } else if (requestCode == 3000 && resultCode == RESULT_OK) {
            if (data != null) {
                // A missing coordinate extra falls back to 1.0, unlike the 0.0 field defaults.
                latitude = data.getDoubleExtra(EXTRA_LAT, 1.0);
                longitude = data.getDoubleExtra(EXTRA_LNG, 1.0);
                locationDescription = data.getStringExtra(EXTRA_DES);
                locationText.setText(locationDescription);
            }
        }
    }

    /**
     * Clears and refills the list the adapter already holds instead of assigning a new list, so
     * the adapter keeps seeing the current images.
     */
    private void replaceImages(PermissionGridAdapter adapter, ArrayList<String> oldImages, ArrayList<String> newImages) {
        oldImages.clear();
        for (int i = 0; i < newImages.size(); i++) {
            oldImages.add(newImages.get(i));
        }
        adapter.notifyDataSetChanged();
    }

    // 逐张上传图片，成功后把服务器返回的地址加入列表
    private void uploadImages(PermissionGridAdapter adapter, final ArrayList<String> oldImages, final ArrayList<String> newImages) {
        // Each upload is asynchronous, so URLs are appended in the order responses arrive, not in
        // the order the files were picked.
        try {
            for (int i = 0; i < newImages.size(); i++) {
                // The progress toast is shown once, before the first request, not once per image.
                if (i == 0) {
                    ToastUtil.showToast("\u56fe\u7247\u4e0a\u4f20\u4e2d..");
                }
                final int index = i;
                // Every upload carries the session token and user id as headers and sends the file
                // as multipart field imageFile.
                OkGo.post(ToyConstants.ApiUrls.uploadUrl).headers("token", ToySession.getToyToken())
                        .headers("userID", ToySession.getToyUserId())
                        .tag(this).params("imageFile", new File(newImages.get(i))).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        StringImageBean imageBean = JsonUtils.fromJson(s, StringImageBean.class);
                        oldImages.add(imageBean.url);
                        adapter.notifyDataSetChanged();
                        // The success toast depends only on the last-started request succeeding,
                        // whatever the order in which the others finish.
                        if (index == newImages.size() - 1) {
                            ToastUtil.showToast("\u56fe\u7247\u4e0a\u4f20\u6210\u529f");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("\u56fe\u7247\u4e0a\u4f20\u5931\u8d25");
                        // A failed upload still appends one fixed error-image address to the list,
                        // but it does not refresh the adapter here.
                        oldImages.add("https://cdn.example/images/errorImage/errorImage.png");
                    }
                });
            }
        } catch (Exception e) {
            ToastUtil.showToast("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86\u54e6~");
        }
    }

    /**
     * The price inputs and the condition text also route here, but only the ids listed below do
     * anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_location:
                openLocationPicker();
                break;
            case R.id.iv_toy:
                selectToyType();
                break;
            case R.id.iv_book:
                selectBookType();
                break;
            case R.id.tv_xinjiuchengdu:
                showConditionPicker();
                break;
            case R.id.tv_send_toy:
                submit();
                break;
        }
    }

    /**
     * Highlights the book choice, greys out the toy choice, and records "thb" as the type to send.
     */
    private void selectBookType() {
        bookTypeIcon.setImageResource(R.drawable.toy_upload_selected);
        bookTypeText.setTextColor(getResources().getColor(R.color.base_toy));
        toyTypeIcon.setImageResource(R.drawable.toy_upload_normal);
        toyTypeText.setTextColor(getResources().getColor(R.color.gray));
        proType = "thb";
    }

    /**
     * Mirror of selectBookType: highlights the toy choice and records "twj".
     */
    private void selectToyType() {
        toyTypeIcon.setImageResource(R.drawable.toy_upload_selected);
        toyTypeText.setTextColor(getResources().getColor(R.color.base_toy));
        bookTypeIcon.setImageResource(R.drawable.toy_upload_normal);
        bookTypeText.setTextColor(getResources().getColor(R.color.gray));
        proType = "twj";
    }

    /**
     * An empty string from buildSendJson means a check failed and its toast is already shown, so
     * nothing is posted.
     */
    private void submit() {
        try {
            String json = buildSendJson();
            if (!json.equals("") && !json.isEmpty()) {
                if (editMode) {
                    postToy(ToyConstants.ApiUrls.updateTwjUrl, json);
                } else {
                    postToy(ToyConstants.ApiUrls.publishUrl, json);
                }
            }
        } catch (Exception e) {
            ToastUtil.showToast("\u7f51\u7edc\u5f00\u5c0f\u5dee\u4e86\u54e6~");
        }
    }

    /**
     * Runs after the put-on-sale control request; the screen always returns RESULT_OK and closes,
     * and a non-success flag only adds a toast, because the edit itself was saved already.
     */
    private void handleEditResult(String json) {
        ToyCommonBean commonBean = JsonUtils.fromJson(json, ToyCommonBean.class);
        if (!commonBean.flag.equals("success")) {
            ToastUtil.showToast("\u4fee\u6539\u6210\u529f,\u4e0a\u67b6\u5931\u8d25");
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A successful publish returns RESULT_OK and closes straight away; a successful edit first
     * sends the "On" control request and leaves closing to handleEditResult.
     */
    private void handleSendResult(String json) {
        ToyCommonBean commonBean = JsonUtils.fromJson(json, ToyCommonBean.class);
        if (commonBean.flag.equals("success")) {
            if (editMode) {
                postControl(ToyConstants.ApiUrls.userHandleUrl, toyId, "On");
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            ToastUtil.showToast("\u53d1\u5e03\u5931\u8d25,\u8bf7\u91cd\u8bd5");
        }
    }

    /**
     * Offers four fixed grades, 9 down to 6, each writing its own label into the condition text;
     * the sheet has cancel and touch-outside dismissal turned off.
     */
    private void showConditionPicker() {
        new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("9", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                conditionText.setText("9");
            }
        }).addSheetItem("8", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                conditionText.setText("8");
            }
        }).addSheetItem("7", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                conditionText.setText("7");
            }
        }).addSheetItem("6", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                conditionText.setText("6");
            }
        }).show();
    }

    /**
     * Starts the location picker from the session's stored coordinates; its result comes back
     * under request code 3000.
     */
    private void openLocationPicker() {
        Intent intent = new Intent(AppContext.getContext(), GetLocationActivity.class);
        intent.putExtra("lng_lng", ToySession.getToyLng());
        intent.putExtra("lat_lat", ToySession.getToyLat());
        startActivityForResult(intent, 3000);
    }

    /**
     * Checks the fields in a fixed order, namely id in edit mode, title, description, images,
     * address, sale price, original price, type, condition and phone, and returns "" with a toast
     * at the first empty one. For example, a form with a title but a blank description stops at
     * the description check and sends nothing. Coordinates are copied without a check, and the
     * poster's photo and name come from ToySession.
     */
    public String buildSendJson() {

        ToySendBean toySendBean = new ToySendBean();
        if (editMode) {
            if (AppContext.isNotEmpty(toyInfo._id)) {
                toySendBean.ID = toyInfo._id;
            } else {
                ToastUtil.showToast("\u6b64\u5b9d\u8d1d\u4fe1\u606f\u4e0d\u5b58\u5728");
                return "";
            }
        }
        if (AppContext.isNotEmpty(titleInput.getText().toString().trim())) {
            toySendBean.twjInfo.twjTitle = titleInput.getText().toString().trim();
        } else {
            ToastUtil.showToast("\u5b9d\u8d1d\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a\u54e6~");
            return "";
        }
        if (AppContext.isNotEmpty(descriptionInput.getText().toString().trim())) {
            toySendBean.twjInfo.twjDesc = descriptionInput.getText().toString().trim();
        } else {
            ToastUtil.showToast("\u5b9d\u8d1d\u63cf\u8ff0\u4e0d\u80fd\u4e3a\u7a7a\u54e6~");
            return "";
        }
        // Every entry in imagePaths counts here, including error-image entries added after failed
        // uploads.
        if (imagePaths.size() > 0) {
            toySendBean.twjInfo.twjImage = imagePaths;
        } else {
            ToastUtil.showToast("\u8bf7\u4e0a\u4f20\u56fe\u7247\u54e6~");
            return "";
        }
        if (AppContext.isNotEmpty(locationText.getText().toString().trim())) {
            toySendBean.location.address = locationText.getText().toString().trim();
        } else {
            ToastUtil.showToast("\u5b9d\u8d1d\u63cf\u8ff0\u4e0d\u80fd\u4e3a\u7a7a\u54e6~");
            return "";
        }
        if (AppContext.isNotEmpty(priceInput.getText().toString().trim())) {
            toySendBean.twjInfo.salePrice = priceInput.getText().toString().trim();
        } else {
            ToastUtil.showToast("\u8bf7\u586b\u5199\u5b9d\u8d1d\u5356\u4ef7");
            return "";
        }
        if (AppContext.isNotEmpty(originalPriceInput.getText().toString().trim())) {
            toySendBean.twjInfo.origPrice = originalPriceInput.getText().toString().trim();
        } else {
            ToastUtil.showToast("\u8bf7\u586b\u5199\u5b9d\u8d1d\u539f\u4ef7");
            return "";
        }
        // Stored as strings, so the 0.0 default goes out as "0.0".
        toySendBean.location.latitude = Double.toString(latitude);
        toySendBean.location.longitude = Double.toString(longitude);
        if (AppContext.isNotEmpty(proType)) {
            toySendBean.twjInfo.proType = proType;
        } else {
            ToastUtil.showToast("\u8bf7\u9009\u62e9\u5b9d\u8d1d\u7684\u5206\u7c7b");
            return "";
        }
        if (AppContext.isNotEmpty(conditionText.getText().toString().trim())) {
            toySendBean.twjInfo.newOldFlag = conditionText.getText().toString().trim();
        } else {
            ToastUtil.showToast("\u8bf7\u9009\u62e9\u5b9d\u8d1d\u7684\u65b0\u65e7\u7a0b\u5ea6");
            return "";
        }
        if (AppContext.isNotEmpty(phoneInput.getText().toString().trim())) {
            toySendBean.twjInfo.telephone = phoneInput.getText().toString().trim();
        } else {
            ToastUtil.showToast("\u5b66\u6821\u62db\u751f\u4fe1\u606f\u4e0d\u80fd\u4e3a\u7a7a\u54e6~");
            return "";
        }
        toySendBean.twjInfo.photo = ToySession.getToyMePhoto();
        toySendBean.twjInfo.name = ToySession.getToyMeName();
        return JsonUtils.toJson(toySendBean);
    }

    /**
     * Sends the JSON body with the session headers; the loading overlay is hidden on both
     * outcomes, after handleSendResult has run on success.
     */
    private void postToy(String url, String json) {
        AppContext.setViewVisible(loadingLayout, true);
        OkGo.post(url)
                .headers("userID", ToySession.getToyUserId())
                .headers("token", ToySession.getToyToken())
                .upJson(json).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleSendResult(s);
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("\u7f51\u7edc\u5f02\u5e38");
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });
    }

    /**
     * Unlike postToy this sends form parameters, the listing id and a control type, not a JSON
     * body, and shows no loading overlay; only this activity calls it, with "On".
     */
    public void postControl(String url, String twjId, String controlType) {
        OkGo.post(url)
                .headers("userID", ToySession.getToyUserId())
                .headers("token", ToySession.getToyToken())
                .params("ID", twjId).params("controlType", controlType).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleEditResult(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("\u7f51\u7edc\u5f02\u5e38");
                    }
                });
    }

}
