/*
 * Robolectric tests of ToyAndBookuploadActivity. For a new item, each press of send checks the
 * fields in a fixed order, and the first one missing gives its own toast. The test fills them one
 * at a time: title, description, photos from GridPhonePhotoActivity (uploaded, then trimmed in
 * ImageLookActivity), place, prices, category, condition and phone. After that the form closes
 * with RESULT_OK, and the stored product is checked field by field. The second test opens the
 * editor from my delisted item, changes two fields and checks that the item is updated and listed
 * again.
 */
package com.syretec.huadou.activity.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.nearkinder.GridPhonePhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;
import standin.ToyApi;

/** Job 5: publishing an item (photos through the picker and the viewer, each check in order) and editing one. */
@RunWith(RobolectricTestRunner.class)
public class ToyAndBookuploadActivityTest {
    /**
     * This is the toy user id from Toy.signIn; the new product must be owned by it.
     */
    private String me;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        me = Toy.signIn("13800000501");
        // Storage is granted up front, so opening the photo picker does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Presses send and requires that the latest toast is the given one; every call except the last
     * send expects the form to stay open.
     */
    private static void send(Activity form, String toast) {
        form.findViewById(R.id.tv_send_toy).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void publishingChecksEachFieldInOrderThenClosesWithTheNewItem() throws Exception {
        ToyAndBookuploadActivity form = Toy.start(ToyAndBookuploadActivity.class, new Intent());
        ShadowActivity shadow = shadowOf(form);
        send(form, "宝贝标题不能为空哦~");
        type(form, R.id.et_title, "布书");
        send(form, "宝贝描述不能为空哦~");
        type(form, R.id.et_content, "给一岁宝宝的布书");
        send(form, "请上传图片哦~");

        GridView grid = (GridView) form.findViewById(R.id.gv_toy_image);
        // Before any photo is added, the grid has a single cell, whose image opens the picker.
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.iv_kinder_image1).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(GridPhonePhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is asked with numberIdType 2000.
        assertEquals(2000, pick.intent.getIntExtra("numberIdType", 0));
        // The two files have different contents, so the bytes the server stored can be matched
        // back to each file.
        File a = File.createTempFile("toya", ".png"), b = File.createTempFile("toyb", ".png");
        Files.write(a.toPath(), "photo a".getBytes());
        Files.write(b.toPath(), "photo b".getBytes());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("photos", new ArrayList<>(Arrays.asList(a.getPath(), b.getPath()))));
        // The adapter count goes from 1 to 3 once both photos are added, and the toast confirms
        // that the upload finished.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3 && "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // The viewer, in select mode, deletes the first photo and gives the rest back.
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult look = shadow.getNextStartedActivityForResult();
        ArrayList<String> shown = new ArrayList<>(look.intent.getStringArrayListExtra("photos"));
        // Both photos are on the server, in the order their uploads answered.
        Set<String> served = new HashSet<>();
        // uploaded(url) gives the bytes stored for each URL; a set is compared because the order
        // follows the upload replies.
        for (String url : shown) served.add(new String(StandInServer.uploaded(url)));
        assertEquals(new HashSet<>(Arrays.asList("photo a", "photo b")), served);
        // The viewer is started from the exact intent the form sent, in the same way Toy.start
        // delivers any intent.
        ImageLookActivity viewer = Toy.start(ImageLookActivity.class, look.intent);
        assertEquals("1/2", Toy.text(viewer.getWindow().getDecorView(), R.id.tv_number));
        viewer.findViewById(R.id.iv_delete).performClick();
        Toy.tapSheetRow(0);
        viewer.findViewById(R.id.tv_return).performClick();
        assertTrue(viewer.isFinishing());
        ArrayList<String> kept = shadowOf(viewer).getResultIntent().getStringArrayListExtra("photos");
        // After the first photo is deleted, only the second URL is handed back.
        assertEquals(shown.subList(1, 2), kept);
        // The viewer's result code and intent are passed to the form by hand, and the grid drops
        // to 2 cells.
        shadow.receiveResult(look.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(2, grid.getAdapter().getCount());

        // Even with title, description and photos set, send still gives this toast until a place
        // is picked.
        send(form, "宝贝描述不能为空哦~");
        form.findViewById(R.id.ll_location).performClick();
        ShadowActivity.IntentForResult place = shadow.getNextStartedActivityForResult();
        // The place picker uses request code 3000, and the test answers with a place and its
        // coordinates.
        assertEquals(3000, place.requestCode);
        shadow.receiveResult(place.intent, Activity.RESULT_OK, Toy.picked(31.23, 121.47, "人民广场"));
        send(form, "请填写宝贝卖价");
        type(form, R.id.et_maijia, "25");
        send(form, "请填写宝贝原价");
        type(form, R.id.et_mairujia, "80");
        send(form, "请选择宝贝的分类");
        // Tapping iv_book sets the category that is stored as "thb".
        form.findViewById(R.id.iv_book).performClick();
        send(form, "请选择宝贝的新旧程度");
        form.findViewById(R.id.tv_xinjiuchengdu).performClick();
        // Row 1 of the condition sheet is the second row, shown and stored as "8".
        Toy.tapSheetRow(1);
        assertEquals("8", Toy.text(form.getWindow().getDecorView(), R.id.tv_xinjiuchengdu));
        send(form, "学校招生信息不能为空哦~");
        type(form, R.id.et_phone, "13900000000");
        form.findViewById(R.id.tv_send_toy).performClick();
        // With every field filled, the upload completes and the form finishes with RESULT_OK.
        TestSupport.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());

        // The store holds only this one product, so the first value is the one just sent.
        ToyApi.Product p = Toy.store().products.values().iterator().next();
        assertEquals(me, p.owner);
        assertEquals("布书", p.title);
        assertEquals("thb", p.proType);
        // The images are the kept URLs in their order, and the address and coordinates come from
        // the picked place.
        assertEquals(kept, p.images);
        assertEquals("人民广场", p.address);
        assertEquals(31.23, p.lat, 1e-9);
        assertEquals("25", p.salePrice);
        assertEquals("80", p.origPrice);
        assertEquals("8", p.newOldFlag);
        assertEquals("13900000000", p.telephone);
        assertEquals("Y", p.activeFlag);
    }

    @Test
    public void editingMyDelistedItemUpdatesItAndListsItAgain() {
        ToyApi.Product p = Toy.add(me, "twj", "旧玩具", 30, 120);
        // The item is marked delisted directly, so the detail page opens in xiajia mode with the
        // edit button.
        p.activeFlag = "N";
        ToyAndBookDetailActivity detail = Toy.detail(p.id, "xiajia");
        detail.findViewById(R.id.tv_button1).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        // The editor comes prefilled from the toyBean: title, condition "9", address and two grid
        // cells.
        ToyAndBookuploadActivity form = Toy.start(ToyAndBookuploadActivity.class, edit.intent);
        assertEquals("旧玩具", ((EditText) form.findViewById(R.id.et_title)).getText().toString());
        assertEquals("9", Toy.text(form.getWindow().getDecorView(), R.id.tv_xinjiuchengdu));
        assertEquals("旧玩具地址", Toy.text(form.getWindow().getDecorView(), R.id.tv_toy_location));
        assertEquals(2, ((GridView) form.findViewById(R.id.gv_toy_image)).getAdapter().getCount());

        type(form, R.id.et_title, "旧玩具，降价了");
        type(form, R.id.et_maijia, "20");
        // Only the title and the sale price change; the other fields keep the values the form was
        // prefilled with.
        form.findViewById(R.id.tv_send_toy).performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        ToyApi.Product now = Toy.store().products.get(p.id);
        assertEquals("旧玩具，降价了", now.title);
        assertEquals("20", now.salePrice);
        // The coordinates stay as added (30), and saving the edit lists the item again ("Y").
        assertEquals(30, now.lat, 1e-9);
        assertEquals("Y", now.activeFlag);
        // Handing RESULT_OK back to the detail page closes it.
        shadowOf(detail).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }
}
