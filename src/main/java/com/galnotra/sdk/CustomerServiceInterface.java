/*
 * Holds the listener that CustomerServiceManager.setUp receives for customer-service
 * notifications.
 */
package com.galnotra.sdk;

public interface CustomerServiceInterface {
    interface CustomerServiceListener {
        void onReceiveNotification(int type);
    }
}
