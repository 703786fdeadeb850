package com.solravik.igame;

/**
 * Per-activity helper of the game, from its activity's create to its destroy.
 */
public class IGameHelper {
    private IGameActivity mActivity;

    public void init(IGameActivity activity) {
        mActivity = activity;
    }

    public void cleanup() {
        mActivity = null;
    }
}
