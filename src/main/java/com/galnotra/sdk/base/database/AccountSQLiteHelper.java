/*
 * Singleton SQLiteOpenHelper over a one-table account database. It only looks up a stored account
 * by app UID and deletes it. A row is read back into a User, with the stored login type text
 * turned back into a LoginType constant.
 */
package com.galnotra.sdk.base.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * 旧版本保存账号的数据库，只用于读出并迁移旧的自动登录账号
 */
public class AccountSQLiteHelper extends SQLiteOpenHelper {
    private static final String TABLE = "account";
    /**
     * Created lazily under the class lock in getInstance, then shared by every caller.
     */
    private static AccountSQLiteHelper sInstance;

    private AccountSQLiteHelper(Context context) {
        // Database version 1. onUpgrade runs only when this number is raised above the version
        // stored on the device.
        super(context, "lilith_sdk_account.db", null, 1);
    }

    public static synchronized AccountSQLiteHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity.
            sInstance = new AccountSQLiteHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (app_uid INTEGER PRIMARY KEY, app_token TEXT, login_type TEXT, name TEXT, last_login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public User queryAccountByAppUID(long appUid) {
        // The selection uses a ? placeholder, so the UID is bound as a parameter.
        // try-with-resources closes the cursor on every return path.
        try (Cursor c = getReadableDatabase().query(TABLE, null, "app_uid = ?", new String[]{String.valueOf(appUid)}, null, null, null)) {
            // An empty result means no stored account has this UID, and the caller gets null.
            if (!c.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.setAppUid(appUid);
            user.setAppToken(c.getString(c.getColumnIndexOrThrow("app_token")));
            // valueOf throws IllegalArgumentException when the stored text is not a LoginType
            // constant name, and NullPointerException when the column is null.
            user.setLoginType(LoginType.valueOf(c.getString(c.getColumnIndexOrThrow("login_type"))));
            user.setName(c.getString(c.getColumnIndexOrThrow("name")));
            user.setLastLoginTime(c.getLong(c.getColumnIndexOrThrow("last_login_time")));
            return user;
        }
    }

    public void deleteAccountByAppUID(long appUid) {
        // Deleting a UID that has no row changes nothing and does not throw.
        getWritableDatabase().delete(TABLE, "app_uid = ?", new String[]{String.valueOf(appUid)});
    }
}
