/*
 * Tests PositionDetailActivity for both identities. setUp seeds an employer and a seeker and
 * publishes one job through the server's own API. open passes the id and name extras and waits for
 * the loading view to hide. tap resets toasts, clicks and waits for the expected toast, so each
 * check sees only the toast from that click. The tests cover the seeker's collect toggle and
 * single application, the employer's view of a resume and of its own job, and an unknown id.
 */
package com.syretec.huadou.activity.recruitment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.RecruitSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** One job or resume: its rows, 收藏 ↔ 已收藏, and 投递 once. */
@RunWith(RobolectricTestRunner.class)
public class PositionDetailActivityTest {
    private RecruitUser employer, seeker;
    private String jobId;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        employer = new RecruitUser("13800000001");
        seeker = new RecruitUser("13800000002");
        // Six texts fill the job template in order, so the detail shows six rows.
        jobId = employer.publish(116.41, 39.92, "保育员", "3000-5000", "阳光幼儿园", "海淀区", "大专", "2027-03-01");
    }

    private PositionDetailActivity open(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PositionDetailActivity.class)
                .putExtra("id", id).putExtra("name", name);
        final PositionDetailActivity a = Robolectric.buildActivity(PositionDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        return a;
    }

    private static TextView text(PositionDetailActivity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static void tap(PositionDetailActivity a, int id, final String toast) {
        // Without the reset, a matching toast from an earlier tap could end the wait at once.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void seekerSeesTheJobCollectsUncollectsAndAppliesOnce() {
        seeker.signIn("interview");
        PositionDetailActivity a = open(jobId, "阳光幼儿园");
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_root_contain);
        // Row 1 holds the salary (薪资待遇) filled as "3000-5000".
        assertEquals(6, rows.getChildCount());
        assertEquals("薪资待遇", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("3000-5000", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_contents)).getText().toString());
        // The header shows the name extra.
        assertEquals("阳光幼儿园", text(a, R.id.tv_header).getText().toString());
        assertEquals("收藏", text(a, R.id.tv_collect).getText().toString());

        tap(a, R.id.tv_collect, "收藏成功");
        assertEquals("已收藏", text(a, R.id.tv_collect).getText().toString());
        tap(a, R.id.tv_collect, "取消收藏");
        assertEquals("收藏", text(a, R.id.tv_collect).getText().toString());

        assertEquals("投递", text(a, R.id.tv_send).getText().toString());
        tap(a, R.id.tv_send, "投递成功");
        assertEquals("已投递", text(a, R.id.tv_send).getText().toString());
        // A second application is refused with a toast and the state is unchanged.
        tap(a, R.id.tv_send, "不能重复投递哦~");

        // Opened again, the entry shows what the server kept.
        PositionDetailActivity again = open(jobId, "阳光幼儿园");
        assertEquals("已投递", text(again, R.id.tv_send).getText().toString());
        // Uncollecting was kept by the server too, so the reopened page shows 收藏.
        assertEquals("收藏", text(again, R.id.tv_collect).getText().toString());
        tap(again, R.id.tv_send, "不能重复投递哦~");
    }

    @Test
    public void employerCollectsAResumeButCannotApplyAndSeesNoButtonsOnItsOwnJob() {
        seeker.resume("李华", "1998-05-06", "河北", "大专", "1-3年", "保育员", "4000", "喜欢孩子");
        employer.signIn("employ");
        RecruitSession.setListType("homepage");
        // With list type "homepage" the id is the seeker's sub user id, and the page shows the
        // eight resume rows with no 投递 button.
        PositionDetailActivity a = open(seeker.sub.userID, "李华");
        assertEquals(8, ((LinearLayout) a.findViewById(R.id.ll_root_contain)).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.tv_send).getVisibility());
        tap(a, R.id.tv_collect, "收藏成功");
        assertEquals("已收藏", open(seeker.sub.userID, "李华").<TextView>findViewById(R.id.tv_collect).getText().toString());

        // With "employPosition" the employer's own job shows its six rows but no collect button.
        RecruitSession.setListType("employPosition");
        PositionDetailActivity own = open(jobId, "阳光幼儿园");
        assertEquals(6, ((LinearLayout) own.findViewById(R.id.ll_root_contain)).getChildCount());
        assertEquals(View.GONE, own.findViewById(R.id.tv_collect).getVisibility());
    }

    @Test
    public void anEntryTheServerDoesNotHaveShowsDataErrorAndNoRows() {
        seeker.signIn("interview");
        // An id the server does not know yields the 数据异常 toast and no rows.
        PositionDetailActivity a = open("nope", "");
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.ll_root_contain)).getChildCount());
    }
}
