/*
 * Enumerates preload requirements with the integer codes used in the JSON config. The Serializer
 * attached through @JsonAdapter makes Gson write and read those codes, mapping any unknown code to
 * NO_PRELOAD.
 */
package com.facebook.fpts.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

@JsonAdapter(PreloadOption.Serializer.class)
public enum PreloadOption {
  MANDATORY(0),
  OPTIONAL(1),
  NO_PRELOAD(2);

  int preloadOption;

  PreloadOption(int preloadOption) {
    this.preloadOption=preloadOption;
  }

  public int getValue() {
    return preloadOption;
  }

  /**
   * Returns the constant with the given code, e.g. 1 gives OPTIONAL; an unmatched code such as 5
   * gives NO_PRELOAD.
   */
  static PreloadOption getPreloadOptionByCode(int preloadOption) {
    for(PreloadOption option : values()) {
      if(option.preloadOption == preloadOption) {
        return option;
      }
    }

    return PreloadOption.NO_PRELOAD;
  }

  static class Serializer implements
      JsonSerializer<PreloadOption>, JsonDeserializer<PreloadOption> {

    @Override
    public JsonElement serialize(final PreloadOption option, final Type type,
        final JsonSerializationContext jsonSerializationContext) {
      // Writes the bare integer code, e.g. MANDATORY becomes 0.
      return jsonSerializationContext.serialize(option.preloadOption);
    }

    @Override
    public PreloadOption deserialize(final JsonElement jsonElement,
        final Type type, final JsonDeserializationContext jsonDeserializationContext) {
      try {
        // A parse failure reported as JsonParseException also falls back to NO_PRELOAD.
        return getPreloadOptionByCode(jsonElement.getAsNumber().intValue());
      } catch (JsonParseException e) {
        // parsing failed, fallback to no preloads
        return PreloadOption.NO_PRELOAD;
      }
    }
  }
}
