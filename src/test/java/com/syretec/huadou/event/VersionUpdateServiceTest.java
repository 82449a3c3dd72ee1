/*
 * Drives the update dialog that VersionUpdateService shows, from 更新 through a complete download to
 * the install intent. setUp mounts external storage, registers an installer activity for
 * content-scheme APK views, and takes the release from the server's CoinsApi state. When the
 * installed app and the archive carry the same signature, the downloaded file is offered through
 * the file provider. When no archive info is registered, the download is deleted and nothing
 * starts. One test calls onStartCommand with a null intent, as Android does when it restarts a
 * service after its process died.
 */
package com.syretec.huadou.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import standin.CoinsApi;
import standin.StandInServer;

/** The update offered by the home page's version check: dialog, download with progress, install. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateServiceTest {
    /**
     * The APK MIME type, used in the installer's filter and in the install-intent assertion.
     */
    private static final String APK = "application/vnd.android.package-archive";
    private Activity home;
    private ShadowPackageManager packages;
    private CoinsApi.Release release;
    private File apk;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        // MainActivity.onDestroy forgets the dialog's instance this way.
        VersionUpdateService.resetInstance();
        // A device's layout: the public Download folder on external storage, mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points the public directories at the external storage root, so the Download folder
        // resolves under it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The path the download is expected to write to.
        apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "myApp.apk");
        home = Robolectric.buildActivity(Activity.class).setup().get();
        // Grants the write permission the download to external storage needs.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        packages = shadowOf(home.getPackageManager());
        // Registers an activity that resolves ACTION_VIEW for content URIs of the APK type, so the
        // install intent has a handler.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        packages.addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("content");
        filter.addDataType(APK);
        packages.addIntentFilterForActivity(installer, filter);
        release = CoinsApi.release(StandInServer.state());
        // This message is what the dialog's info text shows.
        release.message = "修复已知问题";
    }

    /** As the home page does with its version check's fields; then 更新 and the whole download. */
    private void update() {
        VersionUpdateService.getInstance(home, release.url(), release.message, release.versionName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the version name as 版本 plus the name plus a full-width colon.
        assertEquals("版本1.1.0：", ((TextView) dialog.findViewById(R.id.gxnr)).getText().toString());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.tv_update_info)).getText().toString());
        // Tapping 更新 hides the check panel and shows the download panel.
        dialog.findViewById(R.id.tv_update).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_version_check).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_version_down).getVisibility());
        View bar = dialog.findViewById(R.id.flikerBar_version_down);
        // The bar keeps its state in private fields, so they are read by reflection; isFinish
        // turns true when the download ends, with progress at 100.
        TestSupport.waitFor(() -> ReflectionHelpers.<Boolean>getField(bar, "isFinish"));
        assertEquals(100, (int) ReflectionHelpers.<Integer>getField(bar, "progress"));
    }

    @Test
    public void downloadedPackageSignedLikeTheAppIsOfferedForInstall() throws Exception {
        Signature ours = new Signature("308201a1");
        // The installed app and the archive get the same signature, so the check matches.
        packages.getInternalMutablePackageInfo(home.getPackageName()).signatures = new Signature[]{ours};
        PackageInfo archive = new PackageInfo();
        archive.packageName = home.getPackageName();
        archive.signatures = new Signature[]{ours};
        // The archive info is tied to the path the download writes.
        packages.setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        update();
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        // The file is exposed through the fileProvider authority under download, not as a file
        // path.
        assertEquals("content://com.syretec.huadou.fileProvider/download/myApp.apk", install.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
        // The file on disk holds exactly the bytes the server served.
        assertArrayEquals(release.apk, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aRestartAfterProcessDeathBringsNoIntentAndDoesNotCrash() {
        // Passes if no exception is thrown.
        Robolectric.buildService(VersionUpdateService.class).create().get().onStartCommand(null, 0, 1);
    }

    @Test
    public void aPackageNotSignedLikeTheAppIsDeletedAndNotOffered() {
        // No archive info is registered for the path here, so the signatures cannot match the
        // app's.
        update();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(apk.exists());
    }
}
