package com.galnotra.sdk.report.dap;

import java.util.HashMap;
import java.util.Map;

/**
 * A game event for the SDK's reports.
 */
public class DAPEvent {
    private final String mEventName;
    private Map<String, String> mParams = new HashMap<>();

    public DAPEvent(String eventName) {
        mEventName = eventName;
    }

    public String getEventName() {
        return mEventName;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }
}
