// Stand-in for the MSA OAID SDK (device identifier service, not served): answers with the device's OAID, if it has one.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import adstub.AdCalls;

public class MdidSdkHelper {
    /** The device's OAID; null on a device that has none. */
    public static volatile String deviceOaid;
    private static volatile boolean certOk;

    public static boolean InitCert(Context context, String cert) {
        certOk = cert != null && cert.contains("BEGIN CERTIFICATE");
        AdCalls.add("MdidSdkHelper.InitCert", certOk);
        return certOk;
    }

    public static int InitSdk(Context context, boolean log, boolean oaid, boolean vaid, boolean aaid,
            IIdentifierListener listener) {
        AdCalls.add("MdidSdkHelper.InitSdk");
        if (!certOk) {
            return 1008616;
        }
        final String id = deviceOaid;
        if (id == null) {
            return 1008612;
        }
        new Thread(() -> listener.onSupport(new IdSupplier() {
            @Override
            public String getOAID() {
                return id;
            }
        })).start();
        return 1008614;
    }
}
