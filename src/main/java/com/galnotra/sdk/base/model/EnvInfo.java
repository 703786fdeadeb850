package com.galnotra.sdk.base.model;

/**
 * The environment a page is shown for (handed to showPersonalInfo).
 */
public class EnvInfo {
}
