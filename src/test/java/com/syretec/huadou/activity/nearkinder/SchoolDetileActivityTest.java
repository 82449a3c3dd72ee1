/*
 * Tests SchoolDetileActivity against StandInServer state. setUp signs in a "mom" and seeds one
 * school with a description, two banners, three works and one earlier rating. Each test opens the
 * page with the school id extra and waits for the name to load, then taps and checks both the
 * views and the school or member records on the server. Sub-screens (the image viewer, the rating
 * and the child info screen) are started by replaying the intent the page fired, and their results
 * are fed back with receiveResult.
 */
package com.syretec.huadou.activity.nearkinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.KinderApi;
import standin.StandInServer;
import standin.State;

/** Job 3: a school's page, its report, call, favourite, rating and enrolment. */
@RunWith(RobolectricTestRunner.class)
public class SchoolDetileActivityTest {
    /**
     * The signed-in identity whose member records the tests check.
     */
    private State.SubUser mom;
    /**
     * The server's school record; tests change its fields before opening the page and read them
     * back afterwards.
     */
    private KinderApi.School school;
    /**
     * The page most recently opened; each open() replaces it.
     */
    private SchoolDetileActivity page;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        mom = Kinder.signIn("13800000021", "mom");
        school = KinderApi.addSchool(StandInServer.state(), "owner", "阳光幼儿园", 30, 120);
        school.des = "园所介绍";
        school.banners = Arrays.asList("http://img/b1.png", "http://img/b2.png");
        school.works = Arrays.asList("http://img/w1.png", "http://img/w2.png", "http://img/w3.png");
        // Ratings are keyed by user id; this one earlier rater gives the count of 1 and the score
        // checked in the first test.
        school.ratings.put("someone", new int[]{5, 4, 3, 7});
    }

    private void open() {
        // Waiting for the name means the detail reply has been applied before any assertion runs.
        page = Kinder.start(SchoolDetileActivity.class, new Intent().putExtra("LOCATION_SCHOOL_ID", school.id));
        TestSupport.waitFor(() -> "阳光幼儿园".equals(Kinder.text(page, R.id.school_name)));
    }

    @Test
    public void showsTheSchoolAndItsWorksAndTakesAReportAndAFavourite() {
        open();
        // The expected address is the school's name followed by 地址.
        assertEquals("阳光幼儿园地址", Kinder.text(page, R.id.school_location));
        assertEquals("园所介绍", Kinder.text(page, R.id.tv_school_desc));
        // The seeded scores 5, 4, 3 and 7 average 19 / 4 = 4.75, shown to one place as 4.8.
        assertEquals("4.8", Kinder.text(page, R.id.tv_score));
        assertEquals("已有1人评论", Kinder.text(page, R.id.tv_score_count));
        // One indicator dot per banner, two here.
        assertEquals(2, ((LinearLayout) page.findViewById(R.id.ll_points)).getChildCount());
        assertEquals(Integer.MAX_VALUE, ((ViewPager) page.findViewById(R.id.school_viewpage)).getAdapter().getCount());
        // Opening the page counts one look on the school and puts it in the member's recent list.
        TestSupport.waitFor(() -> school.look == 1);
        assertEquals(Arrays.asList(school.id), Kinder.store().member(mom.userID).recent);

        LinearLayout works = (LinearLayout) page.findViewById(R.id.ll_works);
        assertEquals(3, works.getChildCount());
        // Tapping the third work opens the viewer on index 2.
        works.getChildAt(2).findViewById(R.id.img).performClick();
        ImageLookActivity viewer = Kinder.follow(page, ImageLookActivity.class);
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.iv_vp)).getCurrentItem());
        ((ViewPager) viewer.findViewById(R.id.iv_vp)).getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());

        // The report entry opens a dialog, and its reason is picked by its text.
        page.findViewById(R.id.tv_jiucuo).performClick();
        Kinder.tapInDialog("地址搬迁");
        TestSupport.waitFor(() -> !school.reports.isEmpty());
        TestSupport.waitFor(() -> "纠错成功".equals(ShadowToast.getTextOfLatestToast()));
        // The report is stored as the user id, a colon and the reason.
        assertEquals(mom.userID + ": 地址搬迁", school.reports.get(0));

        assertEquals("收藏", Kinder.text(page, R.id.btn_coll));
        page.findViewById(R.id.btn_coll).performClick();
        TestSupport.waitFor(() -> "已收藏".equals(Kinder.text(page, R.id.btn_coll)));
        assertEquals("您收藏的样子真美~", ShadowToast.getTextOfLatestToast());
        assertTrue(Kinder.store().member(mom.userID).favourites.contains(school.id));
        // Reopening reads the favourite state from the server, so 已收藏 must persist.
        open();
        assertEquals("已收藏", Kinder.text(page, R.id.btn_coll));
    }

    @Test
    public void callingAsksForThePermissionFirst() {
        open();
        page.findViewById(R.id.school_phone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.school_phone).performClick();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }

    @Test
    public void aRatingNeedsEveryBarAndThenMarksTheSchoolRated() {
        open();
        page.findViewById(R.id.btn_assess).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        // The page uses request code 102 for the rating and 101 for enrolment.
        assertEquals(102, asked.requestCode);
        KIndPingxingActivity rating = Kinder.start(KIndPingxingActivity.class, asked.intent);
        assertEquals("阳光幼儿园", Kinder.text(rating, R.id.tv_name));
        ((RatingBar) rating.findViewById(R.id.rb_1)).setRating(5);
        ((RatingBar) rating.findViewById(R.id.rb_2)).setRating(4);
        ((RatingBar) rating.findViewById(R.id.rb_3)).setRating(3);
        rating.findViewById(R.id.tv_submit).performClick();
        assertEquals("请至少给幼儿园评价一颗星哦", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.rb_4)).setRating(4);
        assertEquals("4.0", Kinder.text(rating, R.id.tv_score));
        assertEquals("较丰富", Kinder.text(rating, R.id.tv_4));
        rating.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(rating::isFinishing);
        assertEquals("评星成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(rating).getResultCode());
        assertEquals(Arrays.toString(new int[]{5, 4, 3, 4}), Arrays.toString(school.ratings.get(mom.userID)));

        // Delivers the rating screen's result to the page as the system would after it finished,
        // which switches the button to 已评星.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("已评星", Kinder.text(page, R.id.btn_assess));
        open();
        assertEquals("已评星", Kinder.text(page, R.id.btn_assess));
        // The ratings now hold two entries, the seeded one and this user's.
        assertEquals("已有2人评论", Kinder.text(page, R.id.tv_score_count));
    }

    @Test
    public void enrolsWithTheChildsInfoAndCancels() {
        KinderApi.Student child = new KinderApi.Student();
        child.stuID = "s1";
        child.name = "小宝";
        child.gender = "女";
        child.birthday = "2019-05-01";
        child.telephone = "13900000000";
        // The child's record is attached to the member before the page opens, so the info screen
        // can load it.
        Kinder.store().member(mom.userID).student = child;
        open();
        assertEquals("预约报名", Kinder.text(page, R.id.btn_appointment));
        page.findViewById(R.id.btn_appointment).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(101, asked.requestCode);
        KindChildInfoActivity info = Kinder.start(KindChildInfoActivity.class, asked.intent);
        TestSupport.waitFor(() -> "小宝".equals(Kinder.text(info, R.id.tv_name)));
        assertEquals("提交预约", Kinder.text(info, R.id.tv_return));
        info.findViewById(R.id.tv_return).performClick();
        TestSupport.waitFor(info::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Kinder.store().member(mom.userID).enrolls.contains(school.id));

        // After the result, the button turns into a cancel that works directly, with no
        // sub-screen, and empties the enrolment list.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("取消预约", Kinder.text(page, R.id.btn_appointment));
        page.findViewById(R.id.btn_appointment).performClick();
        TestSupport.waitFor(() -> "预约报名".equals(Kinder.text(page, R.id.btn_appointment)));
        assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Kinder.store().member(mom.userID).enrolls.isEmpty());
    }
}
