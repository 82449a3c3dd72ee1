// The app's stand-in server for tests and tries: accounts (codes, register, logins, password reset,
// invite code), the sub-service logins and the section leaves, all on the COIN base /2/xddCoin/.
package standin;

import java.util.regex.Pattern;

final class CoreApi {
    private static final String P = "/2/xddCoin/";
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private CoreApi() {
    }

    static void register(Router r) {
        r.post(P + "getValidCode", CoreApi::getValidCode);
        r.post(P + "userRegister", CoreApi::userRegister);
        r.post(P + "userLogin", CoreApi::userLogin);
        r.post(P + "userCodeLogin", CoreApi::userCodeLogin);
        r.post(P + "resetPassword", CoreApi::resetPassword);
        r.get(P + "getMyInviteCode", CoreApi::getMyInviteCode);
        r.post(P + "zsbLogin", (q, s) -> subLogin(q, s, "zsb/" + q.param("projectType", "")));
        r.post(P + "xqbLogin", (q, s) -> subLogin(q, s, "xqb/" + q.param("userType", "")));
        r.post(P + "postLeaves", CoreApi::postLeaves);
    }

    private static String trim(String v) {
        return v == null ? "" : v.trim();
    }

    /** form telephone, codeType (login | regist | resetPwd) -> flag/message; the code goes to the log. */
    static Object getValidCode(Req q, State s) {
        String phone = trim(q.param("telephone")), kind = trim(q.param("codeType"));
        if (!PHONE.matcher(phone).matches()) return Json.fail("请输入正确的手机号码");
        boolean known = s.accountsByPhone.containsKey(phone);
        switch (kind) {
            case "regist":
                if (known) return Json.fail("该手机号已注册");
                break;
            case "resetPwd":
                if (!known) return Json.fail("该手机号未注册");
                break;
            case "login":
                break;
            default:
                return Json.fail("验证码类型错误");
        }
        String code = s.issueCode(phone, kind);
        System.out.println("[stand-in] verification code " + code + " for " + phone + " (" + kind + ")");
        return Json.ok("message", "验证码已发送");
    }

    /** form name, pwd (signature), beInvitedCode, telephone, validCode (of type regist or login). */
    static Object userRegister(Req q, State s) {
        String phone = trim(q.param("telephone")), name = trim(q.param("name")), pwd = trim(q.param("pwd"));
        String code = trim(q.param("validCode")), invite = trim(q.param("beInvitedCode"));
        if (!PHONE.matcher(phone).matches()) return Json.fail("请输入正确的手机号码");
        if (name.isEmpty() || pwd.isEmpty()) return Json.fail("信息填写不完整");
        String kind = s.codeMatches(phone, "regist", code) ? "regist" : s.codeMatches(phone, "login", code) ? "login" : null;
        if (kind == null) return Json.fail("验证码错误");
        if (s.accountsByPhone.containsKey(phone)) return Json.fail("该手机号已注册");
        State.Account inviter = invite.isEmpty() ? null : s.accountByInviteCode(invite);
        if (!invite.isEmpty() && inviter == null) return Json.fail("邀请码不存在");
        s.useCode(phone, kind);
        State.Account a = s.createAccount(phone, name, pwd, invite.isEmpty() ? null : inviter.inviteCode);
        if (inviter != null) {
            State.Task t = State.task(State.INVITE_TASK);
            inviter.addLeaves(t.name, t.leaves);
        }
        return loggedIn(s, a, "注册成功");
    }

    /** form telephone, pwd (signature) -> RegistBean; isNew:true when the phone is not registered. */
    static Object userLogin(Req q, State s) {
        State.Account a = s.accountsByPhone.get(trim(q.param("telephone")));
        if (a == null) return Json.fail("该手机号未注册，请先注册", "isNew", true);
        if (!a.pwd.equals(trim(q.param("pwd")))) return Json.fail("密码错误", "isNew", false);
        return loggedIn(s, a, "登录成功");
    }

    /** form telephone, validCode (type login) -> RegistBean; isNew:true (code kept) when unregistered. */
    static Object userCodeLogin(Req q, State s) {
        String phone = trim(q.param("telephone"));
        if (!s.codeMatches(phone, "login", trim(q.param("validCode")))) return Json.fail("验证码错误", "isNew", false);
        State.Account a = s.accountsByPhone.get(phone);
        if (a == null) return Json.fail("该手机号未注册，请完善信息", "isNew", true);
        s.useCode(phone, "login");
        return loggedIn(s, a, "登录成功");
    }

    /** A new token, the daily reward when due, and the RegistBean fields. */
    private static Object loggedIn(State s, State.Account a, String message) {
        s.issueToken(a);
        State.Task paid = s.payDailyLogin(a);
        return Json.ok("message", message, "userID", a.userID, "token", a.token, "inviteCode", a.inviteCode,
                "telephone", a.telephone, "name", a.name, "isNew", false,
                "task", paid == null ? null : Json.obj("name", paid.name, "leaves", paid.leaves));
    }

    /** form telephone, validCode (type resetPwd), resetPwd (signature). */
    static Object resetPassword(Req q, State s) {
        String phone = trim(q.param("telephone")), pwd = trim(q.param("resetPwd"));
        State.Account a = s.accountsByPhone.get(phone);
        if (a == null) return Json.fail("该手机号未注册");
        if (!s.codeMatches(phone, "resetPwd", trim(q.param("validCode")))) return Json.fail("验证码错误");
        if (pwd.isEmpty()) return Json.fail("密码不能为空");
        s.useCode(phone, "resetPwd");
        a.pwd = pwd;
        return Json.ok("message", "密码修改成功");
    }

    /** headers userID, token -> top-level inviteCode. */
    static Object getMyInviteCode(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        return Json.ok("inviteCode", a.inviteCode);
    }

    /** headers userID, token (main); form telephone, userType[, projectType] -> KindLoginBean. */
    static Object subLogin(Req q, State s, String service) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        State.SubUser u = s.subUser(a, service);
        u.role = q.param("userType", "");
        a.lastSubService = service;
        a.subLoginAt = System.currentTimeMillis();
        return Json.ok("message", "登录成功", "userID", u.userID, "token", u.token);
    }

    /**
     * headers userID, token (main); form leavesType -> KindGetleavesBean {flag, info{name, leaves}}.
     * "zsb" = 004, "xqb" = 005 (aliases and task ids also work). The blank type that recruitment,
     * toy and tutor send is told apart by the last sub-service login: zsbLogin without projectType
     * = 007; xqbLogin without userType = 006, or 008 once 006 is done. Each task pays once. Those
     * sections send the claim together with their login, so a blank claim that comes first waits
     * (up to 2 s) for a login newer than the last blank claim.
     */
    static Object postLeaves(Req q, State s) throws InterruptedException {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        String type = trim(q.param("leavesType"));
        State.Task task = null;
        for (State.Task t : State.TASKS) {
            if (!t.leavesTypes.isEmpty() && (t.leavesTypes.contains(type) || t.taskID.equals(type))) task = t;
        }
        if (type.isEmpty()) {
            long deadline = System.currentTimeMillis() + 2000;
            while (a.subLoginAt <= a.blankClaimAt && System.currentTimeMillis() < deadline) StandInServer.pause(50);
            a.blankClaimAt = System.currentTimeMillis();
            if (State.SUB_RECRUIT.equals(a.lastSubService)) task = State.task("007");
            else if (State.SUB_TOY_TUTOR.equals(a.lastSubService))
                task = State.task(a.doneTasks.contains("006") ? "008" : "006");
        }
        if (task == null) return Json.fail("没有可领取的奖励");
        if (a.doneTasks.contains(task.taskID)) return Json.fail("奖励已领取过了");
        a.doneTasks.add(task.taskID);
        a.addLeaves(task.name, task.leaves);
        return Json.ok("message", "领取成功", "info", Json.obj("name", task.name, "leaves", task.leaves));
    }
}
