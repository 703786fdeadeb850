/*
 * Process-wide SDK configuration kept in static fields. init must run first: it stores the
 * application and its context, then parses the settings file into configParams. Three flags from
 * that file are copied into statics for direct reads. The locale and the game's configuration are
 * separate state that setters replace. getEnvId reads through the configuration that is current at
 * the time of the call.
 */
package com.galnotra.sdk.base.config;

import android.app.Application;
import android.content.Context;

import com.galnotra.sdk.base.model.LLHConfiguration;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The SDK's configuration: its settings file, the application and what the game configured.
 * Every member is static, so Kotlin reads them as properties or calls their getters alike.
 */
public class SDKConfig {
    /**
     * The constructor is private, so this is the only instance. All state lives in static fields,
     * so the instance itself carries nothing.
     */
    public static final SDKConfig INSTANCE = new SDKConfig();
    private static final String SETTINGS_FILE = "sdk_config.json";

    /**
     * These static fields are public and writable, so code can replace them without going through
     * init or the getters.
     */
    public static Application application;
    public static Context context;
    public static ConfigParams configParams = new ConfigParams();
    public static boolean isDebug;
    public static boolean isUseAdKit;
    public static boolean isPublication;
    /**
     * Set once, when the class loads, from the device's default locale. It changes only through
     * setLocale.
     */
    private static Locale sLocale = Locale.getDefault();
    /**
     * Starts as a default configuration, so getEnvId returns 0 until setConfiguration replaces it.
     */
    private static LLHConfiguration sConfiguration = new LLHConfiguration();

    private SDKConfig() {
    }

    /**
     * Reads the settings file from the application's assets.
     */
    public static void init(Application app) {
        // The application and context are stored before the file is read, so they stay set even if
        // parsing then throws.
        application = app;
        context = app.getApplicationContext();
        // try-with-resources closes the asset stream whether or not parsing succeeds. The file is
        // decoded as UTF-8.
        try (Reader reader = new InputStreamReader(app.getAssets().open(SETTINGS_FILE), StandardCharsets.UTF_8)) {
            configParams = new Gson().fromJson(reader, ConfigParams.class);
        } catch (Exception e) {
            // A missing file or malformed JSON surfaces as an unchecked exception from init.
            // configParams then keeps whatever value it had before the call.
            throw new IllegalStateException("cannot read " + SETTINGS_FILE, e);
        }
        // These copies are taken once, here. Replacing configParams later does not update them.
        isDebug = configParams.isDebug();
        isUseAdKit = configParams.isUseAdKit();
        isPublication = configParams.isPublication();
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return context;
    }

    public static ConfigParams getConfigParams() {
        return configParams;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static Locale getLocale() {
        return sLocale;
    }

    public static void setLocale(Locale locale) {
        sLocale = locale;
    }

    public static LLHConfiguration getConfiguration() {
        return sConfiguration;
    }

    public static void setConfiguration(LLHConfiguration configuration) {
        sConfiguration = configuration;
    }

    public static int getEnvId() {
        return sConfiguration.getEnvId();
    }
}
