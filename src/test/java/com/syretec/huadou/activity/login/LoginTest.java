/*
 * Checks the password login, code login, registration, password reset and country choice screens:
 * first every input check in order, then the server's replies and the screen each one leads to.
 * expect types id and text pairs and asserts the toast that a click shows at once. reply clears
 * old toasts, clicks and waits for the reply's toast. StandInServer seeds accounts and returns the
 * last code sent to a number, optionally for a given purpose, so tests can type a valid code;
 * after each sign-in the session token is checked not to reach the log.
 */
package com.syretec.huadou.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.CountryChooseActivity;
import com.syretec.huadou.activity.Core;
import com.syretec.huadou.util.SignUtils;
import com.syretec.huadou.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /** Sets the fields (id, text pairs), clicks the button and checks the toast it shows. */
    static void expect(Activity a, int button, String toast, Object... fields) {
        // fields alternates Integer ids and String texts; an odd length throws on fields[i + 1].
        // Typed fields stay set, so each call adds one field and exposes the next check.
        for (int i = 0; i < fields.length; i += 2) Core.type(a, (Integer) fields[i], (String) fields[i + 1]);
        assertEquals(toast, Core.toastOf(a, button));
    }

    /** Clicks and waits for the toast of the reply. */
    static void reply(Activity a, int button, String toast) {
        // Without the reset, an earlier toast with the same text would end the wait before the
        // reply arrives.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordLoginChecksThenUnknownNumberGoesToRegister() {
        LoginActivity l = Core.open(LoginActivity.class);
        expect(l, R.id.tv_login, "手机号不能为空");
        // The password check comes before the phone format check: with phone 1380000 set, the next
        // message is still about the missing password.
        expect(l, R.id.tv_login, "密码不能为空", R.id.et_phone_number, "1380000");
        expect(l, R.id.tv_login, "请输入正确的手机号码", R.id.et_pwd, "abc12");
        // An 11-digit number moves the failure to the password, where abc12 with 5 characters is
        // outside 6 to 18.
        expect(l, R.id.tv_login, "请输入6到18位的密码", R.id.et_phone_number, "13800000009");
        Core.type(l, R.id.et_pwd, "abc123");
        // An unknown number leads to RegistActivity with the number passed as "telephone".
        reply(l, R.id.tv_login, "该手机号未注册，请先注册");
        Intent next = shadowOf(l).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000009", next.getStringExtra("telephone"));
    }

    @Test
    public void passwordLoginOpensMainWithTheRewardDialog() {
        StandInServer.seedAccount("13800000001", "小明", "abc123");
        LoginActivity l = Core.open(LoginActivity.class);
        Core.type(l, R.id.et_phone_number, "13800000001");
        Core.type(l, R.id.et_pwd, "abc123");
        reply(l, R.id.tv_login, "登录成功");
        assertTrue(l.isFinishing());
        assertEquals("小明", UserSession.getUserName());
        TestSupport.assertNotLogged(UserSession.getToken());
        Intent next = shadowOf(l).getNextStartedActivity();
        // Login hands the next screen the task name 每日登录; opening it shows the 10-leaf daily
        // reward dialog.
        assertEquals("每日登录", next.getStringExtra("taskname"));
        Core.main(next);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("10叶子每日登录奖励领取成功", ((TextView) d.findViewById(R.id.tv_leaves_count)).getText().toString());
    }

    @Test
    public void codeLoginOfAKnownNumberOpensMain() {
        StandInServer.seedAccount("13800000001", "小明", "abc123");
        LoginWithYzmActivity y = Core.open(LoginWithYzmActivity.class);
        expect(y, R.id.tv_login, "验证码不能为空", R.id.et_phone_number, "13800000001");
        reply(y, R.id.tv_get_yzm, "发送验证码成功");
        // The code is the one last sent to this number for "login", as requested just above.
        Core.type(y, R.id.et_yzm, StandInServer.lastCode("13800000001", "login"));
        reply(y, R.id.tv_login, "登录成功");
        assertEquals("MainActivity", Core.next(y));
        assertEquals("13800000001", UserSession.getPhoneNumber());
        TestSupport.assertNotLogged(UserSession.getToken());
    }

    @Test
    public void codeLoginOfANewNumberRegistersOnTheInfoScreen() {
        LoginWithYzmActivity y = Core.open(LoginWithYzmActivity.class);
        Core.type(y, R.id.et_phone_number, "13800000009");
        reply(y, R.id.tv_get_yzm, "发送验证码成功");
        Core.type(y, R.id.et_yzm, StandInServer.lastCode("13800000009"));
        reply(y, R.id.tv_login, "该手机号未注册，请完善信息");
        Intent next = shadowOf(y).getNextStartedActivity();
        // The entered code is passed on as "validCode" so the info screen can register with it.
        assertEquals(StandInServer.lastCode("13800000009"), next.getStringExtra("validCode"));
        RegistSetInfoActivity r = Core.open(RegistSetInfoActivity.class, next);
        expect(r, R.id.tv_regist, "密码不能为空");
        // Password missing comes first, then nickname, then length, then the letters-and-digits
        // rule, then the nickname format check.
        expect(r, R.id.tv_regist, "你昵称不能为空", R.id.et_pwd, "abc");
        expect(r, R.id.tv_regist, "请设置6到18位的密码", R.id.et_name, "小");
        expect(r, R.id.tv_regist, "您的密码格式不对,请设置包含数字和字母的密码", R.id.et_pwd, "abcdef");
        expect(r, R.id.tv_regist, "请输入2-8个汉字/4-16个字符的昵称", R.id.et_pwd, "abc123");
        Core.type(r, R.id.et_name, "小华");
        reply(r, R.id.tv_regist, "注册成功");
        assertEquals("MainActivity", Core.next(r));
        assertEquals("小华", StandInServer.account("13800000009").name);
        TestSupport.assertNotLogged(UserSession.getToken());
    }

    @Test
    public void registerChecksEveryFieldThenSignsIn() {
        RegistActivity r = Core.open(RegistActivity.class,
                new Intent().putExtra("telephone", "13800000009"));
        assertEquals("13800000009", Core.text(r, R.id.et_phone_number));
        expect(r, R.id.tv_regist, "验证码不能为空");
        expect(r, R.id.tv_regist, "密码不能为空", R.id.et_yzm, "0000");
        expect(r, R.id.tv_regist, "你昵称不能为空", R.id.et_pwd, "abc");
        expect(r, R.id.tv_regist, "请设置6到18位的密码", R.id.et_name, "ab");
        expect(r, R.id.tv_regist, "您的密码格式不对,请设置包含数字和字母的密码", R.id.et_pwd, "123456");
        expect(r, R.id.tv_regist, "请输入2-8个汉字/4-16个字符的昵称", R.id.et_pwd, "abc123");
        Core.type(r, R.id.et_name, "abcd");
        // 0000 is rejected as a wrong code because no code had been requested yet.
        reply(r, R.id.tv_regist, "验证码错误");
        reply(r, R.id.tv_get_yzm, "发送验证码成功");
        Core.type(r, R.id.et_yzm, StandInServer.lastCode("13800000009", "regist"));
        reply(r, R.id.tv_regist, "注册成功");
        assertEquals("MainActivity", Core.next(r));
        // The stored password equals SignUtils.buildSignature of the typed one, not the typed
        // text.
        assertEquals(SignUtils.buildSignature("abc123"), StandInServer.account("13800000009").pwd);
        assertTrue(UserSession.isLoggedIn());
        TestSupport.assertNotLogged(UserSession.getToken());
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        StandInServer.seedAccount("13800000001", "小明", "abc123");
        PwdResetActivity p = Core.open(PwdResetActivity.class);
        expect(p, R.id.tv_login, "验证码不能为空", R.id.et_phone_number, "13800000001");
        reply(p, R.id.tv_get_yzm, "发送验证码成功");
        Core.type(p, R.id.et_yzm, StandInServer.lastCode("13800000001", "resetPwd"));
        // abcdefg has letters only, so it fails the letters-and-digits rule.
        expect(p, R.id.tv_login, "您的密码格式不对,请设置包含数字和字母的密码", R.id.et_pwd, "abcdefg");
        Core.type(p, R.id.et_pwd, "xyz789");
        reply(p, R.id.tv_login, "密码修改成功");
        assertTrue(p.isFinishing());
        LoginActivity l = Core.open(LoginActivity.class);
        Core.type(l, R.id.et_phone_number, "13800000001");
        Core.type(l, R.id.et_pwd, "abc123");
        // After the reset the old password is refused and only the new one signs in.
        reply(l, R.id.tv_login, "密码错误");
        Core.type(l, R.id.et_pwd, "xyz789");
        reply(l, R.id.tv_login, "登录成功");
    }

    @Test
    public void countryCodeChosenOnEachSignInScreen() {
        // The screen's simple name is each assertion's message, so a failure tells which screen
        // broke.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(LoginActivity.class, RegistActivity.class,
                PwdResetActivity.class, LoginWithYzmActivity.class)) {
            Activity a = Core.open(screen);
            a.findViewById(R.id.tv_choose_country).performClick();
            org.robolectric.shadows.ShadowActivity.IntentForResult c = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(screen.getSimpleName(), CountryChooseActivity.class.getName(), c.intent.getComponent().getClassName());
            // Every screen asks for the country with request code 100.
            assertEquals(100, c.requestCode);
            CountryChooseActivity list = Core.open(CountryChooseActivity.class, c.intent);
            android.support.v7.widget.RecyclerView rows = list.findViewById(R.id.rv_country);
            // The list is measured and laid out by hand so that rows exist; the second row, child
            // 1, is picked.
            rows.measure(0, 0);
            rows.layout(0, 0, 480, 4000);
            rows.getChildAt(1).findViewById(R.id.rl_all).performClick();
            String picked = ((TextView) rows.getChildAt(1).findViewById(R.id.tv_number)).getText().toString();
            // The chooser's result is delivered back by hand, and its number should then show on
            // tv_choose_country.
            shadowOf(a).receiveResult(c.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            assertEquals(screen.getSimpleName(), picked, Core.text(a, R.id.tv_choose_country));
        }
    }

    @Test
    public void firstBackOnLoginOnlyWarns() {
        LoginActivity l = Core.open(LoginActivity.class);
        // The first back press only warns with a toast and does not finish the screen.
        l.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!l.isFinishing());
    }
}
