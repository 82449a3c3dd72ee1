/*
 * Drives the K12 institution details screen against records seeded with K12.publish, checking what
 * the screen shows, its single action button and how failures leave the page. setUp resets the app
 * and signs in one user whose id is kept in me. Publishing with me makes that user the owner, who
 * sees an edit action; publishing with another owner string makes them a visitor, who sees a
 * collect toggle. open starts the screen with a record id and waits for the loading overlay to go,
 * so every assertion after it reads loaded data.
 */
package com.syretec.huadou.activity.k12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.nearkinder.ImageLookActivity;
import com.syretec.huadou.activity.nearkinder.Kinder;
import com.syretec.huadou.bean.K12DetailsBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.K12Api;
import standin.K12MeApi;
import standin.StandInServer;

/** Job 1: an institution's page; the owner edits it, anyone else collects it. */
@RunWith(RobolectricTestRunner.class)
public class K12DetailsActivityTest {
    /**
     * Id returned by K12.signIn; passed as owner to K12.publish and used as the key when reading
     * this user's collections on the server.
     */
    private String me;
    private K12DetailsActivity page;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        me = K12.signIn("13800000061");
    }

    private void open(String id) {
        page = Kinder.start(K12DetailsActivity.class, new Intent().putExtra("id", id));
        // The loading overlay turning GONE is the only sign that the reply was applied; reading
        // views before it would see empty fields.
        TestSupport.waitFor(() -> page.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
    }

    /**
     * The same view shows 编辑 to the owner and 收藏 or 已收藏 to others, so this one helper serves both
     * kinds of test.
     */
    private String action() {
        return Kinder.text(page, R.id.tv_bianji_or_collect);
    }

    @Test
    public void showsTheInstitutionAndTogglesTheFavourite() {
        K12Api.Record r = K12.publish("someone else", "小画家美术");
        open(r.id);
        assertEquals("小画家美术", Kinder.text(page, R.id.tv_name));
        assertEquals("文三路1号", Kinder.text(page, R.id.tv_address));
        LinearLayout courses = (LinearLayout) page.findViewById(R.id.ll_course);
        // The published record yields two rows in ll_course, and the age text of the second row,
        // child 1, is checked.
        assertEquals(2, courses.getChildCount());
        assertEquals("4岁-12岁", ((TextView) courses.getChildAt(1).findViewById(R.id.tv_age)).getText().toString());
        // The description is checked only after iv_open is clicked, which makes ll_intro visible.
        page.findViewById(R.id.iv_open).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_intro).getVisibility());
        assertEquals("少儿美术和音乐", Kinder.text(page, R.id.tv_des));

        GridView grid = (GridView) page.findViewById(R.id.grid);
        // Clicking the image at position 1 opens ImageLookActivity, whose pager starts on that
        // same index out of the two images.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv).performClick();
        ViewPager viewer = (ViewPager) Kinder.follow(page, ImageLookActivity.class).findViewById(R.id.iv_vp);
        assertEquals(1, viewer.getCurrentItem());
        assertEquals(2, viewer.getAdapter().getCount());

        // The grant comes before the click so the call path can start an ACTION_CALL intent with
        // the record's phone number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.tv_call).performClick();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13812345678", call.getDataString());

        assertEquals("收藏", action());
        page.findViewById(R.id.tv_bianji_or_collect).performClick();
        // Collecting is a server request, so the label only turns to 已收藏 once the reply arrives;
        // the server-side collection is then checked too.
        TestSupport.waitFor(() -> action().equals("已收藏"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(K12MeApi.collections(StandInServer.state()).of(me).contains(r.id));
        // Reopening shows the collected state is read back from the server, not kept only in the
        // old label.
        open(r.id);
        assertEquals("已收藏", action());
        page.findViewById(R.id.tv_bianji_or_collect).performClick();
        TestSupport.waitFor(() -> action().equals("收藏"));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(K12MeApi.collections(StandInServer.state()).of(me).isEmpty());
    }

    @Test
    public void theOwnerEditsAndThePageReloads() {
        K12Api.Record r = K12.publish(me, "小画家美术");
        open(r.id);
        assertEquals("编辑", action());
        page.findViewById(R.id.tv_bianji_or_collect).performClick();
        // Edit is started for a result with type "update" and the loaded bean under "info", which
        // is what K12PublishActivity reads in update mode.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("update", asked.intent.getStringExtra("type"));
        assertEquals(r.id, ((K12DetailsBean) asked.intent.getSerializableExtra("info")).info._id);

        K12PublishActivity form = Kinder.start(K12PublishActivity.class, asked.intent);
        ((EditText) form.findViewById(R.id.et_name)).setText("大画家美术");
        form.findViewById(R.id.tv_send).performClick();
        TestSupport.waitFor(form::isFinishing);
        // The form's own result code is fed back; the page shows its loading overlay at once, then
        // reloads the new name from the server.
        shadowOf(page).receiveResult(asked.intent, shadowOf(form).getResultCode(), null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_loading).getVisibility());
        TestSupport.waitFor(() -> Kinder.text(page, R.id.tv_name).equals("大画家美术"));
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.ll_course)).getChildCount());
    }

    @Test
    public void aFailedReloadAfterAnEditKeepsTheInstitutionShown() {
        K12Api.Record r = K12.publish(me, "小画家美术");
        open(r.id);
        page.findViewById(R.id.tv_bianji_or_collect).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        // Removing the record before the result arrives makes the reload that follows the edit
        // fail.
        K12Api.store(StandInServer.state()).records.remove(r.id);
        shadowOf(page).receiveResult(asked.intent, K12DetailsActivity.RESULT_OK, null);
        TestSupport.waitFor(() -> page.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        // After the failed reload, edit still hands over the earlier bean with its old name, so a
        // failed reply does not clear loaded data.
        page.findViewById(R.id.tv_bianji_or_collect).performClick();
        Intent again = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("小画家美术", ((K12DetailsBean) again.getSerializableExtra("info")).info.name);
    }

    @Test
    public void anUnknownInstitutionOrAFailedCollectLeaveThePageAsItWas() {
        // An unknown id produces the 数据异常 toast and leaves the name view empty.
        open("no such id");
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertEquals("", Kinder.text(page, R.id.tv_name));

        K12Api.Record r = K12.publish("someone else", "小画家美术");
        open(r.id);
        // The record is removed after the page loaded, so the collect request fails while the
        // label stays 收藏.
        K12Api.store(StandInServer.state()).records.remove(r.id);
        page.findViewById(R.id.tv_bianji_or_collect).performClick();
        TestSupport.waitFor(() -> "收藏成功失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏", action());
    }
}
