/*
 * Drives the toy section's 我的 tab and the ToyCommentListActivity lists it opens, checking each
 * list's rows, its empty text and where a tapped row leads, plus an avatar set from the album or
 * the camera. setUp resets the app, signs one user in and grants location and storage permissions;
 * each test then seeds products and call or collect records before any screen starts. The open,
 * myTab and row helpers block until loading views, fragments or view holders are ready, so
 * assertions run after the asynchronous loads have settled.
 */
package com.syretec.huadou.activity.toy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.nearkinder.GridPhonePhotoActivity;
import com.syretec.huadou.fragment.toy.ToyMeFragment;
import com.syretec.huadou.util.ToySession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.ToyApi;

/** Job 4: the 我的 tab and its four lists (发布 / 下架 / 沟通 / 收藏), each with its empty text. */
@RunWith(RobolectricTestRunner.class)
public class ToyCommentListActivityTest {
    /**
     * Id returned by signing in, used as the owner of seeded products and as the key for the call
     * and collect sets in the store.
     */
    private String me;

    @Before
    public void setUp() {
        // Runs first so the sign-in below happens on a freshly reset app and no products or
        // session data carry over from another test.
        TestSupport.freshApp();
        me = Toy.signIn("13800000401");
        // Location and external-storage reads are granted up front; the camera test grants CAMERA
        // on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Starts a list with the given commentType extra and returns only once fl_loading is GONE,
     * that is after the first load has finished.
     */
    private static ToyCommentListActivity open(String type) {
        ToyCommentListActivity a = Toy.start(ToyCommentListActivity.class, new Intent().putExtra("commentType", type));
        TestSupport.waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        return a;
    }

    /** The section's 我的 tab, once the section (opened as the task list opens it) has its three tabs. */
    private static View myTab(FamilyToyActivity home) {
        // Waits for exactly three fragments so the lookup below does not run before ToyMeFragment
        // has been added and return null.
        TestSupport.waitFor(() -> home.getSupportFragmentManager().getFragments() != null
                && home.getSupportFragmentManager().getFragments().size() == 3);
        // Returns the view of the first ToyMeFragment among the fragments; null only if none of
        // them is of that type.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof ToyMeFragment) return f.getView();
        return null;
    }

    /**
     * Returns the item view at an adapter position, waiting until the RecyclerView has laid out a
     * holder for it.
     */
    private static View row(ToyCommentListActivity a, int position) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void myMenuOpensEachListWithItsItems() {
        // Seeds one product per list: an active product of mine, one of mine with activeFlag N,
        // and two from another seller, one recorded as called and one as collected.
        ToyApi.Product listed = Toy.add(me, "twj", "我的车", 30, 120);
        Toy.add(me, "twj", "旧的", 30, 120).activeFlag = "N";
        ToyApi.Product called = Toy.add("seller", "thb", "问过的", 30, 120);
        ToyApi.Product kept = Toy.add("seller", "twj", "收藏的", 30, 120);
        Toy.store().calls(me).add(called.id);
        Toy.store().collects(me).add(kept.id);

        FamilyToyActivity home = Toy.start(FamilyToyActivity.class, new Intent().putExtra("isToyOK", true));
        View menu = myTab(home);
        // The four arrays are parallel: index i pairs a menu row with the commentType it must
        // send, the title the list shows and the one seeded item it must contain.
        int[] rows = {R.id.toy_me_fabu, R.id.toy_me_xiajia, R.id.toy_me_goutong, R.id.toy_me_shoucang};
        String[] types = {"fabu", "xiajia", "goutong", "collect"};
        String[] titles = {"我发布的", "我下架的", "我沟通的", "我收藏的"};
        String[] items = {"我的车", "旧的", "问过的", "收藏的"};
        for (int i = 0; i < 4; i++) {
            menu.findViewById(rows[i]).performClick();
            // The type comes from the intent the menu row fired, so the test checks what the menu
            // actually sends.
            ToyCommentListActivity list = open(shadowOf(home).getNextStartedActivity().getStringExtra("commentType"));
            assertEquals(types[i], list.getIntent().getStringExtra("commentType"));
            assertEquals(titles[i], Toy.text(list.getWindow().getDecorView(), R.id.tv_comment_title));
            // Exactly one row per list proves the other three seeded products are filtered out.
            assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
            View row = row(list, 0);
            // The first three lists show the name in tv_comment_title and the collect list in
            // tv_toy_name, so i < 3 picks the view id.
            assertEquals(items[i], Toy.text(row, i < 3 ? R.id.tv_comment_title : R.id.tv_toy_name));
            if (i == 2) assertEquals(View.GONE, row.findViewById(R.id.ll_edit_comment).getVisibility());
        }

        ToyCommentListActivity mine = open("fabu");
        // A published row shows the price with a ¥ prefix, 30 giving ¥30, and the product's
        // publishTime as its time.
        assertEquals("¥30", Toy.text(row(mine, 0), R.id.tv_comment_maijia));
        assertEquals(listed.publishTime, Toy.text(row(mine, 0), R.id.tv_comment_time));
        // A fabu row is tapped as a whole and opens the detail with toySelectType fabu; a collect
        // row is tapped on ll_all and opens it with toyAndbook.
        row(mine, 0).performClick();
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(listed.id, detail.getStringExtra("toyID"));
        assertEquals("fabu", detail.getStringExtra("toySelectType"));
        ToyCommentListActivity collected = open("collect");
        // The collect row reads 收藏:1 because exactly one user has collected this product.
        assertEquals("收藏:1", Toy.text(row(collected, 0), R.id.tv_toy_coll));
        row(collected, 0).findViewById(R.id.ll_all).performClick();
        detail = shadowOf(collected).getNextStartedActivity();
        assertEquals(kept.id, detail.getStringExtra("toyID"));
        assertEquals("toyAndbook", detail.getStringExtra("toySelectType"));
    }

    @Test
    public void myAvatarChangesToThePhotoPickedFromTheAlbum() throws Exception {
        FamilyToyActivity home = Toy.start(FamilyToyActivity.class, new Intent().putExtra("isToyOK", true));
        View menu = myTab(home);
        menu.findViewById(R.id.cir_me_photo).performClick();
        // Sheet row 1 leads to the album picker; the camera test uses row 0.
        Toy.tapSheetRow(1);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GridPhonePhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        java.io.File photo = java.io.File.createTempFile("avatar", ".png");
        java.nio.file.Files.write(photo.toPath(), "my face".getBytes());
        // The picked file comes back as a one-element photos string list, and the avatar bytes
        // written above are what the upload check compares.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photos", new java.util.ArrayList<>(java.util.Arrays.asList(photo.getPath()))));
        TestSupport.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("my face", new String(StandInServer.uploaded(ToySession.getToyMePhoto())));
    }

    @Test
    public void aRefreshedListIgnoresARowStillShownAndAResumedOneReloads() throws Exception {
        ToyApi.Product mine = Toy.add(me, "twj", "我的车", 30, 120);
        ToyCommentListActivity list = open("fabu");
        View shown = row(list, 0);
        // Reaches SwipeRefreshLayout's private mListener by reflection and calls onRefresh
        // directly, imitating a pull without a gesture.
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        // A tap on the row captured before the refresh must start nothing, so a row held over from
        // the old data cannot open a detail during the reload.
        shown.performClick();
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        // One row that is the item, not the loading footer alone.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter();
        // Waits for one adapter entry whose view type is 1, the type an item row has here.
        TestSupport.waitFor(() -> adapter.getItemCount() == 1 && adapter.getItemViewType(0) == 1);
        row(list, 0).performClick();
        assertEquals(mine.id, shadowOf(list).getNextStartedActivity().getStringExtra("toyID"));

        // Back from the item's page, where it was taken out of 我的收藏: the list says so.
        ToyApi.Product kept = Toy.add("seller", "twj", "收藏的", 30, 120);
        Toy.store().collects(me).add(kept.id);
        // Built with an ActivityController rather than open so the test can drive pause, stop,
        // restart and resume itself.
        org.robolectric.android.controller.ActivityController<ToyCommentListActivity> collected =
                org.robolectric.Robolectric.buildActivity(ToyCommentListActivity.class, new Intent().putExtra("commentType", "collect")).setup();
        row(collected.get(), 0);
        // The list is stopped while the detail screen uncollects the item, so only a reload on
        // resume can make the empty state appear.
        collected.pause().stop();
        Toy.detail(kept.id, "toyAndbook").findViewById(R.id.iv_collection).performClick();
        TestSupport.waitFor(() -> "收藏取消了!".equals(ShadowToast.getTextOfLatestToast()));
        // After restart and resume the single row must be gone and ll_no_data must show the
        // collect empty text.
        collected.restart().resume();
        TestSupport.waitFor(() -> collected.get().findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals("您还没有收藏的宝贝哦~", Toy.text(collected.get().getWindow().getDecorView(), R.id.tv_detail));
    }

    @Test
    public void aPhotoTakenWhileTheSectionWasRecreatedStillBecomesMyAvatar() throws Exception {
        // Camera permission and a mounted external storage state are set before the section
        // starts, because the shot is written to the file named by EXTRA_OUTPUT.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.android.controller.ActivityController<FamilyToyActivity> home =
                org.robolectric.Robolectric.buildActivity(FamilyToyActivity.class, new Intent().putExtra("isToyOK", true)).setup();
        myTab(home.get()).findViewById(R.id.cir_me_photo).performClick();
        Toy.tapSheetRow(0);
        ShadowActivity.IntentForResult shot = shadowOf(home.get()).getNextStartedActivityForResult();
        android.net.Uri out = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Writes known bytes at the camera intent's EXTRA_OUTPUT path, as a camera would before
        // returning.
        java.nio.file.Files.write(new java.io.File(out.getPath()).toPath(), "my face".getBytes());
        // The activity is recreated between the shot and its result, so the upload only succeeds
        // if the output path survives recreation.
        home.recreate();
        myTab(home.get());
        // The result reaches the recreated instance with null data, so the photo must be read from
        // the output file, not from the result intent.
        shadowOf(home.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The bytes uploaded under the session's avatar path must equal those written, proving
        // that exact file was sent.
        assertEquals("my face", new String(StandInServer.uploaded(ToySession.getToyMePhoto())));
    }

    @Test
    public void eachEmptyListSaysSo() {
        // Only another seller's product exists, so every one of my four lists is empty even though
        // the store is not.
        Toy.add("seller", "twj", "别人的", 30, 120);
        String[] types = {"fabu", "xiajia", "goutong", "collect"};
        String[] empty = {"您还没有发布过宝贝哦~", "您还没有下架过宝贝哦~", "您还没有沟通过的宝贝哦~", "您还没有收藏的宝贝哦~"};
        for (int i = 0; i < 4; i++) {
            ToyCommentListActivity list = open(types[i]);
            assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_data).getVisibility());
            assertEquals(empty[i], Toy.text(list.getWindow().getDecorView(), R.id.tv_detail));
            // Only the fabu empty state shows tv_refresh, and tapping it starts
            // ToyAndBookuploadActivity.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, list.findViewById(R.id.tv_refresh).getVisibility());
            if (i == 0) {
                list.findViewById(R.id.tv_refresh).performClick();
                assertEquals(ToyAndBookuploadActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
