/*
 * Signature kinds for an app; FPTSAppInfo reports INVALID when none was set.
 */
package com.facebook.fpts.xplat;

public enum FPTSAppSignature {
  PRELOAD_RELEASE, PRELOAD_UPDATE_ONLY_RELEASE, CONSUMER_RELEASE, INVALID
}
