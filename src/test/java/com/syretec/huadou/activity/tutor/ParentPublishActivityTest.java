/*
 * Walks a parent through publishing a request, submitting after each fix so every check's toast
 * appears in its order: name, phone, phone format, avatar, address, course. Avatar, address and
 * course come back as activity results; the course comes from a ParAddCourseActivity the test
 * fills in and hands back through answer. After 发布成功 the form finishes, and a separate teacher
 * queries the server's list to find the request by name, teaching mode and owner.
 */
package com.syretec.huadou.activity.tutor;

import static com.syretec.huadou.activity.tutor.TeacherPublishActivityTest.add;
import static com.syretec.huadou.activity.tutor.TeacherPublishActivityTest.answer;
import static com.syretec.huadou.activity.tutor.TeacherPublishActivityTest.submitExpecting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Publishing a parent's request: its checks in order, a course row from ParAddCourseActivity, then the teacher's list shows it. */
@RunWith(RobolectricTestRunner.class)
public class ParentPublishActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void parentPublishesARequestTeachersThenFind() throws Exception {
        // me is kept for the userID check at the end.
        TutorUser me = new TutorUser("13800000071").signIn("parents");
        ParentPublishActivity a = TutorUser.open(ParentPublishActivity.class, add(ParentPublishActivity.class));
        submitExpecting(a, "请填写姓名");
        ((EditText) a.findViewById(R.id.et_name)).setText("刘妈妈");
        submitExpecting(a, "请填写电话");
        ((EditText) a.findViewById(R.id.et_phone)).setText("1395555");
        // A seven-digit number is rejected as malformed; the eleven-digit one below passes.
        submitExpecting(a, "请输入正确的手机号码");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13955557777");
        submitExpecting(a, "请设置头像");

        a.findViewById(R.id.ll_header).performClick();
        File photo = File.createTempFile("avatar", ".png");
        // The avatar result returns a temp file path in photos; waiting for the upload toast keeps
        // the next submit from running before the avatar is set.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photos", new ArrayList<>(Arrays.asList(photo.getPath()))));
        TestSupport.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        submitExpecting(a, "请设置地址");

        a.findViewById(R.id.ll_address).performClick();
        // The address comes back as lat, lng, city and qu extras; after it only the course check
        // is left.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("lat", 39.91)
                .putExtra("lng", 116.41).putExtra("city", "北京").putExtra("qu", "东城"));
        submitExpecting(a, "请添加课程");

        a.findViewById(R.id.ll_add_course).performClick();
        // The course form is started from add(ParAddCourseActivity.class) by the test, not from
        // the intent the tap fired.
        ParAddCourseActivity course = TutorUser.open(ParAddCourseActivity.class, add(ParAddCourseActivity.class));
        TutorUser.choose(course, R.id.ll_gender, "男");
        ((EditText) course.findViewById(R.id.et_age)).setText("10");
        ((EditText) course.findViewById(R.id.et_prize)).setText("90");
        ((EditText) course.findViewById(R.id.et_time)).setText("周三晚");
        TutorUser.choose(course, R.id.ll_nj, null);
        TutorUser.choose(course, R.id.ll_km, null);
        TutorUser.choose(course, R.id.ll_gender_xq, "女");
        TutorUser.choose(course, R.id.ll_zq, null);
        // With ll_fs still unchosen the course is incomplete; choosing it below lets the submit go
        // through.
        submitExpecting(course, "请填写完整的信息");
        TutorUser.choose(course, R.id.ll_fs, null);
        course.findViewById(R.id.tv_submit).performClick();
        // answer feeds the course form's result back into the publish form, after which a row
        // appears in ll_courses.
        answer(a, ParAddCourseActivity.class, course);
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_courses);
        assertEquals("小一语文", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_course)).getText().toString());
        // The row shows the price entered, 90 as ¥90.
        assertEquals("¥90", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_prize)).getText().toString());

        submitExpecting(a, "发布成功");
        // A successful publish finishes the form.
        assertTrue(a.isFinishing());
        TutorUser teacher = new TutorUser("13800000072");
        // A new user queries the list as teacher; the first result must be this request, with its
        // name, its first course's teachMode and the publisher's sub userID.
        JsonObject found = teacher.call("GET", "/zjj/getTeacherOrpartentsList?start=0&count=20&longitude=116.40&latitude=39.91"
                + "&searchItem=%7B%22grade%22%3A%22%E5%B0%8F%E4%B8%80%22%7D", "teacher", null);
        JsonObject items = found.getAsJsonArray("info").get(0).getAsJsonObject().getAsJsonObject("items");
        assertEquals("刘妈妈", items.get("name").getAsString());
        assertEquals("老师上门", items.getAsJsonArray("classRequire").get(0).getAsJsonObject().get("teachMode").getAsString());
        assertEquals(me.sub.userID, found.getAsJsonArray("info").get(0).getAsJsonObject().get("userID").getAsString());
    }
}
