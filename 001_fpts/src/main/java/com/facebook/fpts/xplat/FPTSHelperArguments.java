/*
 * Immutable holder for a partner id, an FBNS flag with an extra permission string, a list of field
 * names to block, and a list of package and app-name pairs to check. Built through its Builder or
 * by Gson from keys that match the field names. Getters replace null strings with "" and null
 * lists with immutable empty lists.
 */
package com.facebook.fpts.xplat;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class FPTSHelperArguments {
    @SerializedName("partnerId")
    private final String partnerId;
    @SerializedName("needsFBNS")
    private final boolean needsFBNS;
    @SerializedName("fbnsExtraPermission")
    private final String fbnsExtraPermission;
    @SerializedName("blockFields")
    private final List<String> blockFields;
    @SerializedName("appsToCheck")
    private final List<FPTSPackageAndAppName> appsToCheck;

    /**
     * Stores the lists by reference, so changes the caller makes to them afterwards stay visible
     * through the getters.
     */
    public FPTSHelperArguments(String partnerId, boolean needsFBNS, String fbnsExtraPermission, List<String> blockFields, List<FPTSPackageAndAppName> appsToCheck) {
        this.partnerId = partnerId;
        this.needsFBNS = needsFBNS;
        this.fbnsExtraPermission = fbnsExtraPermission;
        this.blockFields = blockFields;
        this.appsToCheck = appsToCheck;
    }

    public String getPartnerId() {
        return partnerId == null ? "" : partnerId;
    }

    public boolean isNeedsFBNS() {
        return needsFBNS;
    }

    public String getFbnsExtraPermission() {
        return fbnsExtraPermission == null ? "" : fbnsExtraPermission;
    }

    /**
     * Returns the stored list when set, else an immutable empty list, so callers can iterate
     * without a null check.
     */
    public List<String> getBlockFields() {
        return blockFields == null ? Collections.emptyList() : blockFields;
    }

    public List<FPTSPackageAndAppName> getAppsToCheck() {
        return appsToCheck == null ? Collections.emptyList() : appsToCheck;
    }

    @Override
    public String toString() {
        // Prints the raw fields; unset ones appear as null, and each list element uses its own
        // toString.
        return "FPTSHelperArguments{" +
                "partnerId='" + partnerId + '\'' +
                ", needsFBNS=" + needsFBNS +
                ", fbnsExtraPermission='" + fbnsExtraPermission + '\'' +
                ", blockFields=" + blockFields +
                ", appsToCheck=" + appsToCheck +
                '}';
    }

    /**
     * Each setter replaces its value and returns this; values left unset reach build as null or
     * false.
     */
    public static class Builder {
        private String partnerId;
        private boolean needsFBNS;
        private String fbnsExtraPermission;
        private List<String> blockFields;
        private List<FPTSPackageAndAppName> appsToCheck;

        public Builder partnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public Builder needsFBNS(boolean needsFBNS) {
            this.needsFBNS = needsFBNS;
            return this;
        }

        public Builder fbnsExtraPermission(String fbnsExtraPermission) {
            this.fbnsExtraPermission = fbnsExtraPermission;
            return this;
        }

        public Builder blockFields(List<String> blockFields) {
            this.blockFields = blockFields;
            return this;
        }

        public Builder appsToCheck(List<FPTSPackageAndAppName> appsToCheck) {
            this.appsToCheck = appsToCheck;
            return this;
        }

        public FPTSHelperArguments build() {
            return new FPTSHelperArguments(partnerId, needsFBNS, fbnsExtraPermission, blockFields, appsToCheck);
        }
    }
}
