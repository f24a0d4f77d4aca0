/*
 * Immutable device description (brand, model, manufacturer, fingerprint, API level, low-RAM flag,
 * RAM size), built through its Builder or parsed by Gson under the annotated names. String getters
 * map null to "", while the numbers and the flag default to 0 and false.
 */
package com.facebook.fpts.xplat;

import com.google.gson.annotations.SerializedName;

public class FPTSDeviceInfo {

  @SerializedName("brand")
  private final String brand;
  @SerializedName("model")
  private final String model;
  @SerializedName("manufacturer")
  private final String manufacturer;
  @SerializedName("fingerPrint")
  private final String fingerPrint;
  @SerializedName("apiLevel")
  private final int apiLevel;
  @SerializedName("isLowRam")
  private final boolean isLowRam;
  @SerializedName("ramSize")
  private final long ramSize;

  /**
   * Accepts any values, including nulls and negative numbers; only the String getters handle null.
   */
  public FPTSDeviceInfo(final String brand, final String model, final String manufacturer, final String fingerPrint, final int apiLevel, final boolean isLowRam, final long ramSize) {
    this.brand = brand;
    this.model = model;
    this.manufacturer = manufacturer;
    this.fingerPrint = fingerPrint;
    this.apiLevel = apiLevel;
    this.isLowRam = isLowRam;
    this.ramSize = ramSize;
  }

  public String getBrand() {
    return brand == null ? "" : brand;
  }

  public String getModel() {
    return model == null ? "" : model;
  }

  public String getManufacturer() {
    return manufacturer == null ? "" : manufacturer;
  }

  public String getFingerPrint() {
    return fingerPrint == null ? "" : fingerPrint;
  }

  public int getApiLevel() {
    return apiLevel;
  }

  public boolean isLowRam() {
    return isLowRam;
  }

  public long getRamSize() {
    return ramSize;
  }

  @Override
  public String toString() {
    // Shows the raw fields, so null strings print as null, unlike what the getters return.
    return "FPTSDeviceInfo{" +
        "brand='" + brand + '\'' +
        ", model='" + model + '\'' +
        ", manufacturer='" + manufacturer + '\'' +
        ", fingerPrint='" + fingerPrint + '\'' +
        ", apiLevel=" + apiLevel +
        ", isLowRam=" + isLowRam +
        ", ramSize=" + ramSize +
        '}';
  }

  /**
   * Unlike the FPTSAppInfo builder, its fields are private, so values can be set only through the
   * chained setters.
   */
  public static class Builder {

    private String brand;
    private String model;
    private String manufacturer;
    private String fingerPrint;
    private int apiLevel;
    private boolean isLowRam;
    private long ramSize;

    public Builder brand(final String brand) {
      this.brand = brand;
      return this;
    }

    public Builder model(final String model) {
      this.model = model;
      return this;
    }

    public Builder manufacturer(final String manufacturer) {
      this.manufacturer = manufacturer;
      return this;
    }

    public Builder fingerPrint(final String fingerPrint) {
      this.fingerPrint = fingerPrint;
      return this;
    }

    public Builder apiLevel(final int apiLevel) {
      this.apiLevel = apiLevel;
      return this;
    }

    public Builder isLowRam(final boolean isLowRam) {
      this.isLowRam = isLowRam;
      return this;
    }

    public Builder ramSize(final long ramSize) {
      this.ramSize = ramSize;
      return this;
    }

    public FPTSDeviceInfo build() {
      return new FPTSDeviceInfo(brand, model, manufacturer, fingerPrint, apiLevel, isLowRam, ramSize);
    }
  }

  /**
   * An all-unset instance whose getters give "" for each string and 0 or false otherwise.
   * FPTSHelperResult returns it in place of a missing device info, and sharing it works because
   * the class has no setters.
   */
  static final FPTSDeviceInfo DEFAULT = new FPTSDeviceInfo.Builder().build();
}
