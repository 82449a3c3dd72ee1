/*
 * Shows the user's invite code and lets them share an image of the screen. The code is read from
 * UserSession when one is stored. Otherwise it comes from a GET request, and the result is stored
 * back in UserSession. A loading overlay shown in initData is hidden on every outcome of that
 * lookup. Two paths lead to shareImage: the share button, which captures the window itself through
 * takeScreenshot after a storage permission check, and the ScreenshotWatcher, which hands over
 * each image path it reports. Both paths end in the same share panel.
 */
package com.syretec.huadou.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.ScreenshotWatcher;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.RegistBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class InviteActivity extends BaseActivity {

    /**
     * Filled either from the cached code or from the network reply in loadInviteCode.
     */
    private TextView inviteCodeView;
    /**
     * Visible from initData until loadInviteCode resolves, whichever branch it takes.
     */
    private FrameLayout loadingView;
    private ScreenshotWatcher screenshotWatcher;

    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_invite);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#1E263C"));
        loadingView = findViewById(R.id.fl_loading);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeScreenshot();
            }
        });
        // The overlay goes up before loadInviteCode runs, so the cached branch must hide it too,
        // and it does.
        AppContext.setViewVisible(loadingView, true);
        inviteCodeView = findViewById(R.id.tv_invite_code);
        loadInviteCode();
        // Each new screenshot the watcher reports is shared by its file path. The watcher is
        // stopped in onDestroy.
        screenshotWatcher = ScreenshotWatcher.getInstance(AppContext.getContext());
        screenshotWatcher.addListener(new ScreenshotWatcher.ScreenshotListener() {
            @Override
            public void onReceive(String imagePath) {
                shareImage(imagePath);
            }
        });
        screenshotWatcher.start();
    }

    /**
     * Path of the screenshot this screen last wrote. The file name is fixed, so each capture
     * overwrites the same screenshot.png at the external storage root. It is set on the worker
     * thread and read in the Runnable posted back to the UI thread.
     */
    private String screenshotPath;

    /**
     * Asks for storage write permission, then captures the whole window on the main thread and
     * writes it off the main thread as a PNG to the root of external storage, and opens the share
     * sheet on the UI thread. The capture only starts in onFinish; a denied permission produces
     * nothing.
     */
    private void takeScreenshot() {
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        // A single item, write external storage, with the label and icon the permission library
        // shows in its prompt.
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "内存", R.drawable.permission_ic_location));
        // The library reports through this callback; only onFinish acts, and onClose, onDeny and
        // onGuarantee are empty.
        HiPermission.create(this).permissions(permissionItems).checkMutiPermission(new PermissionCallback() {

            @Override
            public void onClose() {
            }

            @Override
            public void onFinish() {
                ToastUtil.showToast("正在截屏中。。。");
                // The decor view is the window's root, so the capture covers the whole window
                // content rather than one child view.
                View view = getWindow().getDecorView();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                // This copies the drawing cache, so the saved image does not change if the view
                // redraws while the file is written. The cache is null when it cannot be built.
                final Bitmap bitmap = view.getDrawingCache() == null ? null : Bitmap.createBitmap(view.getDrawingCache());
                // Compressing and writing the file run on a plain thread so the UI thread does not
                // wait; a null bitmap makes the thread end with no file and no share panel.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (null != bitmap) {
                            try {
                                String path = Environment.getExternalStorageDirectory()
                                        .getPath();
                                screenshotPath = path + File.separator + "screenshot.png";
                                File file = new File(screenshotPath);
                                FileOutputStream os = new FileOutputStream(file);
                                // Quality 100 is passed, but PNG is lossless, so the quality
                                // argument does not change the output.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                                os.flush();
                                os.close();
                                // shareImage builds a ShareAction bound to this activity and opens
                                // UI, so it is posted back to the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareImage(screenshotPath);
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }
                }.start();
            }

            @Override
            public void onDeny(String permission, int position) {

            }

            @Override
            public void onGuarantee(String permission, int position) {

            }
        });


    }

    /**
     * Prefers the code already held in UserSession, and calls the invite-code endpoint only when
     * that is null or empty. The request sends the user ID and token as headers. The reply is read
     * twice: as RegistBean for its flag, then as raw JSON for the top-level inviteCode field. A
     * flag other than success, a parse error and a missing field all give the same toast.
     */
    private void loadInviteCode() {
        if (UserSession.getInviteCode() != null && !TextUtils.isEmpty(UserSession.getInviteCode())) {
            inviteCodeView.setText(UserSession.getInviteCode());
            AppContext.setViewVisible(loadingView, false);
        } else {
            OkGo.<String>get(ApiConfig.COIN_BASE_URL + "/2/xddCoin/getMyInviteCode")
                    .headers("userID", UserSession.getUserId())
                    .headers("token", UserSession.getToken())
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {

                            try {
                                RegistBean registBean = JsonUtils.fromJson(s, RegistBean.class);
                                if (registBean.flag.equals("success")) {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // The code is saved first and then read back from UserSession
                                    // for display, so the view shows what the session holds.
                                    UserSession.saveInviteCode(jsonObject.getString("inviteCode"));
                                    inviteCodeView.setText(UserSession.getInviteCode());
                                } else {
                                    ToastUtil.showToast("数据异常");
                                }
                            } catch (Exception e) {
                                ToastUtil.showToast("数据异常");
                            }

                            // Runs after both branches and after a caught exception, so the
                            // overlay is hidden whatever the reply contained.
                            AppContext.setViewVisible(loadingView, false);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // On a network failure a toast is shown and the overlay is hidden; the
                            // request is not retried.
                            ToastUtil.showToast("网络异常");
                            AppContext.setViewVisible(loadingView, false);
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the watcher so it no longer delivers paths to this finished activity.
        screenshotWatcher.stop();
    }

    /**
     * Opens the share panel limited to the three targets listed, with the file at imagePath as the
     * image. Only a completed share does anything: onResult records a "share" event through
     * MobclickAgent. Start, error and cancel are ignored.
     */
    private void shareImage(String imagePath) {
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                .withMedia(new UMImage(AppContext.getContext(), new File(imagePath)))
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        MobclickAgent.onEvent(InviteActivity.this, "share", "分享邀请好友");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).open();

    }

}
