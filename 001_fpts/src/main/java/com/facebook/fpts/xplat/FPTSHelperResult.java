/*
 * Immutable result that holds device info, a partner id object and a map of app info objects, with
 * Gson names on each field. The getters swap nulls for shared defaults or an empty map.
 */
package com.facebook.fpts.xplat;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Map;

public class FPTSHelperResult {
    @SerializedName("deviceInfo")
    private final FPTSDeviceInfo deviceInfo;
    @SerializedName("partnerId")
    private final FPTSPartnerId partnerId;
    @SerializedName("appInfos")
    private final Map<String, FPTSAppInfo> appInfos;

    public FPTSHelperResult(final FPTSDeviceInfo deviceInfo, final FPTSPartnerId partnerId, final Map<String, FPTSAppInfo> appInfos) {
        this.deviceInfo = deviceInfo;
        this.partnerId = partnerId;
        this.appInfos = appInfos;
    }

    public FPTSDeviceInfo getDeviceInfo() {
        // Null yields the shared FPTSDeviceInfo.DEFAULT instance rather than a new empty object.
        return deviceInfo == null ? FPTSDeviceInfo.DEFAULT : deviceInfo;
    }

    public FPTSPartnerId getPartnerId() {
        return partnerId == null ? FPTSPartnerId.DEFAULT : partnerId;
    }

    /**
     * Returns the stored map, or an immutable empty one if it is null; the keys are whatever the
     * builder or the parsed JSON supplied.
     */
    public Map<String, FPTSAppInfo> getAppInfos() {
        return appInfos == null ? Collections.emptyMap() : appInfos;
    }

    @Override
    public String toString() {
        // Uses the raw fields, so missing parts print as null instead of the defaults the getters
        // return.
        return "FPTSHelperResult{" + "deviceInfo=" + deviceInfo + ", partnerId=" + partnerId + ", appInfos=" + appInfos + '}';
    }

    public static class Builder {
        private FPTSDeviceInfo deviceInfo;
        private FPTSPartnerId partnerId;
        private Map<String, FPTSAppInfo> appInfos;

        public Builder deviceInfo(FPTSDeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public Builder partnerId(FPTSPartnerId partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public Builder appInfos(Map<String, FPTSAppInfo> appInfos) {
            this.appInfos = appInfos;
            return this;
        }

        public FPTSHelperResult build() {
            return new FPTSHelperResult(deviceInfo, partnerId, appInfos);
        }
    }
}
