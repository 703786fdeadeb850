/*
 * Deprecated empty subclass that exposes LilithSDK's behaviour under this class name.
 */
package com.galnotra.sdk.special.uiless.domestic;

import com.galnotra.sdk.LilithSDK;

@Deprecated
public class LilithUILessDomestic extends LilithSDK {}
