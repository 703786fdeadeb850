/*
 * Plain settings holder that Gson fills from the SDK's JSON settings file. Gson sets the fields
 * directly by reflection, with no setters, so each JSON key must match a field name exactly. A key
 * missing from the file leaves its field null, or false for a boolean. After loading, the only way
 * to read the values is through the getters, and there is no way to change them.
 */
package com.galnotra.sdk.base.config;

import java.util.List;
import java.util.Map;

/**
 * The SDK's settings, read by {@link SDKConfig} from assets/sdk_config.json.
 */
public class ConfigParams {
    /**
     * Stays null when the settings file has no serverUrl key, so a caller should not assume a base
     * URL is always present.
     */
    private String serverUrl;
    private String appId;
    private String gameId;
    private String channelId;
    /**
     * SDKConfig.init copies this flag and the next two into its own static fields. Later reads of
     * SDKConfig.isDebug come from that copy, not from here.
     */
    private boolean debug;
    private boolean useAdKit;
    private boolean publication;
    private String wechatAppId;
    private String weiboAppKey;
    private String weiboRedirectUrl;
    private String personalInfoUrl;
    private String thirdShareInfoUrl;
    private String userAgreementUrl;
    private String privacyPolicyUrl;
    private String idCertificationUrl;
    /**
     * Each list field stays null, not empty, when its key is missing from the file. A caller that
     * iterates one should check for null first.
     */
    private List<String> webUrlList;
    private List<String> sdkHostList;
    private List<String> payOrderList;
    private String aliPromotionalText;
    private boolean showAliRecommend;
    private String storeCountry;
    private String gdtAppId;
    private String gdtAppKey;
    private String kuaishouAppId;
    private String kuaishouAppName;
    private String toutiaoAppId;
    private String oaidCert;
    private List<String> reportTypes;
    private List<String> channelFilter;
    /**
     * For Object values, Gson maps JSON numbers to Double, so a preset value such as 3 arrives as
     * 3.0. A JSON object value arrives as a map.
     */
    private Map<String, Map<String, Object>> presetData;
    private String shanyanAppId;
    private String appKey;
    /**
     * Stays null when the key is absent, so a lookup in it needs a null check first.
     */
    private Map<String, String> forceUpdateUrls;
    private String officialSignature;

    /**
     * Each getter returns the stored reference as is. A caller that changes a returned list or map
     * changes the loaded configuration.
     */
    public String getServerUrl() { return serverUrl; }
    public String getAppId() { return appId; }
    public String getGameId() { return gameId; }
    public String getChannelId() { return channelId; }
    public boolean isDebug() { return debug; }
    public boolean isUseAdKit() { return useAdKit; }
    public boolean isPublication() { return publication; }
    public String getWechatAppId() { return wechatAppId; }
    public String getWeiboAppKey() { return weiboAppKey; }
    public String getWeiboRedirectUrl() { return weiboRedirectUrl; }
    public String getPersonalInfoUrl() { return personalInfoUrl; }
    public String getThirdShareInfoUrl() { return thirdShareInfoUrl; }
    public String getUserAgreementUrl() { return userAgreementUrl; }
    public String getPrivacyPolicyUrl() { return privacyPolicyUrl; }
    public String getIdCertificationUrl() { return idCertificationUrl; }
    public List<String> getWebUrlList() { return webUrlList; }
    public List<String> getSdkHostList() { return sdkHostList; }
    public List<String> getPayOrderList() { return payOrderList; }
    public String getAliPromotionalText() { return aliPromotionalText; }
    public boolean isShowAliRecommend() { return showAliRecommend; }
    public String getStoreCountry() { return storeCountry; }
    public String getGdtAppId() { return gdtAppId; }
    public String getGdtAppKey() { return gdtAppKey; }
    public String getKuaishouAppId() { return kuaishouAppId; }
    public String getKuaishouAppName() { return kuaishouAppName; }
    public String getToutiaoAppId() { return toutiaoAppId; }
    public String getOaidCert() { return oaidCert; }
    public List<String> getReportTypes() { return reportTypes; }
    public List<String> getChannelFilter() { return channelFilter; }
    public Map<String, Map<String, Object>> getPresetData() { return presetData; }
    public String getShanyanAppId() { return shanyanAppId; }
    public String getAppKey() { return appKey; }
    public Map<String, String> getForceUpdateUrls() { return forceUpdateUrls; }
    public String getOfficialSignature() { return officialSignature; }
}
