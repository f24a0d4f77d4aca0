/*
 * Defines the fixed strings the tool shares: lowercase snake_case keys for device facts and for
 * each checked package, uppercase result codes, config keys, value words and a file name. The
 * value text, not the Java name, is what any map key, comparison or written field depends on, so
 * changing a value changes every place that uses it at once.
 */
package com.facebook.fpts.common;

public class FPTSConstants {

  /**
   * A single label written in capitals with hyphens, unlike the snake_case field keys below.
   */
  public static final String TAG = "FB-FPTS-HELPER";

  // FPTS version
  public static final String FPTS_VERSION_STRING = "2.6.1";

  // Device fields
  public static final String DEVICE_BRAND = "device_brand";
  /**
   * Device keys share the device_ prefix, and each value is the Java name in lower case; the
   * field-key groups down to the config-file keys follow that pattern, except for the permission
   * keys.
   */
  public static final String DEVICE_MANUFACTURER = "device_manufacturer";
  public static final String DEVICE_MODEL = "device_model";
  public static final String DEVICE_FINGERPRINT = "device_fingerprint";
  public static final String DEVICE_API_LEVEL = "device_api_level";
  public static final String DEVICE_IS_ANDROID_GO = "device_is_android_go";
  public static final String DEVICE_RAM_SIZE = "device_ram_size";
  public static final String DEVICE_BOOT_COUNT = "device_boot_count";
  public static final String DEVICE_REGION = "device_region";

  // FB pre-installer fields
  public static final String INSTALLER_INSTALLED = "installer_installed";
  /**
   * Keys for the installer_ package; unlike the AppManager and FBNS groups, it has no power-save
   * or standby-bucket key, but it has four permission keys.
   */
  public static final String INSTALLER_ENABLED = "installer_enabled";
  public static final String INSTALLER_SYSTEM_FLAG = "installer_system_flag";
  public static final String INSTALLER_PRIVILEGE_FLAG = "installer_privilege_flag";
  public static final String INSTALLER_VERSION_NAME = "installer_version_name";
  public static final String INSTALLER_VERSION_CODE = "installer_version_code";
  public static final String INSTALLER_CODE_PATH = "installer_code_path";
  /**
   * Permission keys keep the permission name in capitals after the lowercase prefix, so a key
   * built by lowercasing the whole name will not match.
   */
  public static final String INSTALLER_PERMISSION_REAL_GET_TASKS =
      "installer_permission_REAL_GET_TASKS";
  public static final String INSTALLER_PERMISSION_INSTALL_PACKAGES =
      "installer_permission_INSTALL_PACKAGES";
  public static final String INSTALLER_PERMISSION_DELETE_PACKAGES =
      "installer_permission_DELETE_PACKAGES";
  public static final String INSTALLER_PERMISSION_CHANGE_COMPONENT_ENABLED_STATE =
      "installer_permission_CHANGE_COMPONENT_ENABLED_STATE";
  public static final String INSTALLER_HAS_CORRECT_SIGNATURE = "installer_has_correct_signature";
  public static final String INSTALLER_ALLOWLISTED_FOR_HIDDEN_API =
      "installer_allowlisted_for_hidden_api";
  public static final String INSTALLER_CAN_BE_DISABLED = "installer_can_be_disabled";
  public static final String INSTALLER_BUILD_TIME = "installer_build_time";

  // AppManager fields
  public static final String APPMANAGER_INSTALLED = "appmanager_installed";
  /**
   * AppManager keys repeat the installer set without its permission keys and add
   * allow_in_power_save and standby_bucket.
   */
  public static final String APPMANAGER_ENABLED = "appmanager_enabled";
  public static final String APPMANAGER_SYSTEM_FLAG = "appmanager_system_flag";
  public static final String APPMANAGER_PRIVILEGE_FLAG = "appmanager_privilege_flag";
  public static final String APPMANAGER_VERSION_NAME = "appmanager_version_name";
  public static final String APPMANAGER_VERSION_CODE = "appmanager_version_code";
  public static final String APPMANAGER_CODE_PATH = "appmanager_code_path";
  public static final String APPMANAGER_HAS_CORRECT_SIGNATURE = "appmanager_has_correct_signature";
  public static final String APPMANAGER_ALLOW_IN_POWER_SAVE = "appmanager_allow_in_power_save";
  public static final String APPMANAGER_STANDBY_BUCKET = "appmanager_standby_bucket";
  public static final String APPMANAGER_ALLOWLISTED_FOR_HIDDEN_API =
      "appmanager_allowlisted_for_hidden_api";
  public static final String APPMANAGER_CAN_BE_DISABLED = "appmanager_can_be_disabled";
  public static final String APPMANAGER_BUILD_TIME = "appmanager_build_time";

  // FBNS fields
  public static final String FBNS_INSTALLED = "fbns_installed";
  /**
   * FBNS keys repeat the AppManager set and add one permission key.
   */
  public static final String FBNS_ENABLED = "fbns_enabled";
  public static final String FBNS_SYSTEM_FLAG = "fbns_system_flag";
  public static final String FBNS_PRIVILEGE_FLAG = "fbns_privilege_flag";
  public static final String FBNS_VERSION_NAME = "fbns_version_name";
  public static final String FBNS_VERSION_CODE = "fbns_version_code";
  public static final String FBNS_CODE_PATH = "fbns_code_path";
  /**
   * The permission part keeps its own spelling, WHITELIST, while the other keys say allowlisted.
   */
  public static final String FBNS_PERMISSION_CHANGE_DEVICE_IDLE_TEMP_WHITELIST =
      "fbns_permission_CHANGE_DEVICE_IDLE_TEMP_WHITELIST";
  public static final String FBNS_HAS_CORRECT_SIGNATURE = "fbns_has_correct_signature";
  public static final String FBNS_ALLOW_IN_POWER_SAVE = "fbns_allow_in_power_save";
  public static final String FBNS_STANDBY_BUCKET = "fbns_standby_bucket";
  public static final String FBNS_ALLOWLISTED_FOR_HIDDEN_API = "fbns_allowlisted_for_hidden_api";
  public static final String FBNS_CAN_BE_DISABLED = "fbns_can_be_disabled";
  public static final String FBNS_BUILD_TIME = "fbns_build_time";

  // FB app fields
  public static final String FACEBOOK_INSTALLED = "facebook_installed";
  /**
   * The facebook_ and fblite_ groups each hold the same eleven suffixes; neither has a
   * privilege-flag or hidden-API key, and both add can_be_uninstalled and installer_package_name.
   */
  public static final String FACEBOOK_ENABLED = "facebook_enabled";
  public static final String FACEBOOK_SYSTEM_FLAG = "facebook_system_flag";
  public static final String FACEBOOK_VERSION_NAME = "facebook_version_name";
  public static final String FACEBOOK_VERSION_CODE = "facebook_version_code";
  public static final String FACEBOOK_CODE_PATH = "facebook_code_path";
  public static final String FACEBOOK_HAS_CORRECT_SIGNATURE = "facebook_has_correct_signature";
  public static final String FACEBOOK_CAN_BE_UNINSTALLED = "facebook_can_be_uninstalled";
  public static final String FACEBOOK_CAN_BE_DISABLED = "facebook_can_be_disabled";
  public static final String FACEBOOK_INSTALLER_PACKAGE_NAME = "facebook_installer_package_name";
  public static final String FACEBOOK_BUILD_TIME = "facebook_build_time";

  // FB lite fields
  public static final String FBLITE_INSTALLED = "fblite_installed";
  /**
   * Suffixes match the facebook_ group one for one and in the same order.
   */
  public static final String FBLITE_ENABLED = "fblite_enabled";
  public static final String FBLITE_SYSTEM_FLAG = "fblite_system_flag";
  public static final String FBLITE_VERSION_NAME = "fblite_version_name";
  public static final String FBLITE_VERSION_CODE = "fblite_version_code";
  public static final String FBLITE_CODE_PATH = "fblite_code_path";
  public static final String FBLITE_HAS_CORRECT_SIGNATURE = "fblite_has_correct_signature";
  public static final String FBLITE_CAN_BE_UNINSTALLED = "fblite_can_be_uninstalled";
  public static final String FBLITE_CAN_BE_DISABLED = "fblite_can_be_disabled";
  public static final String FBLITE_INSTALLER_PACKAGE_NAME = "fblite_installer_package_name";
  public static final String FBLITE_BUILD_TIME = "fblite_build_time";

  // FB partner ID fields
  public static final String PARTNER_ID_VALUE = "partner_id_value";
  /**
   * PARTNER_ID_TARGET_VALUE is a key separate from PARTNER_ID_VALUE, so one map can hold both.
   */
  public static final String PARTNER_ID_TYPE = "partner_id_type";
  public static final String PARTNER_ID_SOURCE = "partner_id_source";
  public static final String PARTNER_ID_TARGET_VALUE = "partner_id_target_value";

  // AppManager config file fields
  public static final String APPMANAGER_CONFIG_FILE_WORLD_READABLE =
      "appmanager_config_file_world_readable";
  /**
   * The longer appmanager_config_file_ prefix keeps these two keys apart from the AppManager
   * package keys above.
   */
  public static final String APPMANAGER_CONFIG_FILE_WORLD_WRITABLE =
      "appmanager_config_file_world_writable";

  /**
   * Result codes are FBT_PASSED plus FBT_1 through FBT_18, and each value equals its Java name in
   * capitals, unlike the lowercase field keys.
   */
  public static final String FBT_PASSED = "FBT_PASSED";
  public static final String FBT_1 = "FBT_1";
  public static final String FBT_2 = "FBT_2";
  public static final String FBT_3 = "FBT_3";
  public static final String FBT_4 = "FBT_4";
  public static final String FBT_5 = "FBT_5";
  public static final String FBT_6 = "FBT_6";
  public static final String FBT_7 = "FBT_7";
  public static final String FBT_8 = "FBT_8";
  public static final String FBT_9 = "FBT_9";
  public static final String FBT_10 = "FBT_10";
  public static final String FBT_11 = "FBT_11";
  public static final String FBT_12 = "FBT_12";
  public static final String FBT_13 = "FBT_13";
  public static final String FBT_14 = "FBT_14";
  public static final String FBT_15 = "FBT_15";
  public static final String FBT_16 = "FBT_16";
  public static final String FBT_17 = "FBT_17";
  public static final String FBT_18 = "FBT_18";

  /**
   * Five FBC_ codes whose values again equal their names.
   */
  public static final String FBC_1 = "FBC_1";
  public static final String FBC_2 = "FBC_2";
  public static final String FBC_3 = "FBC_3";
  public static final String FBC_4 = "FBC_4";
  public static final String FBC_5 = "FBC_5";

  /**
   * Two MFA_ codes in the same style.
   */
  public static final String MFA_1 = "MFA_1";
  public static final String MFA_2 = "MFA_2";

  /**
   * CALCULATED_CHECKSUM below is a distinct key, so checksum and calculated_checksum never collide
   * in one map.
   */
  public static final String CHECKSUM = "checksum";

  /**
   * Gson in ConfigManagerImpl is built without a naming policy, so it reads Config fields under
   * their Java names (partnerId, needsFBNS, fbnsExtraPermission), not under these snake_case
   * strings.
   */
  public static final String FPTS_CONFIG_NEEDS_FBNS = "needs_fbns";
  public static final String FPTS_CONFIG_PARTNER_ID = "partner_id";
  public static final String FPTS_CONFIG_FBNS_EXTRA_PERMISSION = "fbns_extra_permission";
  /**
   * These lowercase words equal what String.valueOf(true) and String.valueOf(false) produce.
   */
  public static final String TRUE = "true";
  public static final String FALSE = "false";
  /**
   * A third lowercase word alongside TRUE and FALSE.
   */
  public static final String NA = "na";
  /**
   * The value is in capitals, like the result codes, not like the lowercase fbns_ field keys.
   */
  public static final String FBNS_STANDBY_CHECKED = "FBNS_STANDBY_CHECKED";

  /**
   * A bare file name with no directory part.
   */
  public static final String FPTS_LOG_NAME_FILE = "fptslogname.txt";

  public static final String CALCULATED_CHECKSUM = "calculated_checksum";

  /**
   * Consumer app keys use the consumer_ prefix and are lowercase forms of their Java names.
   */
  public static final String CONSUMER_APP_LIST = "consumer_app_list";
  public static final String CONSUMER_APPS_NOT_INSTALLED = "consumer_apps_not_installed";
  public static final String CONSUMER_APPS_INSTALLED = "consumer_apps_installed";
  public static final String CONSUMER_APPS_UNINSTALLABLE = "consumer_apps_uninstallable";
  /**
   * NOT_UNINSTALLABLE_AND_DISABLEABLE and UNINSTALLABLE_OR_DISABLEABLE are different keys, and
   * both spell disableable the same way, which any lookup must match exactly.
   */
  public static final String CONSUMER_APPS_NOT_UNINSTALLABLE_AND_DISABLEABLE =
      "consumer_apps_not_uninstallable_and_disableable";
  public static final String CONSUMER_APPS_UNINSTALLABLE_OR_DISABLEABLE =
      "consumer_apps_uninstallable_or_disableable";
  public static final String CONSUMER_APP_VERSION_INFO = "consumer_app_version_info";
}
