/*
 * Offers an app upgrade. A non-cancelable dialog shows the version and notes, a worker thread
 * streams the APK into the public Downloads folder, and a main-thread Handler advances the
 * progress bar and installs the file once the stream ends. The download URL, notes and version
 * live in static fields shared by getInstance, onStartCommand and the download thread, so later
 * writes reach the next download. installApk launches the system installer only when the file's
 * package name and signing certificates match the installed app; otherwise it deletes the file.
 */
package com.syretec.huadou.event;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.view.FlikerProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 版本更新
 */

public class VersionUpdateService extends Service {

    /**
     * These codes are placed in Message.obj, not in what; the Handler unboxes obj and switches on
     * them.
     */
    private static final int MSG_FINISHED = 0;
    private static final int MSG_PROGRESS = 1;
    /**
     * Static so that values set by getInstance or onStartCommand reach both the dialog and the
     * download thread.
     */
    private static  String downloadUrl;
    private static  String updateInfo;
    private static  String versionName;
    /**
     * The one instance created by getInstance; only resetInstance clears it.
     */
    private static VersionUpdateService instance;

    /**
     * Set only by the private constructor; the dialog, the package manager lookups and the
     * installer launch all go through it.
     */
    private Context context;
    /**
     * Written by the download thread and read by the Handler on its own thread.
     */
    private int progress;
    private ProgressListener progressListener;
    private DownloadListener downloadListener;
    private FlikerProgressBar progressBar;

    /**
     * Requested together when write access is missing. The download does not start on that tap, so
     * the user taps update again after granting.
     */
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * No-argument constructor the system uses when it starts this as a Service; it sets no
     * context.
     */
    public VersionUpdateService() {
    }

    /**
     * Builds and shows the dialog at once, so the static fields must already be set, as
     * getInstance does before calling this.
     */
    private VersionUpdateService(Context context) {
        this.context = context;
        showUpdateDialog();
    }

    /**
     * 初始化升级版本信息
     */
    public synchronized static VersionUpdateService getInstance(Context context, String downloadUrl, String info, String version) {
        // The static fields are written on every call, even when an instance already exists. The
        // existing dialog keeps the text it was built with, but a download started later uses the
        // new URL.
        VersionUpdateService.downloadUrl=downloadUrl;
        VersionUpdateService.updateInfo=info;
        VersionUpdateService.versionName=version;

        if (instance == null) {
            instance = new VersionUpdateService(context);
        }
        return instance;
    }

    /**
     * Clears the singleton so the next getInstance builds a new dialog with the Context passed
     * then.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * 设置监听更新UI进度的监听器
     */
    public void setProgressListener(ProgressListener progressListener) {
        // Replaces any earlier listener; only one is held.
        this.progressListener = progressListener;
    }

    /**
     * 更新进度条UI
     */
    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    /**
     * 更新监听器
     */
    public interface DownloadListener {
        /**
         * 更新开始
         */
        void onStart();

        /**
         * 更新过程
         */
        void onProgress(float currentLength, long downloadSpeed);

        /**
         * 下载成功
         */
        void onFinish(File file);

        /**
         * 下载失败
         */
        void onError();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The dialog is built before the URL extra is read. The order works because the URL is
        // read only when a download thread runs, after a tap.
        showUpdateDialog();
        // The URL changes only when the extra is present (a restart after process death brings no
        // intent). Otherwise the earlier value stays.
        if (intent != null && intent.getStringExtra("downloadUrl") != null) {
            // 下载地址
            downloadUrl = intent.getStringExtra("downloadUrl");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    // 显示更新对话框
    private void showUpdateDialog() {
        buildDialog();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can be started but not bound.
        return null;
    }

    /**
     * Each call starts a new DownloadThread that reads the static URL at the moment it runs.
     */
    public void startDownload() {
        new DownloadThread().start();
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that creates the
     * service object, and the progress bar calls below run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message sent in this class carries an Integer code in obj, which this cast
            // unboxes.
            switch ((int) msg.obj) {
                case MSG_PROGRESS:
                    // Example: 51200 of 102400 bytes gives progress 50, and the bar is set to 51.
                    progressBar.setProgress(progress + 1); // 设置实时进度
                    break;
                case MSG_FINISHED:
                    progressBar.finishLoad();
                    // The finish message is queued after every progress message, so the bar
                    // finishes before installation begins.
                    installApk(); // 下载完成时安装新版本
                    break;
                default:
                    break;
            }
        }
    };

    private void installApk() {
        // The same path the download thread writes to; nothing else tells this method where the
        // file is.
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "myApp.apk");
        if (apkFile.exists()) {
            // A mismatched archive is deleted and nothing is launched.
            if (!isSignedLikeInstalledApp(apkFile)) {
                apkFile.delete();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //判断版本大于等于7.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // A content URI needs an explicit read grant so the installer can open the file.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a FileProvider declared in the manifest; otherwise
                // getUriForFile throws.
                Uri data = FileProvider.getUriForFile(context, "com.syretec.huadou.fileProvider", apkFile);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
            } else {
                // Before Android 7.0 a plain file URI is used; NEW_TASK lets the launch work from
                // a Context that is not an Activity.
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Launching only when some activity resolves the intent avoids
            // ActivityNotFoundException on devices without an installer.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
            if(resInfoList.size() > 0){
                context.startActivity(intent);
            }
        }
    }

    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            // Reads the archive's package name and certificates without installing it; the call
            // returns null for a file it cannot parse.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // The certificates are compared as sets, so order and duplicates don't matter: {A, B}
            // matches {B, A}, but {A} does not match {A, B}. Signature equality compares the
            // encoded bytes.
            return new HashSet<>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (Exception e) {
            // Any exception, such as the package lookup throwing, counts as a mismatch.
            return false;
        }
    }

    /**
     * 显示更新版本
     */
    private void buildDialog() {

        // Any exception while building or showing the dialog is swallowed, so the dialog simply
        // does not appear.
        try {

        View dialogView = View.inflate(context, R.layout.dialog_update, null);
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.transparentDialog).create();
        // Back presses and outside taps can't close it; only the three controls below call
        // dismiss.
        dialog.setCancelable(false);
        // Adds 30 dp of padding on the left and right and none on the top or bottom.
        dialog.setView(dialogView, AppContext.dpToPx(30), 0, AppContext.dpToPx(30), 0);


        final TextView tv_gxnr = (TextView) dialogView.findViewById(R.id.gxnr);
        final TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        final TextView tv_update = (TextView) dialogView.findViewById(R.id.tv_update);
        final TextView tv_update_info = (TextView) dialogView.findViewById(R.id.tv_update_info);
        ImageView iv_cancel = (ImageView) dialogView.findViewById(R.id.iv_cancel);

        // Null or empty notes leave the layout's own text in place.
        if (!TextUtils.isEmpty(updateInfo)) {
            tv_update_info.setText(updateInfo);
        }
        tv_gxnr.setText("版本" + versionName + "：");

        // Kept in a field because the Handler updates it from outside this method.
        progressBar = (FlikerProgressBar) dialogView.findViewById(R.id.flikerBar_version_down);
        final LinearLayout ll_version_check = (LinearLayout) dialogView.findViewById(R.id.ll_version_check);
        final LinearLayout ll_version_down = (LinearLayout) dialogView.findViewById(R.id.ll_version_down);
        final TextView tv_version_back = (TextView) dialogView.findViewById(R.id.tv_version_back);

        // Dismissing from any control leaves a running download thread going; it still moves the
        // bar and installs when done.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_version_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        tv_update.setOnClickListener(new View.OnClickListener() {

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // Checks write access, which the download needs to create the file in public
                // storage.
                if (ActivityCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //权限不足时申请存储权限
                    ActivityCompat.requestPermissions(AppContext.getTopActivity(), storagePermissions, 1);
                } else {
                    // With a URL set, the check view is swapped for the progress view; without
                    // one, the thread started below ends without downloading.
                    if (downloadUrl != null) {
                        ll_version_check.setVisibility(View.GONE);
                        ll_version_down.setVisibility(View.VISIBLE);
                    }
                    // 开启下载请求
                    startDownload();
                }
            }
        });
        dialog.show();
        } catch (Exception e){

        }

    }


    /**
     * Streams the file in 1024-byte reads and posts one progress message for each read.
     */
    public class DownloadThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                String sdCardStatus = Environment.getExternalStorageState(); // 获取SDCard存储情况
                // Does nothing unless external storage is mounted and a URL is set; no message is
                // sent then, so the bar stays where it is.
                if (sdCardStatus.equals(Environment.MEDIA_MOUNTED)&&downloadUrl != null) {
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Read timeout of 5 × 1000 = 5000 ms.
                    conn.setReadTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Charset", "GBK,utf-8;q = 0.7,*;q=0.3");

                    // HttpURLConnection returns -1 here when the length is not known.
                    int length = conn.getContentLength(); // 获取文件大小
                    LogUtils.d("length----"+length);
                    InputStream is = conn.getInputStream();

                    File myApkFile = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), "myApp.apk");
                    if (myApkFile.exists()) {
                        // Removes a previous file so bytes from an earlier download are never left
                        // in it.
                        myApkFile.delete(); // 如果存在，就把旧的删除
                    }
                    FileOutputStream fos = new FileOutputStream(myApkFile); // 创建出本地空文件

                    int count = 0;
                    byte buf[] = new byte[1024];
                    do {
                        // 循环读取数据
                        int numRead = is.read(buf);
                        count += numRead;
                        // Example: after 100 full reads count is 102400; with a length of 204800
                        // progress becomes 50.
                        progress = (int) (((float) count / length) * 100); // 计算当前进度，并传给handler更新UI
                        Message msg = new Message();
                        msg.obj = MSG_PROGRESS;
                        handler.sendMessage(msg); // 每读取一次更新一次进度
                        // At end of stream the finish message is sent before the break, because
                        // the last chunk was already written on the previous pass.
                        if (numRead <= 0) {
                            Message finishMsg = new Message();
                            finishMsg.obj = MSG_FINISHED;
                            handler.sendMessage(finishMsg); // 所有数据读取完成，表示下载完成了
                            break;
                        }
                        fos.write(buf, 0, numRead);
                    } while (true);
                    fos.close();
                    is.close();
                }
            } catch (Exception e) {
                // Failures are only logged; no finish message is sent, so the dialog stays on the
                // progress view.
                LogUtils.d("e----"+e.getMessage());
            }


        }
    }


}
