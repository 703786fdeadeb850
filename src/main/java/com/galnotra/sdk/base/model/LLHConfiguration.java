/*
 * The SDK settings the game chooses at init, kept in one mutable object. Each field has a default,
 * so a newly built object is usable even before the game sets anything.
 */
package com.galnotra.sdk.base.model;

import com.galnotra.sdk.common.constant.AreaCodeType;
import com.galnotra.sdk.common.constant.PublisherType;

/**
 * What the game configures the SDK with at init.
 */
public class LLHConfiguration {
    /**
     * Defaults to 0. SDKConfig.getEnvId returns this value from the configuration that is current.
     */
    private int envId;
    /**
     * Default values: the domestic area, the TYPE_LILITH publisher and PRODUCTION. These apply
     * until the game sets others.
     */
    private AreaCodeType areaCodeType = AreaCodeType.TYPE_DOMESTIC;
    private PublisherType publisherType = PublisherType.TYPE_LILITH;
    private LLHSDKEnvironment llHSDKEnvironment = LLHSDKEnvironment.PRODUCTION;

    public int getEnvId() { return envId; }
    public void setEnvId(int envId) { this.envId = envId; }
    public AreaCodeType getAreaCodeType() { return areaCodeType; }
    public void setAreaCodeType(AreaCodeType areaCodeType) { this.areaCodeType = areaCodeType; }
    public PublisherType getPublisherType() { return publisherType; }
    public void setPublisherType(PublisherType publisherType) { this.publisherType = publisherType; }
    public LLHSDKEnvironment getLlHSDKEnvironment() { return llHSDKEnvironment; }
    public void setLlHSDKEnvironment(LLHSDKEnvironment environment) { this.llHSDKEnvironment = environment; }
}
