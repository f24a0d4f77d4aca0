/*
 * Holds the tool's settings in copy-on-set style: each setter clones the receiver, changes one
 * field on the copy and returns it, so the original is untouched and calls can chain. The string
 * and list getters return "" or an empty list in place of null, and the signature getter falls
 * back to FPTSAppSignature.PRELOAD_RELEASE.
 */
package com.facebook.fpts.common.config;

import com.facebook.fpts.xplat.FPTSAppSignature;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

public class Config {

  String partnerId;
  boolean needsFBNS;
  String fbnsExtraPermission;
  List<String> blockFields;
  /**
   * Gson can fill any of these fields from JSON, while installerPermissions and preloadSignature
   * have no setter in this class.
   */
  List<String> installerPermissions;
  FPTSAppSignature preloadSignature;

  public Config() {}

  public Config setPartnerId(String partnerId) {
    // The caller must keep the returned copy, because c.setPartnerId("x") on its own leaves c
    // unchanged.
    Config c = clone();
    c.partnerId = partnerId;
    return c;
  }

  public Config setNeedsFBNS(boolean needsFBNS) {
    Config c = clone();
    c.needsFBNS = needsFBNS;
    return c;
  }

  public Config setFbnsExtraPermission(String fbnsExtraPermission) {
    Config c = clone();
    c.fbnsExtraPermission = fbnsExtraPermission;
    return c;
  }

  public Config setBlockFields(List<String> blockFields) {
    Config c = clone();
    // The list is copied into an immutable list, and Guava throws NullPointerException for a null
    // list or null elements.
    c.blockFields = ImmutableList.copyOf(blockFields);
    return c;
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

  public List<String> getBlockFields() {
    // Each call returns a fresh immutable copy, so callers cannot change the stored list.
    return blockFields == null ? Collections.emptyList() : ImmutableList.copyOf(blockFields);
  }

  public List<String> getInstallerPermissions() {
    return installerPermissions == null
        ? Collections.emptyList()
        : ImmutableList.copyOf(installerPermissions);
  }

  public FPTSAppSignature getPreloadSignature() {
    return preloadSignature == null ? FPTSAppSignature.PRELOAD_RELEASE : preloadSignature;
  }

  @Override
  public Config clone() {
    // Shallow copy: the two objects share their lists rather than copying them.
    Config config = new Config();
    config.partnerId = partnerId;
    config.needsFBNS = needsFBNS;
    config.fbnsExtraPermission = fbnsExtraPermission;
    config.blockFields = blockFields;
    config.installerPermissions = installerPermissions;
    config.preloadSignature = preloadSignature;
    return config;
  }

  @Override
  public String toString() {
    // Prints the raw fields, so an unset string shows as null here even though its getter returns
    // "".
    return "Config{"
        + "partnerId='"
        + partnerId
        + '\''
        + ", needsFBNS="
        + needsFBNS
        + ", fbnsExtraPermission='"
        + fbnsExtraPermission
        + '\''
        + ", blockFields="
        + blockFields
        + ", installerPermissions="
        + installerPermissions
        + ", preloadSignature="
        + preloadSignature
        + '}';
  }
}
