/*
 * Shows one listed item fetched by id, with the owner's photo, prices, text and a stack of images,
 * and offers button actions that depend on the toySelectType extra from the launching intent.
 * initData binds the views, sets button labels for that select type, wires clicks and then calls
 * loadDetail, whose reply fills toyDetail. Later handlers read toyDetail for the telephone number
 * and for the bean handed to the upload screen. Each action is a request carrying the session user
 * id and token headers. The Off, call, On and reward-claim replies all go through
 * handleControlResult, which branches on the shared controlType field, and a successful collect
 * chains into a daily-task check and possibly a reward claim.
 */
package com.syretec.huadou.activity.toy;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syretec.huadou.R;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.LingquBean;
import com.syretec.huadou.bean.ToyCommentDetailBean;
import com.syretec.huadou.bean.ToyCommonBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.BlurUtil;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.ToySession;
import com.syretec.huadou.view.CircularImage;
import com.lzy.okgo.OkGo;

import okhttp3.Call;
import okhttp3.Response;

public class ToyAndBookDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Item id from the toyID extra; it is the ID param on the detail, collect, cancel, list and
     * delist requests, and stays empty until initData reads it.
     */
    private String toyId = "";
    /**
     * Taken from the toySelectType extra; it decides the labels set in initData and what each
     * button does in onClick. The intent must supply it, because every use calls equals on it
     * directly.
     */
    private String selectType = "";
    /**
     * Action of the latest request. It must be set before the request is sent, because
     * handleControlResult reads it when the reply arrives, and sendControlRequest picks its URL
     * from it.
     */
    private String controlType = "";
    /**
     * Stays null until loadDetail's reply parses; the handlers that need it check for null first.
     */
    private ToyCommentDetailBean toyDetail;
    private FrameLayout loadingLayout;

    private CircularImage photoView;
    private TextView nameView;
    private TextView locationView;
    private TextView salePriceView;
    private TextView origPriceView;
    private TextView titleView;
    private TextView descView;
    private TextView headerTitleView;
    private LinearLayout containerLayout;
    private ImageView backButton;
    private TextView actionButton1;
    private TextView actionButton2;
    private ImageView collectionIcon;
    /**
     * Mirrors whether the item is a favourite. It is set from controlFlag on load, flipped by
     * toggleCollection's replies, and chooses the cancel or collect endpoint on the next tap.
     */
    private boolean collected = false;

    /**
     * Rebuilds the image list from toyDetail.info.twjImage; clearing first means a repeat call
     * replaces rather than appends. It is only called after a successful parse, so toyDetail is
     * non-null here. For three URLs it adds three containers holding six ImageViews, and each URL
     * is loaded twice.
     */
    private void loadDetailImages() {
        containerLayout.removeAllViews();
        for (int i = 0; i < toyDetail.info.twjImage.size(); i++) {
            RelativeLayout imageContainer = new RelativeLayout(AppContext.getContext());
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    1000);
            // Every container is 1000 pixels high with a 10 pixel top gap above it; the same
            // params object is reused for both child images, so they fill the container.
            containerParams.setMargins(0, 10, 0, 0);
            imageContainer.setLayoutParams(containerParams);

            // blurred copy fills the background behind the fitted image
            final ImageView centerImage = new ImageView(AppContext.getContext());
            // CENTER_CROP fills the whole container, so no empty bands show around the blurred
            // layer.
            centerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            centerImage.setLayoutParams(containerParams);
            imageContainer.addView(centerImage);

            // Added after centerImage, so the RelativeLayout draws it on top; FIT_CENTER keeps the
            // whole picture visible, letting the blur show in any leftover space.
            ImageView fitImage = new ImageView(AppContext.getContext());
            fitImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            fitImage.setLayoutParams(containerParams);
            imageContainer.addView(fitImage);

            // Loading through a SimpleTarget yields the raw Bitmap, so it can be blurred before
            // display instead of being bound straight to a view.
            Glide.with(AppContext.getContext())
                    .load(toyDetail.info.twjImage.get(i))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Blurring happens in the callback on the decoded bitmap, and only the
                            // blurred result is shown in centerImage.
                            Bitmap blurred = BlurUtil.blur(resource, 8);
                            centerImage.setImageBitmap(blurred);
                        }
                    });

            // A second, plain load of the same URL goes directly into the fitted view.
            Glide.with(AppContext.getContext())
                    .load(toyDetail.info.twjImage.get(i))
                    .into(fitImage);

            containerLayout.addView(imageContainer);
        }
    }

    /**
     * Fetches the item by toyId with a GET to productInfoUrl. The reply fills every header view
     * and the image list, and both the success and error paths hide the loading overlay that
     * initData shows.
     */
    protected void loadDetail() {
        OkGo.get(ToyConstants.ApiUrls.productInfoUrl)
                .headers("userID", ToySession.getToyUserId())
                .headers("token", ToySession.getToyToken())
                .params("ID", toyId)
                .tag(this)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleDetailResponse(s, call, response);
                    }

                    public void handleDetailResponse(String s, Call call, Response response) {
                        try {
                            LogUtils.d("getproductinfo------" + s);
                            // A parse failure, or a null anywhere in the field chain below, lands
                            // in the catch and shows the same toast as a flag other than success.
                            toyDetail = JsonUtils.fromJson(s, ToyCommentDetailBean.class);
                            if (toyDetail.flag.equals("success")) {
                                Glide.with(AppContext.getContext())
                                        .load(toyDetail.info.photo)
                                        .into(photoView);
                                headerTitleView.setText(toyDetail.info.twjTitle);
                                nameView.setText(toyDetail.info.name);
                                locationView.setText(toyDetail.info.address);
                                salePriceView.setText("¥" + toyDetail.info.salePrice);
                                origPriceView.setText("¥" + toyDetail.info.origPrice);
                                // setFlags replaces the paint's flag set with strike-through
                                // alone, drawing a line through the original price.
                                origPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                titleView.setText(toyDetail.info.twjTitle);
                                descView.setText(toyDetail.info.twjDesc);

                                // A controlFlag of "true" means the item is already a favourite
                                // and picks the pressed icon.
                                if (toyDetail.info.controlFlag.equals("true")) {
                                    collectionIcon.setImageResource(R.drawable.toy_detail_collection_pressed1);
                                } else {
                                    collectionIcon.setImageResource(R.drawable.toy_detail_collection_normal1);
                                }
                                loadDetailImages();

                                // The same test sets collected, so the next tap on the icon
                                // cancels instead of collecting.
                                if (toyDetail.info.controlFlag.equals("true")) {
                                    collected = true;
                                } else {
                                    collected = false;
                                }

                                // Only for fabu does the first label follow activeFlag: "Y" keeps
                                // the label set in initData, and any other value swaps in a second
                                // one.
                                if (selectType.equals("fabu")) {
                                    if (toyDetail.info.activeFlag.equals("Y")) {
                                        actionButton1.setText("下架");
                                    } else {
                                        actionButton1.setText("已下架");
                                    }
                                }
                            } else {
                                ToastUtil.showToast("数据异常");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        // Runs after both the success path and a caught failure, so the overlay
                        // goes away once any reply has arrived.
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                        // A network failure also hides the overlay, leaving the views as laid out.
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });

    }

    /**
     * Closes this screen and any open ToyCommentListActivity, then starts a fresh list with the
     * commentType extra. handleControlResult passes fabu after listing and xiajia after delisting.
     */
    private void openCommentList(String status) {
        finish();
        AppContext.finishActivity(ToyCommentListActivity.class);
        Intent intent = new Intent(AppContext.getContext(), ToyCommentListActivity.class);
        intent.putExtra("commentType", status);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each button's meaning depends on selectType, so the same view id leads to different
        // requests on different screens.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_collection:
                toggleCollection();
                break;

            case R.id.tv_button1:
                // On the toyAndbook and goutong screens the first button only shows a toast.
                if (selectType.equals("toyAndbook") || selectType.equals("goutong")) {
                    ToastUtil.showToast("该功能暂时未开放");
                } else if (selectType.equals("fabu")) {
                    // Needs toyDetail to be loaded; a tap after the detail request failed says so.
                    if (toyDetail == null || toyDetail.info == null) {
                        ToastUtil.showToast("数据异常");
                    } else if (toyDetail.info.activeFlag.equals("Y")) {
                        // Set before the POST so handleControlResult routes the reply to the Off
                        // branch.
                        controlType = "Off";
                        // Delisting goes to userHandleUrl with controlType Off, and the reply is
                        // handled by handleControlResult.
                        OkGo.post(ToyConstants.ApiUrls.userHandleUrl)
                                .headers("userID", ToySession.getToyUserId())
                                .headers("token", ToySession.getToyToken())
                                .params("ID", toyId)
                                .params("controlType", controlType)
                                .tag(this)
                                .execute(new com.lzy.okgo.callback.StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        handleResponse(s, call, response);
                                    }

                                    public void handleResponse(String s, Call call, Response response) {
                                        handleControlResult(s);
                                    }

                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        // A failure here shows no toast, unlike the other requests
                                        // in this class.
                                        super.onError(call, response, e);
                                    }
                                });

                    } else {
                        // Any activeFlag other than Y means the item is already delisted, so only
                        // a toast is shown.
                        ToastUtil.showToast("该宝贝已下架");
                    }

                } else if (selectType.equals("xiajia")) {
                    // On the xiajia screen the first button opens the editor instead.
                    openUploadActivity();
                }
                break;
            case R.id.tv_button2:
                if (selectType.equals("toyAndbook") || selectType.equals("goutong")) {
                    // A call is first posted to the customer endpoint; dialing waits until
                    // handleControlResult sees success.
                    controlType = "call";
                    sendControlRequest(toyId, controlType);
                } else if (selectType.equals("fabu")) {
                    openUploadActivity();
                } else if (selectType.equals("xiajia")) {
                    // "On" makes sendControlRequest choose userHandleUrl, and on success the list
                    // reopens with fabu.
                    controlType = "On";
                    sendControlRequest(toyId, controlType);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The guard covers a failed detail load or a tap before the reply arrives. The item bean goes
     * as a Serializable under toyBean with ToyUploadFlag true and the current selectType, and
     * request code 1 lets onActivityResult close this screen afterwards.
     */
    private void openUploadActivity() {
        if (toyDetail == null || toyDetail.info == null) {
            ToastUtil.showToast("数据异常");
            return;
        }
        Intent intent = new Intent(ToyAndBookDetailActivity.this, ToyAndBookuploadActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("toyBean", toyDetail.info);
        intent.putExtras(bundle);
        intent.putExtra("ToyUploadFlag", true);
        intent.putExtra("ToyUploadType", selectType);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request code 1 finishes this screen whatever resultCode is, so leaving
        // the editor by back with RESULT_CANCELED also closes it.
        if (requestCode == 1) {
            finish();
        }
    }

    /**
     * Left empty; all view binding happens in initData.
     */
    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_toy_and_book_detail);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        // The status bar color call sits in a method marked as needing Lollipop.
        AppContext.setStatusBarColor(this, Color.parseColor("#ea603e"));

        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        // Shown before the request starts and hidden by either loadDetail callback.
        AppContext.setViewVisible(loadingLayout, true);
        toyId = getIntent().getStringExtra("toyID");
        selectType = getIntent().getStringExtra("toySelectType");
        photoView = (CircularImage) findViewById(R.id.cir_toy_detail_photo);
        nameView = (TextView) findViewById(R.id.tv_toy_nameself);
        locationView = (TextView) findViewById(R.id.tv_toy_location);
        salePriceView = (TextView) findViewById(R.id.tv_toy_maijia);
        origPriceView = (TextView) findViewById(R.id.tv_toy_yuanjia);
        titleView = (TextView) findViewById(R.id.tv_toy_title);
        descView = (TextView) findViewById(R.id.tv_toy_des);
        headerTitleView = (TextView) findViewById(R.id.tv_title);
        containerLayout = (LinearLayout) findViewById(R.id.ll_containers);
        backButton = (ImageView) findViewById(R.id.iv_back);
        collectionIcon = (ImageView) findViewById(R.id.iv_collection);
        actionButton1 = (TextView) findViewById(R.id.tv_button1);
        actionButton2 = (TextView) findViewById(R.id.tv_button2);

        // toyAndbook and goutong keep the layout's defaults. fabu and xiajia hide the favourite
        // icon, so toggleCollection can only be reached from the other screens.
        if (selectType.equals("toyAndbook")) {
        } else if (selectType.equals("fabu")) {
            collectionIcon.setVisibility(View.GONE);
            actionButton1.setText("下架");
            actionButton1.setTextColor(getResources().getColor(R.color.base_toy));
            actionButton2.setText("编辑");
        } else if (selectType.equals("xiajia")) {
            collectionIcon.setVisibility(View.GONE);
            actionButton1.setText("编辑");
            actionButton1.setTextColor(getResources().getColor(R.color.base_toy));
            actionButton2.setText("上架");
        } else if (selectType.equals("goutong")) {

        }

        backButton.setOnClickListener(this);
        collectionIcon.setOnClickListener(this);
        actionButton1.setOnClickListener(this);
        actionButton2.setOnClickListener(this);
        // Called last, because the reply writes into the views bound above.
        loadDetail();
    }

    /**
     * Toggles the favourite. Removing it uses the cancel endpoint and handles the reply here.
     * Adding it uses the customer endpoint with "collect", and its own handler sets the icon and
     * state, then checks the daily collect task.
     */
    private void toggleCollection() {
        if (collected) {
            OkGo.post(ToyConstants.ApiUrls.cancelCollectUrl)
                    .headers("userID", ToySession.getToyUserId())
                    .headers("token", ToySession.getToyToken())
                    .params("ID", toyId)
                    .tag(this)
                    .execute(new com.lzy.okgo.callback.StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleCancelResponse(s, call, response);
                        }

                        public void handleCancelResponse(String s, Call call, Response response) {
                            try {
                                // A parse failure or a flag other than success gives the same
                                // failure toast and leaves collected as it was.
                                ToyCommonBean cancelResult = JsonUtils.fromJson(s, ToyCommonBean.class);
                                if (cancelResult.flag.equals("success")) {
                                    ToastUtil.showToast("收藏取消了!");
                                    collectionIcon.setImageResource(R.drawable.toy_detail_collection_normal1);
                                    collected = false;
                                } else {
                                    ToastUtil.showToast("取消收藏失败");
                                }
                            } catch (Exception e) {
                                ToastUtil.showToast("取消收藏失败");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtil.showToast("网络异常");
                        }
                    });
        } else {
            // Set even though this request has its own handler, and it stays set afterwards;
            // handleControlResult reads it when the later reward-claim reply arrives.
            controlType = "collect";
            OkGo.post(ToyConstants.ApiUrls.customerHandleUrl)
                    .headers("userID", ToySession.getToyUserId())
                    .headers("token", ToySession.getToyToken())
                    .params("ID", toyId)
                    .params("controlType", controlType)
                    .tag(this)
                    .execute(new com.lzy.okgo.callback.StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleCollectResponse(s, call, response);
                        }

                        public void handleCollectResponse(String s, Call call, Response response) {
                            try {
                                ToyCommonBean collectResult = JsonUtils.fromJson(s, ToyCommonBean.class);
                                if (collectResult.flag.equals("success")) {
                                    ToastUtil.showToast("收藏成功了!");
                                    collectionIcon.setImageResource(R.drawable.toy_detail_collection_pressed1);
                                    collected = true;
                                    // After a successful collect, the daily task is checked with a
                                    // fixed task id.
                                    checkDailyTask("59706b9dcfb5dc0a08ddf36e");
                                } else {
                                    ToastUtil.showToast("收藏失败");
                                }
                            } catch (Exception e) {
                                ToastUtil.showToast("收藏失败");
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
     * Posts projectType twj with the given task id to oneTaskStatusUrl. If finished is anything
     * but Y it claims the reward for that id; when finished is Y, nothing further is done. Parse
     * errors are swallowed without a toast.
     */
    private void checkDailyTask(String taskId) {
        OkGo.post(ToyConstants.ApiUrls.oneTaskStatusUrl)
                .headers("userID", ToySession.getToyUserId())
                .headers("token", ToySession.getToyToken())
                .params("projectType", "twj")
                .params("_id", taskId)
                .tag(this)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleTaskResponse(s, call, response);
                    }

                    public void handleTaskResponse(String s, Call call, Response response) {
                        try {
                            LingquBean taskStatus = JsonUtils.fromJson(s, LingquBean.class);
                            if (taskStatus.info.finished.equals("Y")) {
                                if (taskStatus.info.intFinished.equals("Y")) {
                                    // do nothing
                                }
                            } else {
                                // The claim reuses the same id together with a task name.
                                claimTaskReward("59706b9dcfb5dc0a08ddf36e", "每日收藏");
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                    }
                });
    }

    /**
     * Posts controlType gain with the task id and name to doTaskUrl. Its reply goes to
     * handleControlResult, which branches on the controlType field, not on this param: after a
     * collect the field still reads collect, so a successful claim runs the collect branch.
     */
    private void claimTaskReward(String taskId, String taskType) {
        OkGo.post(ToyConstants.ApiUrls.doTaskUrl)
                .headers("userID", ToySession.getToyUserId())
                .headers("token", ToySession.getToyToken())
                .params("projectType", "twj")
                .params("controlType", "gain")
                .params("_id", taskId)
                .params("name", taskType)
                .tag(this)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleClaimResponse(s, call, response);
                    }

                    public void handleClaimResponse(String s, Call call, Response response) {
                        handleControlResult(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                    }
                });
    }

    /**
     * The parameter shadows the field. The URL is chosen from this.controlType while the param
     * sent comes from the argument, so callers set the field to the same value first. For example,
     * On goes to userHandleUrl with controlType=On, and call goes to customerHandleUrl.
     */
    public void sendControlRequest(String toyId, String controlType){
        String controlUrl = ToyConstants.ApiUrls.customerHandleUrl;

        // listing again goes to the seller endpoint, everything else to the customer one
        if (this.controlType.equals("On")) {
            controlUrl = ToyConstants.ApiUrls.userHandleUrl;
        }
        OkGo.post(controlUrl)
                .headers("userID", ToySession.getToyUserId())
                .headers("token", ToySession.getToyToken())
                .params("ID", toyId)
                .params("controlType", controlType)
                .tag(this)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleControlResponse(s, call, response);
                    }

                    public void handleControlResponse(String s, Call call, Response response) {
                        LogUtils.d("customerHandle  controlType ----" + s);
                        handleControlResult(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                    }
                });
    }

    /**
     * Branches on the controlType field as last set by onClick or toggleCollection, not on which
     * request produced the reply. Any flag other than success shows the data toast.
     */
    private void handleControlResult(String s) {
        ToyCommonBean controlResult = JsonUtils.fromJson(s, ToyCommonBean.class);
        if (controlResult.flag.equals("success")) {
            if (controlType.equals("collect")) {
                ToastUtil.showToast("您收藏的样子真美!");
                collectionIcon.setImageResource(R.drawable.toy_detail_collection_pressed1);
                collected = true;
                checkDailyTask("59706b9dcfb5dc0a08ddf36e");
            } else if (controlType.equals("call")) {
                // The call action only dials after the permission check.
                checkCallPermission();
            } else if (controlType.equals("On")) {
                ToastUtil.showToast("已上架");
                // Reopening the list with the matching status shows the item under its new state:
                // fabu after listing, xiajia after delisting.
                openCommentList("fabu");
            } else if (controlType.equals("Off")) {
                ToastUtil.showToast("已下架");
                openCommentList("xiajia");
            }
        } else {
            ToastUtil.showToast("数据异常");
        }
    }

    /**
     * From Android M, CALL_PHONE is a runtime permission, so it is requested with code 10, which
     * onRequestPermissionsResult matches. On older versions it is granted at install, and dialing
     * goes ahead directly.
     */
    private void checkCallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(AppContext.getContext(),
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE}, 10);
            } else {
                dialSeller();
            }

        } else {
            dialSeller();
        }
    }

    /**
     * ACTION_CALL starts the call at once with a tel: URI built from the item's telephone, and it
     * needs CALL_PHONE. The guard covers toyDetail never having loaded.
     */
    private void dialSeller() {
        if (toyDetail == null || toyDetail.info == null) {
            ToastUtil.showToast("数据异常");
            return;
        }
        Intent i = new Intent();
        i.setAction(Intent.ACTION_CALL);
        i.setData(Uri.parse("tel:" + toyDetail.info.telephone));
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                // Only code 10 dials, and only when the first result is granted; a denial does
                // nothing. Other codes go to the superclass.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialSeller();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
