// The app's stand-in server for tests and tries: everything it keeps, in one store. Accounts (by
// phone, id and token), issued codes, leaves and their ledger, sub-service users, uploads. A
// section keeps its own records in section(key, maker), so reset() (a fresh State) clears them too.
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

public final class State {

    /** A task that pays leaves once per account (002 daily and 003 per invitee excepted). */
    public static final class Task {
        public final String taskID;
        public final String name;
        public final int leaves;
        /** The postLeaves "leavesType" values that claim it. */
        public final List<String> leavesTypes;

        Task(String taskID, String name, int leaves, String... leavesTypes) {
            this.taskID = taskID;
            this.name = name;
            this.leaves = leaves;
            this.leavesTypes = Arrays.asList(leavesTypes);
        }
    }

    public static final String LOGIN_TASK = "002", INVITE_TASK = "003";
    /** The tasks getMyTask lists. 004-008 are claimed by postLeaves once each. */
    public static final List<Task> TASKS = Arrays.asList(
            new Task(LOGIN_TASK, "每日登录", 10),
            new Task(INVITE_TASK, "邀请好友", 50),
            new Task("004", "附近幼儿园", 20, "zsb"),
            new Task("005", "K12教育", 20, "xqb"),
            new Task("006", "淘玩具", 20, "twj", "toy"),
            new Task("007", "粉笔头", 20, "s0", "recruitment"),
            new Task("008", "找家教", 20, "zjj", "tutor"));

    /** Sub-service keys: the login path plus projectType (zsbLogin) or userType (xqbLogin). */
    public static final String SUB_KINDER = "zsb/zsb", SUB_RECRUIT = "zsb/", SUB_K12 = "xqb/xqb", SUB_TOY_TUTOR = "xqb/";

    public static final class LeafEntry {
        public final String name;
        public final int leaves;
        public final long time;

        LeafEntry(String name, int leaves, long time) {
            this.name = name;
            this.leaves = leaves;
            this.time = time;
        }
    }

    public static final class Account {
        public String userID, telephone, name, pwd, inviteCode, beInvitedCode, token;
        public int leaves;
        /** Newest last. */
        public final List<LeafEntry> ledger = new ArrayList<>();
        /** Task ids finished (004-008 claimed). */
        public final Set<String> doneTasks = new LinkedHashSet<>();
        /** The day (ISO date) the daily login reward was last paid. */
        public String lastRewardDay;
        /** The service key of the last sub-service login (tells "" postLeaves apart). */
        public String lastSubService;
        /** When that login came, and when a blank-type postLeaves was last answered (ms). */
        public long subLoginAt, blankClaimAt;
        public long createdAt;

        public void addLeaves(String what, int n) {
            leaves += n;
            ledger.add(new LeafEntry(what, n, System.currentTimeMillis()));
        }
    }

    /** The identity of an account in one sub-service (kindergarten, recruitment, K12, toy/tutor). */
    public static final class SubUser {
        public String userID, token, service, accountID, telephone;
        /** The userType of the last login (mom/master, interview/employ, ...). */
        public String role;
    }

    public static final class Upload {
        public String id, filename, contentType, url, uploaderID;
        public byte[] bytes;
    }

    public final String baseUrl;
    public final Map<String, Account> accountsByPhone = new LinkedHashMap<>();
    public final Map<String, Account> accountsById = new LinkedHashMap<>();
    public final Map<String, Account> accountsByToken = new LinkedHashMap<>();
    /** phone + "|" + codeType -> code. */
    public final Map<String, String> codes = new LinkedHashMap<>();
    /** phone -> the last code issued, any type. */
    public final Map<String, String> lastCodes = new LinkedHashMap<>();
    /** accountID + "|" + service -> sub user. */
    public final Map<String, SubUser> subUsers = new LinkedHashMap<>();
    public final Map<String, SubUser> subUsersByToken = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Map<String, Object> sections = new LinkedHashMap<>();
    private final Random random = new Random();
    private long seq;

    State(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** A section's own store, made on first use. */
    @SuppressWarnings("unchecked")
    public <T> T section(String key, Supplier<T> maker) {
        return (T) sections.computeIfAbsent(key, k -> maker.get());
    }

    /** A new 24-hex id, unique in this state. */
    public String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++seq);
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String newCode() {
        return String.format("%06d", random.nextInt(1_000_000));
    }

    public static String today() {
        return LocalDate.now().toString();
    }

    public static Task task(String taskID) {
        for (Task t : TASKS) if (t.taskID.equals(taskID)) return t;
        return null;
    }

    // ---- accounts

    public Account createAccount(String telephone, String name, String pwd, String beInvitedCode) {
        Account a = new Account();
        a.userID = newId();
        a.telephone = telephone;
        a.name = name;
        a.pwd = pwd;
        a.beInvitedCode = beInvitedCode;
        String code;
        do {
            code = Long.toString(60466176L + random.nextInt(2_000_000_000), 36).toUpperCase(); // 6 chars
        } while (accountByInviteCode(code) != null);
        a.inviteCode = code;
        a.createdAt = System.currentTimeMillis();
        accountsByPhone.put(telephone, a);
        accountsById.put(a.userID, a);
        return a;
    }

    /** Gives the account a new token; the old one stops working. */
    public String issueToken(Account a) {
        if (a.token != null) accountsByToken.remove(a.token);
        a.token = newToken();
        accountsByToken.put(a.token, a);
        return a.token;
    }

    public Account accountByInviteCode(String code) {
        for (Account a : accountsById.values()) if (a.inviteCode.equalsIgnoreCase(code)) return a;
        return null;
    }

    /** The account whose current token is the "token" header, with a matching "userID" header. */
    public Account auth(Req r) {
        Account a = accountsByToken.get(r.header("token"));
        return a != null && a.userID.equals(r.header("userID")) ? a : null;
    }

    /** Pays the daily login reward if not yet paid today; returns the task paid, or null. */
    public Task payDailyLogin(Account a) {
        if (today().equals(a.lastRewardDay)) return null;
        a.lastRewardDay = today();
        Task t = task(LOGIN_TASK);
        a.addLeaves(t.name, t.leaves);
        return t;
    }

    // ---- codes

    public String issueCode(String phone, String kind) {
        String code = newCode();
        codes.put(phone + "|" + kind, code);
        lastCodes.put(phone, code);
        return code;
    }

    public boolean codeMatches(String phone, String kind, String code) {
        return code != null && !code.isEmpty() && code.equals(codes.get(phone + "|" + kind));
    }

    public void useCode(String phone, String kind) {
        codes.remove(phone + "|" + kind);
    }

    // ---- sub-services

    /** The stable sub user of an account in a service, made on first login. */
    public SubUser subUser(Account a, String service) {
        return subUsers.computeIfAbsent(a.userID + "|" + service, k -> {
            SubUser s = new SubUser();
            s.userID = newId();
            s.token = newToken();
            s.service = service;
            s.accountID = a.userID;
            s.telephone = a.telephone;
            subUsersByToken.put(s.token, s);
            return s;
        });
    }

    /** The sub user whose "userID"/"token" headers these are, or null. */
    public SubUser subAuth(Req r) {
        SubUser s = subUsersByToken.get(r.header("token"));
        return s != null && s.userID.equals(r.header("userID")) ? s : null;
    }

    public Account accountOf(SubUser s) {
        return s == null ? null : accountsById.get(s.accountID);
    }
}
