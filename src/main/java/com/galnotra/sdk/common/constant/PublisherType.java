/*
 * Publisher kinds, with a single value declared.
 */
package com.galnotra.sdk.common.constant;

public enum PublisherType {
    TYPE_LILITH
}
