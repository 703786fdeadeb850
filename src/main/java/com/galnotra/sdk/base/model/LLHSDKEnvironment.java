/*
 * The two environments the SDK can run against: staging and production.
 */
package com.galnotra.sdk.base.model;

public enum LLHSDKEnvironment {
    STAGING, PRODUCTION
}
