package com.facebook.fpts.xplat;

/**
 * Partner id part of the helper output, serialized by Gson.
 */
public class FPTSPartnerId {

  /**
   * Fallback FPTSHelperResult returns when partnerId is absent.
   */
  static final FPTSPartnerId DEFAULT = new FPTSPartnerId();
}
