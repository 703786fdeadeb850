// Stand-in for the SDK server's account API: accounts, tokens and phone numbers kept in memory;
// login (third-party, one-key and auto-login token), account settings and bind phone answered from the request.
// WeChat's auth codes and scan-login codes are issued by tests (playing WeChat, or the screen that shows
// the code), and each is taken once.
package sdkserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountHandler implements SdkServer.Handler {
    /** The app key that sdk_config.json gives the app, which signs its login requests. */
    static final String APP_KEY = "lilith-test-app-key";
    static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;
    private static final List<String> SIGNED_FIELDS = Arrays.asList("android_id", "app_id", "app_version", "device_abi",
            "device_brand", "device_model", "device_name", "google_aid", "gpu_model", "hardware_info", "install_id",
            "network_info", "os_type", "os_version", "pack_name", "sdk_session_id", "sdk_version", "sensor_info",
            "soc_model", "system_info", "extension_scope");

    public static class Account {
        public final long uid;
        public final String name;
        public String token;
        long expiresAt;
        String phone = "";

        Account(long uid, String name) {
            this.uid = uid;
            this.name = name;
        }
    }

    private static final AtomicLong NEXT_UID = new AtomicLong(100001);
    private static final Map<Long, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** "loginType:player_id" or "phone:number" to uid */
    private static final Map<String, Long> BINDINGS = new ConcurrentHashMap<>();
    /** WeChat auth code to the WeChat user (openid) it was issued for */
    private static final Map<String, String> WECHAT_CODES = new ConcurrentHashMap<>();
    /** Scan-login codes issued and not used yet, to the uid each logs in. */
    private static final Map<String, Long> QR_CODES = new ConcurrentHashMap<>();
    /** What the account settings answer: 1 closes third-party login and register. */
    public static volatile int loginRegisterLimitType;

    /** A new account with a fresh token, as a test's saved user. */
    public static Account register(String name) {
        Account account = new Account(NEXT_UID.getAndIncrement(), name);
        ACCOUNTS.put(account.uid, account);
        renew(account);
        return account;
    }

    /** A new auth code for this WeChat user, as WeChat gives the app on login. */
    public static String issueWeChatCode(String openId) {
        String code = UUID.randomUUID().toString();
        WECHAT_CODES.put(code, openId);
        return code;
    }

    /** A code that logs this account in once, as the screen that shows it for scanning would issue it. */
    public static String issueQrCode(long uid) {
        String code = "qr:" + uid + ":" + UUID.randomUUID();
        QR_CODES.put(code, uid);
        return code;
    }

    /** Lets the account's token run out. */
    public static void expire(long uid) {
        ACCOUNTS.get(uid).expiresAt = System.currentTimeMillis() - 1;
    }

    private static void renew(Account account) {
        account.token = UUID.randomUUID().toString();
        account.expiresAt = System.currentTimeMillis() + TOKEN_LIFE_MS;
    }

    @Override
    public String handle(String path, Map<String, String> p) throws Exception {
        if (p.containsKey("sdk_signature") && !signatureValid(p)) {
            return SdkServer.error(10020003, "bad signature");
        }
        if (path.endsWith("/funnel/report")) {
            return SdkServer.ok(new JSONObject());
        }
        if (path.endsWith("/settings")) {
            return SdkServer.ok(new JSONObject().put("login_register_limit_type", loginRegisterLimitType)
                    .put("email_suffix_list", "qq.com,163.com"));
        }
        if (path.endsWith("/bind_phone")) {
            Account account = ACCOUNTS.get(Long.parseLong(p.get("app_uid")));
            String phone = carrierNumber(p.get("token"));
            if (account == null || !account.token.equals(p.get("app_token")) || account.expiresAt < System.currentTimeMillis()) {
                return SdkServer.error(10020002, "token refused");
            }
            if (phone == null) {
                return SdkServer.error(10020004, "bad one-key token");
            }
            Long owner = BINDINGS.putIfAbsent("phone:" + phone, account.uid);
            if (owner != null && owner != account.uid) {
                return SdkServer.error(10020005, "phone bound to another account");
            }
            account.phone = phone;
            return SdkServer.ok(new JSONObject().put("bind_phone", phone));
        }
        if (!path.endsWith("/login")) {
            return SdkServer.error(404, "no account api " + path);
        }
        int type = Integer.parseInt(p.get("login_type"));
        Account account;
        boolean fresh = false;
        if (p.containsKey("qr_code")) {
            Long uid = QR_CODES.remove(p.get("qr_code"));
            if (uid == null) {
                return SdkServer.error(10020007, "qr code unknown or used");
            }
            account = ACCOUNTS.get(uid);
        } else if (type == 0) {
            account = ACCOUNTS.get(Long.parseLong(p.get("app_uid")));
            if (account == null || !account.token.equals(p.get("app_token"))) {
                return SdkServer.error(10020002, "token refused");
            }
            if (account.expiresAt < System.currentTimeMillis()) {
                return SdkServer.error(10020001, "token expired");
            }
        } else {
            String key;
            String name;
            if (type == 1) {
                String phone = carrierNumber(p.get("token"));
                if (phone == null) {
                    return SdkServer.error(10020004, "bad one-key token");
                }
                key = "phone:" + phone;
                name = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
            } else {
                if (isEmpty(p.get("player_id")) || isEmpty(p.get("pass"))) {
                    return SdkServer.error(10020004, "no third-party credential");
                }
                if (loginRegisterLimitType == 1) {
                    return SdkServer.error(10020006, "third-party login closed");
                }
                String playerId = type == 2 ? WECHAT_CODES.remove(p.get("pass")) : p.get("player_id");
                if (playerId == null) {
                    return SdkServer.error(10020004, "unknown WeChat code");
                }
                key = type + ":" + playerId;
                name = p.get("name");
            }
            Long uid = BINDINGS.get(key);
            fresh = uid == null;
            account = fresh ? register(isEmpty(name) ? "user" : name) : ACCOUNTS.get(uid);
            BINDINGS.put(key, account.uid);
            if (type == 1) {
                account.phone = key.substring(6);
            }
        }
        renew(account);
        return SdkServer.ok(new JSONObject().put("app_uid", account.uid).put("app_token", account.token)
                .put("name", account.name).put("is_new_reg", fresh).put("bind_phone", account.phone)
                .put("lilith_id", "LL" + account.uid).put("rest_points", PayHandler.points(account.uid)));
    }

    /** The number in a carrier one-key token ("appId:number" in base64), or null. */
    private static String carrierNumber(String token) {
        try {
            String plain = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
            String number = plain.substring(plain.lastIndexOf(':') + 1);
            return number.matches("\\+?\\d{7,15}") ? number : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The app signs the whitelisted fields, sdk_timestamp and is_prod (not sent, so either value). */
    private static boolean signatureValid(Map<String, String> p) throws Exception {
        for (boolean prod : new boolean[]{true, false}) {
            JSONObject json = new JSONObject();
            for (String key : SIGNED_FIELDS) {
                if (p.containsKey(key)) {
                    json.put(key, p.get(key));
                }
            }
            json.put("sdk_timestamp", Long.parseLong(p.get("sdk_timestamp")));
            json.put("is_prod", prod);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(APP_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(json.toString().getBytes(StandardCharsets.UTF_8)));
            if (expected.equals(p.get("sdk_signature"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
