/*
 * Settings Frankie.init receives: the application, a patch directory name and a main-process flag.
 */
package com.bytedance.frankie;

import android.app.Application;

public interface IFrankieConfig {
    Application getApplication();

    String getPatchDirName();

    boolean isMainProcess();
}
