/*
 * Keeps one process-wide instance holding the current user, read and replaced through a getter and
 * a setter.
 */
package com.galnotra.sdk.account.base.manager;

import com.galnotra.sdk.base.model.User;

/**
 * Holds the user that is logged in, if any.
 */
public class UserManager {
    private static final UserManager sInstance = new UserManager();
    /**
     * Null until a user is set; volatile, so readers on other threads see the latest value set.
     */
    private volatile User mCurrentUser;

    public static UserManager getInstance() {
        return sInstance;
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(User user) {
        mCurrentUser = user;
    }
}
