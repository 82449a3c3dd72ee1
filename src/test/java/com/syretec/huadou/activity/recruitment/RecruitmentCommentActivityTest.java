/*
 * Robolectric tests of RecruitmentCommentActivity, whose list depends on the "type" extra it is
 * started with. Before each test, setUp makes an employer and a seeker, and the employer publishes
 * one job. Each test signs a user in with a role, opens the screen through open(), and then reads
 * rows with list() and text(). The tests cover the empty texts for a seeker, the applicants and
 * jobs an employer sees, and paging up to the total number of jobs. UploadPositionActivityTest
 * reuses open, list and text, which is why they are static and package-visible.
 */
package com.syretec.huadou.activity.recruitment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "my" lists: rows by identity, the empty texts, paging to the server's total, and a row opening the entry. */
@RunWith(RobolectricTestRunner.class)
public class RecruitmentCommentActivityTest {
    /**
     * setUp sets these again before every test, so each test starts with one published job and no
     * applications.
     */
    private RecruitUser employer, seeker;
    private String jobId;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        employer = new RecruitUser("13800000001");
        seeker = new RecruitUser("13800000002");
        // publish returns the new job's id; it is later passed to the apply call and compared with
        // the "id" extra of the detail intent.
        jobId = employer.publish(116.41, 39.92, "保育员", "3000-5000", "阳光幼儿园", "海淀区", "大专", "2027-03-01");
    }

    /**
     * setup() takes the activity through create, start and resume; the wait then blocks until the
     * fl_loading overlay is GONE, so the caller sees either the loaded rows or the no_data view.
     */
    static RecruitmentCommentActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecruitmentCommentActivity.class).putExtra("type", type);
        final RecruitmentCommentActivity a = Robolectric.buildActivity(RecruitmentCommentActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        return a;
    }

    /** The text of a view in a row or a screen. */
    static String text(Object in, int id) {
        // A row View is searched directly; an Activity is searched through its window's decor
        // view. Any other object throws ClassCastException, and an id that is absent throws
        // NullPointerException.
        View v = in instanceof View ? (View) in : ((android.app.Activity) in).getWindow().getDecorView();
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static RecyclerView list(RecruitmentCommentActivity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    @Test
    public void seekerSeesEmptyTextsThenTheJobItAppliedToAndOpensIt() {
        // The seeker signs in with the "interview" role before anything is opened, since the list
        // is fetched for the signed-in user.
        seeker.signIn("interview");
        RecruitmentCommentActivity sent = open("sendRecord");
        // Before any application, the no_data view is shown, and tv_intro holds the empty text for
        // this list type.
        assertEquals(View.VISIBLE, sent.findViewById(R.id.no_data).getVisibility());
        assertEquals("您还没有投递过哦～", text(sent, R.id.tv_intro));
        assertEquals("投递记录", text(sent, R.id.tv_header));
        // The collect list is a separate screen, opened fresh with its own type, and it has its
        // own empty text.
        assertEquals("您还没有收藏过哦～", text(open("interviewCollect"), R.id.tv_intro));

        // The application is made after the first screen has loaded, so a new screen is opened to
        // fetch the list again.
        seeker.control("/s0/ypz/control", jobId, "apply");
        RecruitmentCommentActivity a = open("sendRecord");
        assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());
        View row = list(a).getChildAt(0);
        assertEquals("保育员", text(row, R.id.tv_job_name));
        assertEquals("阳光幼儿园", text(row, R.id.tv_school_name));
        // The click goes on the rl_employ container of the row; the started intent carries the job
        // id and the school name as extras.
        row.findViewById(R.id.rl_employ).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PositionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(jobId, next.getStringExtra("id"));
        assertEquals("阳光幼儿园", next.getStringExtra("name"));
    }

    @Test
    public void employerSeesApplicantsResumesItsJobsAndAnEmptyCollection() {
        // A third user applies before the seeker, so two applications exist in a known order.
        RecruitUser first = new RecruitUser("13800000003");
        first.resume("王芳", "1997-02-03", "山东", "本科", "3-5年", "配班老师", "5000", "有耐心");
        first.control("/s0/ypz/control", jobId, "apply");
        seeker.resume("李华", "1998-05-06", "河北", "大专", "1-3年", "保育员", "4000", "喜欢孩子");
        seeker.control("/s0/ypz/control", jobId, "apply");
        // The employer signs in only after both applications exist, so the applicant list already
        // holds them on first load.
        employer.signIn("employ");
        assertEquals("您还没有收藏过哦～", text(open("employCollect"), R.id.tv_intro));

        // The latest applicant first.
        RecruitmentCommentActivity got = open("employInterview");
        // The earlier applicant is at index 1 because the newest application comes first.
        assertEquals("王芳", text(list(got).getChildAt(1), R.id.tv_interview_name));
        View row = list(got).getChildAt(0);
        // Applicant rows hide the job block rl_employ and use rl_interview instead.
        assertEquals(View.GONE, row.findViewById(R.id.rl_employ).getVisibility());
        assertEquals("李华", text(row, R.id.tv_interview_name));
        // The resume's pay "4000" is shown with the 薪资 prefix, and the wanted position with the
        // "在找 " prefix.
        assertEquals("薪资4000", text(row, R.id.tv_interview_pay));
        assertEquals("在找 保育员", text(row, R.id.tv_interview_position));
        row.findViewById(R.id.rl_interview).performClick();
        // Tapping an applicant opens a screen whose "id" extra is the applicant's sub-user id, not
        // the id of the main account.
        assertEquals(seeker.sub.userID, shadowOf(got).getNextStartedActivity().getStringExtra("id"));

        RecruitmentCommentActivity mine = open("employPosition");
        assertEquals("已发布职位", text(mine, R.id.tv_header));
        // The jobs the employer published are shown with the pay range as it was published.
        assertEquals("3000-5000", text(list(mine).getChildAt(0), R.id.tv_job_pay));
    }

    @Test
    public void scrollingLoadsTheNextPageStopsAtTheServerTotalAndARefreshStartsOver() throws Exception {
        // Together with the job from setUp, this makes 25 jobs, which is one full page of 20 plus
        // 5 more.
        for (int i = 1; i < 25; i++) employer.publish(116.4, 39.9, "职位" + i, "2000-3000", "园" + i, "朝阳区", "不限", "2027-01-01");
        employer.signIn("employ");
        final RecruitmentCommentActivity a = open("employPosition");
        final RecyclerView list = list(a);
        // The first load brings only the first page of 20 rows.
        assertEquals(20, list.getAdapter().getItemCount());
        // A scroll far past the end reaches the last row and loads the next page; the wait ends
        // once all 25 are in the adapter.
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 25);
        // A second scroll to the end, after the total has been reached, must not add rows; the
        // count is checked again after the wait.
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> true);
        assertEquals(25, list.getAdapter().getItemCount());

        // A pull to refresh, then a scroll before its reply: only the footer row is left to show.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        // The scroll happens before the refresh reply arrives, while the list has been cleared for
        // the new load.
        list.scrollBy(0, -100000);
        assertEquals(1, list.getChildCount());
        // Once the reply arrives, the list holds only the first page of 20 again, not the 25 that
        // were there before.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);
    }
}
