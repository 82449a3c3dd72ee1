/*
 * Tests the main screen against StandInServer, using a tall screen qualifier so that more rows lay
 * out. setUp resets the app and signs in one account through Core. Each test opens MainActivity
 * and waits with Core.waitFor for the asynchronous page loads, and tearDown settles any requests
 * still running. The tests cover the home page with its leaf count, rank list, banners and daily
 * reward dialog, the update offer, the task and me tabs, session expiry at launch and on resume, a
 * rebuilt home view, the offline layout and the back-press warning.
 */
package com.syretec.huadou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.request.BaseRequest;
import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import standin.CoinsApi;
import standin.HomeApi;
import standin.StandInServer;
import standin.State;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MainActivityTest {
    /**
     * The signed-in account; tests change server-side fields such as lastRewardDay or doneTasks
     * before they open the screen.
     */
    private State.Account me;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        me = Core.signIn("13800000001", "小明");
    }

    /** The main screen asks for several pages at once: their answers must not reach the next test. */
    @After
    public void tearDown() {
        Core.settle();
    }

    private static String row(RecyclerView rv, int i, int id) {
        // Reads a laid-out child, so the row must be on screen; callers wait for the child count
        // first.
        return ((TextView) rv.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsLeavesRankListAndBanners() {
        // A second account with 100 leaves added, which the rank list is expected to show in first
        // place.
        StandInServer.seedAccount("13800000002", "小红", "abc123").addLeaves("测试", 100);
        MainActivity m = Core.main();
        RecyclerView rv = m.findViewById(R.id.rv_doudou);
        // Three children are the header plus two ranked rows; the banner pager and its image must
        // also be showing before anything is read.
        Core.waitFor(() -> rv.getChildCount() == 3 && m.findViewById(R.id.vp).getVisibility() == View.VISIBLE
                && m.findViewById(R.id.iv) != null);
        assertEquals("我的叶子数：10", Core.text(m, R.id.tv_leaveas));
        assertEquals("2", Core.text(m, R.id.tv_me_count));
        assertEquals(HomeApi.home(StandInServer.state()).notice, Core.text(m, R.id.TextViewNotice));
        assertEquals("1.小红", row(rv, 1, R.id.tv_name));
        assertEquals("10", row(rv, 2, R.id.tv_doudou));
        // The account has not been rewarded today, so opening the screen shows the daily login
        // reward dialog.
        assertEquals("10叶子每日登录奖励领取成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_leaves_count)).getText().toString());
        m.findViewById(R.id.iv).performClick();
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Finds the slide whose name matches the opened title and checks that its target URL was
        // passed on unchanged.
        for (HomeApi.Slide s : HomeApi.home(StandInServer.state()).slides) {
            if (s.name.equals(web.getStringExtra("title"))) assertEquals(s.targetUrl, web.getStringExtra("url"));
        }
        assertTrue(web.getStringExtra("url").startsWith(StandInServer.baseUrl()));
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdate() {
        // Marks today's reward as already given, so the only dialog that can appear is the update
        // offer.
        me.lastRewardDay = State.today();
        // Sets a version code and name on the server's release record that the app is expected to
        // treat as newer.
        CoinsApi.release(StandInServer.state()).versionCode = 1111;
        CoinsApi.release(StandInServer.state()).versionName = "1.1.1";
        MainActivity m = Core.main();
        Core.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gxnr) != null);
        assertEquals("版本1.1.1：", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gxnr)).getText().toString());
    }

    @Test
    public void sameVersionAndNoRewardShowNoDialog() {
        me.lastRewardDay = State.today();
        MainActivity m = Core.main();
        // Waits for the data layout and the ranked rows, so loading has finished before the test
        // asserts that no dialog appeared.
        Core.waitFor(() -> m.findViewById(R.id.ll_hasdata).getVisibility() == View.VISIBLE
                && ((RecyclerView) m.findViewById(R.id.rv_doudou)).getChildCount() > 1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tasksShowRewardsAndDoneMarksAndOpenTheirSections() {
        // Task 005 is marked done on the server; the K12 row is expected to read as completed
        // while the other rows keep their to-do label.
        me.doneTasks.add("005");
        MainActivity m = Core.main();
        m.findViewById(R.id.rl_task).performClick();
        Core.waitFor(() -> "已完成".equals(Core.text(m, R.id.tv_isenter_k12)));
        assertEquals(" 10 ", Core.text(m, R.id.tv_login_leaves));
        assertEquals(" 50 ", Core.text(m, R.id.tv_invite_leaves));
        assertEquals("去完成", Core.text(m, R.id.tv_isenter_twj));
        // Drops intents started during loading, so the next reads return only those started by the
        // clicks.
        shadowOf(m).clearNextStartedActivities();
        m.findViewById(R.id.ll_k12).performClick();
        // The completed K12 task passes isK12OK as true, while the unfinished toy task below
        // passes isToyOK as false.
        assertTrue(shadowOf(m).getNextStartedActivity().getBooleanExtra("isK12OK", false));
        m.findViewById(R.id.ll_to_toy).performClick();
        Intent toy = shadowOf(m).getNextStartedActivity();
        // Compares only the last segment of the class name.
        assertEquals("FamilyToyActivity", toy.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertFalse(toy.getBooleanExtra("isToyOK", true));
    }

    @Test
    public void meShowsTheNameAndItsRowsOpenTheirScreens() {
        MainActivity m = Core.main();
        m.findViewById(R.id.rl_my).performClick();
        // After the me tab is tapped, fragment index 2 is the me page.
        View page = m.getSupportFragmentManager().getFragments().get(2).getView();
        assertEquals("小明", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        shadowOf(m).clearNextStartedActivities();
        int[] rows = {R.id.ll_myleaves, R.id.ll_mymoney, R.id.ll_mytask, R.id.ll_setting};
        String[] screens = {"MyLeavesListActivity", "MyPriceActivity", "DoTaskActivity", "SettingActivity"};
        // Each row click must start its matching screen, in order; Core.next is compared with the
        // short screen name.
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            assertEquals(screens[i], Core.next(m));
        }
    }

    @Test
    public void unknownTokenSendsTheUserToLogin() {
        // Overwrites the saved session with a token the server does not know, before the screen
        // opens.
        UserSession.saveUser(me.userID, "stale", me.inviteCode, me.telephone, me.name);
        MainActivity m = Core.main();
        // Waits for both the cleared session and the closing screen before it checks that login
        // comes next.
        Core.waitFor(() -> !UserSession.isLoggedIn() && m.isFinishing());
        assertEquals("LoginActivity", Core.next(m));
        assertEquals("界面出错了，再试一次吧", Core.text(m, R.id.tv_detail));
    }

    @Test
    public void staleSessionOnResumeEndsOnLoginWithTheAppRunning() {
        me.lastRewardDay = State.today();
        // Built step by step rather than with setup(), and the controller is kept so the test can
        // pause and resume later.
        org.robolectric.android.controller.ActivityController<MainActivity> c = org.robolectric.Robolectric
                .buildActivity(MainActivity.class).create().start().postCreate(null).visible().resume();
        MainActivity m = c.get();
        Core.waitFor(() -> m.findViewById(R.id.iv) != null && m.findViewById(R.id.vp).getVisibility() == View.VISIBLE);
        StandInServer.state().issueToken(me); // signed in elsewhere
        c.pause().resume();
        // Waits until the session is cleared, the screen is closing, and a log line under the
        // huadou tag shows a response carrying tokenOutDate.
        Core.waitFor(() -> !UserSession.isLoggedIn() && m.isFinishing()
                && org.robolectric.shadows.ShadowLog.getLogsForTag("huadou").stream().anyMatch(l -> l.msg.startsWith("ad---{")
                        && l.msg.contains("tokenOutDate")));
        assertEquals("LoginActivity", Core.next(m));
        // Runs ten seconds of pending main-thread work, so delayed tasks from the closed screen
        // finish inside this test.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
    }

    /** The home page's view made again (as a pager does beyond its limit), then a resume reloads it. */
    @Test
    public void homeRefillsARemadeViewAndKeepsOneBannerListener() {
        me.lastRewardDay = State.today();
        org.robolectric.android.controller.ActivityController<MainActivity> c = org.robolectric.Robolectric
                .buildActivity(MainActivity.class).create().start().postCreate(null).visible().resume();
        MainActivity m = c.get();
        Core.waitFor(() -> m.findViewById(R.id.iv) != null && m.findViewById(R.id.vp).getVisibility() == View.VISIBLE);
        // Settles outstanding requests before the fragment's view is rebuilt.
        Core.settle();
        android.support.v4.app.Fragment home = m.getSupportFragmentManager().getFragments().get(0);
        // Detaching and then attaching destroys and recreates the home fragment's view, as a pager
        // does beyond its offscreen limit.
        m.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        m.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        // Switches to the task tab and back to home before the resume.
        m.findViewById(R.id.rl_task).performClick();
        m.findViewById(R.id.rl_main).performClick();
        c.pause().resume();
        RecyclerView rv = home.getView().findViewById(R.id.rv_doudou);
        Core.waitFor(() -> rv.getChildCount() == 2);    // the header and my row
        Core.settle();
        View vp = home.getView().findViewById(R.id.vp);
        // Reads the pager's private listener list: after the rebuild and reload, exactly one
        // listener must remain.
        assertEquals(1, ReflectionHelpers.<java.util.List<?>>getField(vp, "mOnPageChangeListeners").size());
    }

    /** A fresh install has no cached home page to fall back on. */
    @Test
    public void noNetworkLayoutReloadsWhenTheServiceIsBack() {
        // Empties OkGo's static request cache, so no earlier response can fill the home page.
        ReflectionHelpers.<Map<?, ?>>getStaticField(BaseRequest.class, "CACHE").clear();
        StandInServer.down = true;
        MainActivity m = Core.main();
        Core.waitFor(() -> "断网了，请检查您的网络设置".equals(Core.text(m, R.id.tv_detail)));
        assertEquals(View.VISIBLE, m.findViewById(R.id.ll_nodata).getVisibility());
        StandInServer.down = false;
        // 重新加载, again (as a person would) should the first try still meet the closing connection
        Core.waitFor(() -> {
            // Taps reload only while no load is showing, so retries after a failed attempt do not
            // pile up.
            if (m.findViewById(R.id.fl_loading).getVisibility() != View.VISIBLE) m.findViewById(R.id.tv_refresh).performClick();
            return m.findViewById(R.id.ll_hasdata).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, m.findViewById(R.id.ll_nodata).getVisibility());
    }

    @Test
    public void firstBackOnMainOnlyWarns() {
        MainActivity m = Core.main();
        // A single back press only shows the exit warning and leaves the activity running.
        m.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
    }
}
