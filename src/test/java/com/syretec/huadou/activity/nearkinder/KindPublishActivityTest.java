/*
 * Tests for the school publish form and its photo picker. setUp signs in a master and stores the
 * device location. The helpers share the form field: send taps 发布 and checks the latest toast,
 * addPhotos taps a grid's add cell and returns the picker request, and upload hands the picker
 * result back and waits for the grid to fill. The first test walks the checks in order: name,
 * phone, place, introduction, enrolment text, cover, banners, works. It then publishes and
 * inspects the stored school. Other tests cover preset picker paths, the camera without external
 * storage, and an owner editing a school from the upload list.
 */
package com.syretec.huadou.activity.nearkinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.NearKinderSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.KinderApi;
import standin.StandInServer;
import standin.State;

/** Job 6: publishing a school (checks in order, place, photos picked and uploaded) and editing it. */
@RunWith(RobolectricTestRunner.class)
public class KindPublishActivityTest {
    private State.SubUser master;
    /**
     * Set by each test that uses the form, before any helper that reads it is called.
     */
    private KindPublishActivity form;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        master = Kinder.signIn("13800000051", "master");
        // The arguments are longitude then latitude. The place picker later receives 120 as
        // lng_lng.
        NearKinderSession.setLocation(120, 30);
    }

    private void send(String expectedToast) {
        form.findViewById(R.id.tv_send).performClick();
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Taps the add cell of a photo grid; returns the picker it asks for. */
    private ShadowActivity.IntentForResult addPhotos(int grid) {
        GridView g = (GridView) form.findViewById(grid);
        // The last child of each photo grid is its add cell.
        g.getChildAt(g.getChildCount() - 1).findViewById(R.id.iv_kinder_image1).performClick();
        return shadowOf(form).getNextStartedActivityForResult();
    }

    private static View cell(GridPhonePhotoActivity picker, int position, int id) {
        return ((GridView) picker.findViewById(R.id.gv_img)).getChildAt(position).findViewById(id);
    }

    /** Hands the picked photos back to the form and waits until the grid shows them uploaded. */
    private void upload(ShadowActivity.IntentForResult asked, Intent photos, int grid, int count) {
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, photos);
        GridView g = (GridView) form.findViewById(grid);
        // The grid keeps its add cell, so after uploading count photos the adapter holds count + 1
        // items.
        TestSupport.waitFor(() -> g.getAdapter().getCount() == count + 1);
        assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishesASchoolAfterEachCheckInTurn() throws Exception {
        List<String> photos = Kinder.devicePhotos(4);
        form = Kinder.start(KindPublishActivity.class, new Intent());
        // Polls once, letting the form finish its start-up work before the first tap.
        TestSupport.waitFor(() -> true);
        send("学校名字不能为空哦~");
        type(R.id.cet_name, "彩虹幼儿园");
        type(R.id.cet_phone, "12345");
        send("请输入正确的手机号码");
        type(R.id.cet_phone, "13812345678");
        send("请获取学校的地理位置");
        form.findViewById(R.id.tv_location).performClick();
        ShadowActivity.IntentForResult place = shadowOf(form).getNextStartedActivityForResult();
        // The place picker is opened around the stored longitude, 120.
        assertEquals(120, place.intent.getDoubleExtra("lng_lng", 0), 0);
        // The picked place, 30.01 / 120.02 at 学府路8号, becomes the school's coordinates and address.
        shadowOf(form).receiveResult(place.intent, Activity.RESULT_OK, Kinder.picked(30.01, 120.02, "学府路8号"));
        send("学校介绍不能为空哦~");
        type(R.id.cet_introduce, "快乐成长");
        send("学校招生信息不能为空哦~");
        type(R.id.cet_information, "招收3到6岁");
        send("请上传学校封面图片哦~");

        // Cover: one photo at most; the picker's second check is refused.
        ShadowActivity.IntentForResult asked = addPhotos(R.id.gv_kinder_image);
        // Cover photos are requested with request code 1000.
        assertEquals(1000, asked.requestCode);
        GridPhonePhotoActivity picker = Kinder.start(GridPhonePhotoActivity.class, asked.intent);
        // The picker shows five cells: cell 0 is the camera cell, and cells 1 to 4 are the four
        // device photos. So cell n holds photos.get(n - 1).
        assertEquals(5, ((GridView) picker.findViewById(R.id.gv_img)).getAdapter().getCount());
        cell(picker, 1, R.id.cb).performClick();
        cell(picker, 2, R.id.cb).performClick();
        // The cover allows one photo, so ticking cell 2 after cell 1 is refused with a toast.
        assertEquals("你最多只能选择1张照片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.btn_next).performClick();
        // Only cell 1's photo, photos.get(0), is returned.
        assertEquals(Arrays.asList(photos.get(0)), shadowOf(picker).getResultIntent().getStringArrayListExtra("photos"));
        upload(asked, shadowOf(picker).getResultIntent(), R.id.gv_kinder_image, 1);
        send("请上传学校风采哦~");

        // Banners: two photos chosen in the full-screen preview.
        asked = addPhotos(R.id.gv_kinder_image1);
        GridPhonePhotoActivity banners = Kinder.start(GridPhonePhotoActivity.class, asked.intent);
        // Tapping the image of cell 2, rather than its checkbox, opens the full-screen preview.
        cell(banners, 2, R.id.item_img).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(banners).getNextStartedActivityForResult();
        PhotoChooseSeeActivity see = Kinder.start(PhotoChooseSeeActivity.class, preview.intent);
        // The preview opens on page 1, cell 2 minus the camera cell, which is photos.get(1).
        assertEquals(1, ((ViewPager) see.findViewById(R.id.vp)).getCurrentItem());
        see.findViewById(R.id.cb).performClick();
        ((ViewPager) see.findViewById(R.id.vp)).setCurrentItem(3);
        // Page 3 is photos.get(3), so two photos are ticked in total.
        see.findViewById(R.id.cb).performClick();
        assertEquals("2", Kinder.text(see, R.id.img_count));
        see.findViewById(R.id.ll_ok).performClick();
        shadowOf(banners).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(see).getResultIntent());
        // Passing the preview result back to the picker carries the two ticks over to its counter.
        assertEquals("2", Kinder.text(banners, R.id.img_count));
        banners.findViewById(R.id.btn_next).performClick();
        assertEquals(Arrays.asList(photos.get(1), photos.get(3)),
                shadowOf(banners).getResultIntent().getStringArrayListExtra("photos"));
        upload(asked, shadowOf(banners).getResultIntent(), R.id.gv_kinder_image1, 2);
        send("请上传优秀作品哦~");

        // Works: nothing ticked in the preview, so 确定 returns the photo on screen.
        asked = addPhotos(R.id.gv_kinder_image2);
        GridPhonePhotoActivity works = Kinder.start(GridPhonePhotoActivity.class, asked.intent);
        cell(works, 1, R.id.item_img).performClick();
        preview = shadowOf(works).getNextStartedActivityForResult();
        see = Kinder.start(PhotoChooseSeeActivity.class, preview.intent);
        ((ViewPager) see.findViewById(R.id.vp)).setCurrentItem(2);
        // Nothing was ticked, so confirming on page 2 returns that page's photo, photos.get(2).
        see.findViewById(R.id.ll_ok).performClick();
        shadowOf(works).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(see).getResultIntent());
        works.findViewById(R.id.btn_next).performClick();
        assertEquals(photos.subList(2, 3), shadowOf(works).getResultIntent().getStringArrayListExtra("photos"));
        upload(asked, shadowOf(works).getResultIntent(), R.id.gv_kinder_image2, 1);
        form.findViewById(R.id.tv_send).performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        KinderApi.School school = Kinder.store().schools.values().iterator().next();
        // After publishing, the form starts another screen with the new school's id under
        // LOCATION_SCHOOL_ID.
        assertEquals(school.id, shadowOf(form).getNextStartedActivity().getStringExtra("LOCATION_SCHOOL_ID"));
        assertEquals(master.userID, school.owner);
        assertEquals("学府路8号", school.address);
        assertEquals(30.01, school.lat, 1e-9);
        assertEquals(2, school.banners.size());
        // The bytes stored for the first works photo must equal the device file photos.get(2).
        assertArrayEquals(Files.readAllBytes(Paths.get(photos.get(2))), StandInServer.uploaded(school.works.get(0)));
    }

    @Test
    public void thePickerShowsThePathsItIsGivenAsChosen() throws Exception {
        List<String> photos = Kinder.devicePhotos(3);
        // Photos passed in the "photos" extra are shown as already chosen.
        GridPhonePhotoActivity picker = Kinder.start(GridPhonePhotoActivity.class, new Intent()
                .putExtra("numberSelect", 0).putExtra("numberIdType", 2000)
                .putStringArrayListExtra("photos", new ArrayList<>(photos.subList(1, 2))));
        assertEquals("1", Kinder.text(picker, R.id.img_count));
        picker.findViewById(R.id.btn_next).performClick();
        // The preset path is returned unchanged when confirmed.
        assertEquals(photos.subList(1, 2), shadowOf(picker).getResultIntent().getStringArrayListExtra("photos"));
    }

    @Test
    public void theCameraNeedsAnSdCard() throws Exception {
        Kinder.devicePhotos(1);
        // Marks external storage as removed before the picker starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        GridPhonePhotoActivity picker = Kinder.start(GridPhonePhotoActivity.class,
                new Intent().putExtra("numberSelect", 0).putExtra("numberIdType", 2000));
        // Cell 0 is the camera cell, and tapping it asks for IMAGE_CAPTURE.
        cell(picker, 0, R.id.first_img).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // A camera result with no data, while storage is removed, gives the no-SD-card toast.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("您的手机没有SDCard!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerEditsHisSchoolFromTheUploadList() {
        KinderApi.School school = KinderApi.addSchool(StandInServer.state(), master.userID, "旧名字", 30, 120);
        // Giving the school banner and works URLs lets the edit pass the photo checks without
        // picking any photos.
        school.banners = Arrays.asList("http://img/b.png");
        school.works = Arrays.asList("http://img/w.png");
        KIndNearKinderCommentActivity uploads = Kinder.start(KIndNearKinderCommentActivity.class,
                new Intent().putExtra("type", "upload"));
        uploads.locationListener.onLocationChanged(Kinder.fix(30, 120, "这里"));
        RecyclerView list = (RecyclerView) uploads.findViewById(R.id.rv_refresh);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        SchoolDetileActivity page = Kinder.follow(uploads, SchoolDetileActivity.class);
        // For the school's owner, btn_coll reads 修改 and btn_assess is hidden.
        TestSupport.waitFor(() -> "修改".equals(Kinder.text(page, R.id.btn_coll)));
        assertEquals(View.GONE, page.findViewById(R.id.btn_assess).getVisibility());
        page.findViewById(R.id.btn_coll).performClick();
        form = Kinder.follow(page, KindPublishActivity.class);
        assertEquals("修改", Kinder.text(form, R.id.tv_send));
        // The edit form is prefilled from the stored school, here with the location text 旧名字地址.
        assertEquals("旧名字地址", Kinder.text(form, R.id.tv_location));
        type(R.id.cet_name, "新名字");
        // The first failing check is the introduction, so the seeded school already passes the
        // name, phone and place checks.
        send("学校介绍不能为空哦~");
        type(R.id.cet_introduce, "介绍");
        type(R.id.cet_information, "招生");
        form.findViewById(R.id.tv_send).performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals(school.id, shadowOf(form).getNextStartedActivity().getStringExtra("LOCATION_SCHOOL_ID"));
        assertEquals("新名字", school.name);
        assertEquals(30, school.lat, 0);
        // Editing changes the existing school in place: the name is new, the latitude is kept, and
        // the store still holds one school.
        assertEquals(1, Kinder.store().schools.size());
    }
}
