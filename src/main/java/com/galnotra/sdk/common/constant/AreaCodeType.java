/*
 * Area code kinds; TYPE_DOMESTIC is the only value declared.
 */
package com.galnotra.sdk.common.constant;

public enum AreaCodeType {
    TYPE_DOMESTIC
}
