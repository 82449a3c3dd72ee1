/*
 * Drives TeacherPublishActivity under Robolectric by submitting again and again, filling one field
 * between submits so that each validation toast appears in turn. Avatar, job, address and course
 * are each set the same way: a tap starts a sub-screen, the test reads that started intent off the
 * activity's shadow, and it delivers a RESULT_OK result with receiveResult. After the final submit
 * the profile is read back from the server with /zjj/getMyDetail. setUp clears the app and signs
 * in as a teacher first, because the helpers and the activity work on that session. A separate
 * test checks that DxsAddInfoActivity returns its fields under the same keys it was opened with.
 */
package com.syretec.huadou.activity.tutor;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Publishing a teacher's profile: each check toast in order, the avatar upload, the job, the address and a course. */
@RunWith(RobolectricTestRunner.class)
public class TeacherPublishActivityTest {
    /**
     * The signed-in user; its call method reads the published profile back from the server with
     * this user's sub-user headers.
     */
    private TutorUser me;

    @Before
    public void setUp() {
        // Clears app state so that one test's session and toasts cannot leak into the next.
        TestSupport.freshApp();
        me = new TutorUser("13800000061").signIn("teacher");
    }

    /**
     * Taps submit and blocks until the newest toast reads exactly toast, so it also works when the
     * check finishes asynchronously.
     */
    static void submitExpecting(Activity a, final String toast) {
        // Without this reset, a toast with the same text left over from an earlier step could
        // satisfy the wait before the new check runs.
        ShadowToast.reset();
        a.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Answers the screen's last started sub-screen with the result that screen's own form gives. */
    static void answer(Activity a, Class<? extends Activity> type, Activity sub) {
        // Pops the intent the screen started; checking its class here makes a wrong sub-screen
        // fail at this point rather than at a later assertion.
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The sub-screen's result intent exists only after its submit was tapped, so callers click
        // tv_submit on sub before calling this.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(sub).getResultIntent());
    }

    /**
     * Puts "add" under both "types" and "type"; the tests pass this intent to
     * TeacherPublishActivity and AddCourseActivity.
     */
    static Intent add(Class<? extends Activity> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("types", "add").putExtra("type", "add");
    }

    /** Picks a photo for the avatar and waits for its upload. */
    static void avatar(Activity a) throws Exception {
        a.findViewById(R.id.ll_header).performClick();
        File photo = File.createTempFile("avatar", ".png");
        // Writes four bytes; the test's last assertion checks that the uploaded avatar holds
        // exactly 4 bytes.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The picker's answer is a one-element "photos" list holding the temp file's path.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photos", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // Returns only once the upload-success toast shows, so the next submit already sees an
        // avatar.
        TestSupport.waitFor(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks 朝阳公园 in the location picker. */
    static void address(Activity a) {
        a.findViewById(R.id.ll_address).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("lat", 39.95)
                .putExtra("lng", 116.46).putExtra("des", "朝阳公园").putExtra("city", "北京").putExtra("qu", "朝阳"));
        // The row joins city and qu with a hyphen: 北京 and 朝阳 give 北京-朝阳.
        assertEquals("北京-朝阳", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void teacherPublishesAfterEachCheck() throws Exception {
        TeacherPublishActivity a = TutorUser.open(TeacherPublishActivity.class, add(TeacherPublishActivity.class));
        // Only the first failing check shows a toast, so the order of toasts is name, phone, phone
        // format, gender, avatar, job, address, course.
        submitExpecting(a, "请填写姓名");
        ((EditText) a.findViewById(R.id.et_name)).setText("赵老师");
        submitExpecting(a, "请填写电话");
        ((EditText) a.findViewById(R.id.et_phone)).setText("12345");
        // A 5-digit phone fails the format check; the 11-digit 13955556666 passes it.
        submitExpecting(a, "请输入正确的手机号码");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13955556666");
        submitExpecting(a, "请选择性别");
        TutorUser.choose(a, R.id.ll_gender, "女");
        submitExpecting(a, "请设置头像");

        avatar(a);
        submitExpecting(a, "请填写当前职业");

        // Choosing 专职老师 leads to the full-time form TeacherAddInfoActivity, which the test opens
        // itself from an intent and later checks with answer.
        TutorUser.choose(a, R.id.ll_now_job, "专职老师");
        TeacherAddInfoActivity job = TutorUser.open(TeacherAddInfoActivity.class, new Intent(a, TeacherAddInfoActivity.class));
        ((EditText) job.findViewById(R.id.et_dw)).setText("实验中学");
        // Only the unit is filled, so the form rejects the submit.
        submitExpecting(job, "请填写完整的信息");
        ((EditText) job.findViewById(R.id.et_kc)).setText("数学");
        // A null option taps the wheel's 确定 and keeps its first value, which is stored as jobAge
        // 1～3年.
        TutorUser.choose(job, R.id.ll_jl, null);
        job.findViewById(R.id.tv_submit).performClick();
        answer(a, TeacherAddInfoActivity.class, job);
        // tv_5 shows the unit that came back from the job form.
        assertEquals("实验中学", ((TextView) a.findViewById(R.id.tv_5)).getText().toString());
        submitExpecting(a, "请设置地址");

        address(a);
        submitExpecting(a, "请添加课程");

        a.findViewById(R.id.ll_add_course).performClick();
        AddCourseActivity course = TutorUser.open(AddCourseActivity.class, add(AddCourseActivity.class));
        // Both wheels keep their first values, which together show as 小一语文.
        TutorUser.choose(course, R.id.ll_nj, null);
        TutorUser.choose(course, R.id.ll_course, null);
        ((EditText) course.findViewById(R.id.et_prize)).setText("150");
        // Grade, course and price are set but the time is empty, so the form is still incomplete.
        submitExpecting(course, "请填写完整的信息");
        ((EditText) course.findViewById(R.id.et_time)).setText("周末");
        course.findViewById(R.id.tv_submit).performClick();
        answer(a, AddCourseActivity.class, course);
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_courses);
        assertEquals("小一语文", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_course)).getText().toString());

        submitExpecting(a, "发布成功");
        // After a successful publish the screen closes itself.
        assertTrue(a.isFinishing());
        JsonObject info = me.call("GET", "/zjj/getMyDetail", "teacher", null).getAsJsonObject("info");
        assertEquals("赵老师", info.get("name").getAsString());
        // The job details are stored under jobInfo, keyed by the job type fulltime.
        assertEquals("1～3年", info.getAsJsonObject("jobInfo").getAsJsonObject("fulltime").get("jobAge").getAsString());
        // The stored iconpath names the uploaded file; its length matches the 4 bytes written in
        // avatar.
        assertEquals(4, StandInServer.uploaded(info.get("iconpath").getAsString()).length);
    }

    @Test
    public void collegeJobFormReturnsUnderTheKeysTheProfileReads() {
        // Opening the form with all four extras fills it as an edit.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), DxsAddInfoActivity.class)
                .putExtra("dx", "北京大学").putExtra("nj", "大二").putExtra("zy", "数学").putExtra("jl", "奥赛一等奖");
        DxsAddInfoActivity job = TutorUser.open(DxsAddInfoActivity.class, edit);
        assertEquals("大二", ((TextView) job.findViewById(R.id.tv_nj)).getText().toString());
        ((EditText) job.findViewById(R.id.et_zy)).setText("物理");
        job.findViewById(R.id.tv_submit).performClick();
        // The result keeps the keys of the input extras, with only zy changed by the edit.
        Intent result = shadowOf(job).getResultIntent();
        assertEquals("北京大学", result.getStringExtra("dx"));
        assertEquals("物理", result.getStringExtra("zy"));
        assertEquals("大二", result.getStringExtra("nj"));
        assertEquals("奥赛一等奖", result.getStringExtra("jl"));
    }

    @Test
    public void collegeStudentPicksAGradeAndIsPublishedAndListed() throws Exception {
        TeacherPublishActivity a = TutorUser.open(TeacherPublishActivity.class, add(TeacherPublishActivity.class));
        ((EditText) a.findViewById(R.id.et_name)).setText("钱同学");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13955557777");
        TutorUser.choose(a, R.id.ll_gender, "男");
        avatar(a);
        TutorUser.choose(a, R.id.ll_now_job, "在校大学生");
        DxsAddInfoActivity job = TutorUser.open(DxsAddInfoActivity.class, new Intent(a, DxsAddInfoActivity.class));
        ((EditText) job.findViewById(R.id.et_dx)).setText("北京大学");
        ((EditText) job.findViewById(R.id.et_zy)).setText("物理");
        // University and major are filled but the grade is missing, so the form rejects the
        // submit.
        submitExpecting(job, "请填写完整的信息");
        TutorUser.choose(job, R.id.ll_nj, null);
        // Confirming the grade wheel without scrolling picks its first value, 大一.
        assertEquals("大一", ((TextView) job.findViewById(R.id.tv_nj)).getText().toString());
        job.findViewById(R.id.tv_submit).performClick();
        answer(a, DxsAddInfoActivity.class, job);
        address(a);
        a.findViewById(R.id.ll_add_course).performClick();
        AddCourseActivity course = TutorUser.open(AddCourseActivity.class, add(AddCourseActivity.class));
        TutorUser.choose(course, R.id.ll_nj, null);
        TutorUser.choose(course, R.id.ll_course, null);
        ((EditText) course.findViewById(R.id.et_prize)).setText("100");
        ((EditText) course.findViewById(R.id.et_time)).setText("周日");
        course.findViewById(R.id.tv_submit).performClick();
        answer(a, AddCourseActivity.class, course);

        submitExpecting(a, "发布成功");
        // The college details sit under the key spelled colleage.
        JsonObject college = me.call("GET", "/zjj/getMyDetail", "teacher", null).getAsJsonObject("info")
                .getAsJsonObject("jobInfo").getAsJsonObject("colleage");
        assertEquals("北京大学", college.get("university").getAsString());
        assertEquals("大一", college.get("grade").getAsString());
        assertEquals("物理", college.get("specialty").getAsString());
        // A second user on the parents side lists teachers; the only published profile comes
        // first.
        JsonObject listed = new TutorUser("13800000062").call("GET", "/zjj/getTeacherOrpartentsList", "parents", null)
                .getAsJsonArray("info").get(0).getAsJsonObject();
        assertEquals("钱同学", listed.getAsJsonObject("items").get("name").getAsString());
    }
}
