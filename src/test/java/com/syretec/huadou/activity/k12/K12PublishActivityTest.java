/*
 * Walks the institution form through each of its validation messages in order, then adds a logo,
 * an address, a course and display images and publishes. The stored record is then reopened in
 * update mode to edit its course and contact. setUp seeds an account and stores its K12 sub-user
 * id, token and location in K12Session, so the form's requests act for that owner. Child screens
 * are never run by Robolectric: their requests are read with getNextStartedActivityForResult and
 * results delivered by hand with receiveResult. pick drives the WheelView dialog that the course
 * type and both age pickers share.
 */
package com.syretec.huadou.activity.k12;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.nearkinder.Kinder;
import com.syretec.huadou.bean.K12DetailsBean;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.K12Session;
import com.syretec.huadou.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.K12Api;
import standin.StandInServer;
import standin.State;

/** Job 8: a K12 institution published (its checks in order, courses, images) and then updated. */
@RunWith(RobolectricTestRunner.class)
public class K12PublishActivityTest {
    /**
     * Reassigned in the first test when the form is reopened in update mode.
     */
    private K12PublishActivity form;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        State.Account a = StandInServer.seedAccount("13800000071", "机构", "pass1234");
        State.SubUser u = StandInServer.state().subUser(a, State.SUB_K12);
        K12Session.setUserId(u.userID);
        K12Session.setToken(u.token);
        K12Session.setLocation(120, 30);
    }

    private void send(String expectedToast) {
        form.findViewById(R.id.tv_send).performClick();
        // The toast is read right after the click with no wait, so these checks run before any
        // request is sent.
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Turns the open wheel to the row and confirms it. */
    private static void pick(int row) {
        WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.main_wv);
        // Waits until the wheel is laid out; with height 0 the scroll below would not move it.
        TestSupport.waitFor(() -> wheel.getHeight() > 0);
        // Each row is taken as a third of the wheel's height: with height 300, row 5 scrolls to y
        // = 500.
        wheel.scrollTo(0, wheel.getHeight() / 3 * row);
        Kinder.tapInDialog("确定");
    }

    private void addImages(int grid, List<String> paths, int count) {
        GridView g = (GridView) form.findViewById(grid);
        // The last grid child is the add tile; the picker's reply carries the chosen paths under
        // "photos".
        g.getChildAt(g.getChildCount() - 1).findViewById(R.id.iv_kinder_image1).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photos", new ArrayList<>(paths)));
        // The adapter counts the images plus the add tile, so one logo gives 2 and two display
        // images give 3.
        TestSupport.waitFor(() -> g.getAdapter().getCount() == count + 1);
    }

    /** The course screen as K12PublishActivity opens it; returns its result. */
    private Intent course(ShadowActivity.IntentForResult asked, String name, int startRow, int endRow) {
        K12AddCourseActivity add = Kinder.start(K12AddCourseActivity.class, asked.intent);
        type(add, R.id.et_name, name);
        add.findViewById(R.id.iv_age_start).performClick();
        pick(startRow);
        add.findViewById(R.id.iv_age_end).performClick();
        pick(endRow);
        add.findViewById(R.id.tv_add).performClick();
        // Returns the course screen's result intent for the caller to pass into receiveResult on
        // the form.
        return shadowOf(add).getResultIntent();
    }

    @Test
    public void publishesAfterEachCheckThenUpdates() throws Exception {
        List<String> photos = Kinder.devicePhotos(3);
        form = Kinder.start(K12PublishActivity.class, new Intent().putExtra("type", "publish"));
        // Each send shows the next missing field, so the order of these messages is the order of
        // the form's checks.
        send("请输入机构名称");
        type(form, R.id.et_name, "小画家美术");
        send("请填写详细地址");
        type(form, R.id.et_address_details, "3楼");
        send("请填写姓名");
        type(form, R.id.et_people_name, "王老师");
        send("请填写电话");
        type(form, R.id.et_phone, "13812345678");
        send("请填写机构介绍");
        type(form, R.id.et_intro, "少儿美术");
        send("请选择logo图片");
        addImages(R.id.gv_logo_one, photos.subList(0, 1), 1);
        send("请选择机构地址");
        form.findViewById(R.id.iv_choose_address).performClick();
        ShadowActivity.IntentForResult place = shadowOf(form).getNextStartedActivityForResult();
        // Kinder.picked builds the address picker's reply; its name 文三路 is later stored as
        // l_ads.l_address.
        shadowOf(form).receiveResult(place.intent, Activity.RESULT_OK, Kinder.picked(30.1, 120.2, "文三路"));
        send("请添加课程");

        form.findViewById(R.id.tv_add_course).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        K12AddCourseActivity add = Kinder.start(K12AddCourseActivity.class, asked.intent);
        add.findViewById(R.id.tv_add).performClick();
        assertEquals("请添加课程名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_name, "素描");
        add.findViewById(R.id.tv_add).performClick();
        assertEquals("请添加课程类型", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_choose_type).performClick();
        // Row 1 of the type wheel is 音乐, as the assertion after it shows.
        pick(1);
        assertEquals("音乐", Kinder.text(add, R.id.tv_choose_type));
        add.findViewById(R.id.tv_add).performClick();
        assertEquals("请添加课程对象年龄", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.iv_age_start).performClick();
        // Row r gives age r + 1: rows 5 and 3 give a start above the end and the 您设置的年龄有误 message,
        // while rows 5 and 8 give 6岁-9岁.
        pick(5);
        add.findViewById(R.id.iv_age_end).performClick();
        pick(3);
        add.findViewById(R.id.tv_add).performClick();
        assertEquals("您设置的年龄有误", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.iv_age_end).performClick();
        pick(8);
        add.findViewById(R.id.tv_add).performClick();
        // The course result adds exactly one row to ll_courses.
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        LinearLayout rows = (LinearLayout) form.findViewById(R.id.ll_courses);
        assertEquals(1, rows.getChildCount());
        assertEquals("6岁-9岁", Kinder.text(form, R.id.tv_age));
        send("请添加图片展示");
        addImages(R.id.gv_logo_eight, photos.subList(1, 3), 2);
        form.findViewById(R.id.tv_send).performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals("入驻成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        K12Api.Record record = K12Api.store(StandInServer.state()).records.values().iterator().next();
        // The chosen type is stored twice, as its classification code and as its label, each in a
        // one-item array.
        assertEquals("[\"music \"]", record.info.get("xqbType").toString());
        assertEquals("[\"音乐\"]", record.info.get("courseType").toString());
        assertEquals("文三路", record.info.getAsJsonObject("l_ads").get("l_address").getAsString());

        // The detail screen hands its reply over as "info" for 编辑.
        K12DetailsBean detail = new K12DetailsBean();
        // The bean mirrors what the detail screen hands over; _id is taken from record.id, since
        // the stored info is copied without it.
        detail.info = JsonUtils.fromJson(record.info.toString(), K12DetailsBean.Info.class);
        detail.info._id = record.id;
        Intent update = new Intent().putExtra("type", "update").putExtra("info", detail);
        form = Kinder.start(K12PublishActivity.class, update);
        assertEquals("王老师", ((EditText) form.findViewById(R.id.et_people_name)).getText().toString());
        // iv_edit reopens the course screen with the existing course name passed as "name".
        form.findViewById(R.id.iv_edit).performClick();
        asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals("素描", asked.intent.getStringExtra("name"));
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, course(asked, "速写", 2, 4));
        type(form, R.id.et_people_name, "李老师");
        form.findViewById(R.id.tv_send).performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject info = K12Api.store(StandInServer.state()).records.get(record.id).info;
        assertEquals("李老师", info.get("linkman").getAsString());
        JsonObject course = info.getAsJsonArray("courses").get(0).getAsJsonObject();
        assertEquals("速写", course.get("name").getAsString());
        // Start row 2 gives startage 3 under the row plus one rule.
        assertEquals(3, course.get("startage").getAsInt());
        // The update changed the same record rather than adding a second one.
        assertEquals(1, K12Api.store(StandInServer.state()).records.size());
    }

    @Test
    public void onlyTheOwnerUpdates() {
        // A record owned by another user is put straight into the store; the update request for it
        // is refused and its name stays 甲.
        K12Api.Record theirs = new K12Api.Record();
        theirs.id = "r1";
        theirs.owner = "someone else";
        theirs.info = JsonParser.parseString("{name:'甲',address:'1号',linkman:'甲',phone:'13800000000',intro:'x',"
                + "logoImage:'http://i/l.png',l_ads:{l_address:'路',lat:30,lng:120},xqbType:['math'],courseType:['数学'],"
                + "adimages:['http://i/a.png'],courses:[{classify:'math',name:'奥数',coursename:'数学',startage:6,endage:9}]}")
                .getAsJsonObject();
        K12Api.store(StandInServer.state()).records.put(theirs.id, theirs);
        K12DetailsBean detail = new K12DetailsBean();
        detail.info = JsonUtils.fromJson(theirs.info.toString(), K12DetailsBean.Info.class);
        detail.info._id = theirs.id;
        form = Kinder.start(K12PublishActivity.class, new Intent().putExtra("type", "update").putExtra("info", detail));
        type(form, R.id.et_name, "乙");
        form.findViewById(R.id.tv_send).performClick();
        TestSupport.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("甲", theirs.info.get("name").getAsString());
    }
}
