package com.solravik.igame;

/**
 * The bridge to the game's native library (libigame, loaded by IGameApplication): each message
 * carries an id and its payload strings. Ids: 2 SDK init complete, 3 network (1 up, 0 lost),
 * 4 customer service, 27 share, 33 device score, 37 logout, 38 application info, 45 emulator
 * check, 52 upload, 53 forum, 60 app update, 63 and 64 SLS parameters, 65 GM command,
 * 66 store country; the SDK's own events come through sdk.Observer (30 login, 31 phone bind,
 * 34 third-party user info, 70 a web page's command, 71 launch by WeChat (message
 * action, message ext), 81 device score, 82 and 83
 * custom data kept and loaded, 84 A/B test parameters,
 * 90 pay result (1 or 0, price, item id, pay type), 91 points after a purchase, 92 unhandled
 * purchase (product id, purchase token, price)).
 */
public class IJavaInterface {
    public static native void nativeMsgCallback(int id, String... args);
}
