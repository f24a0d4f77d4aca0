/*
 * Enumerates icon placements, each tied to the integer code used in the JSON config. The nested
 * Serializer, attached through @JsonAdapter, makes Gson write that code and read it back through
 * getPreloadIconPlacementByCode. An unknown code, such as 7, therefore becomes NONE rather than
 * failing.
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

@JsonAdapter(PreloadIconPlacement.Serializer.class)
public enum PreloadIconPlacement {
  NONE(0),
  HOME_SCREEN(1),
  HOME_SCREEN_PLUS_1(2),
  APP_TRAY(3),
  PARTNERS_DISCRETION(4);

  private int preloadIconPlacement;

  PreloadIconPlacement(int preloadIconPlacement) {
    this.preloadIconPlacement = preloadIconPlacement;
  }

  public int getValue() {
    return preloadIconPlacement;
  }

  /**
   * Scans the constants for a matching code and falls back to NONE when none matches.
   */
  static PreloadIconPlacement getPreloadIconPlacementByCode(int preloadIconPlacement) {
    for(PreloadIconPlacement iconPlacement : values()) {
      if(iconPlacement.preloadIconPlacement == preloadIconPlacement) {
        return iconPlacement;
      }
    }

    return PreloadIconPlacement.NONE;
  }

  static class Serializer implements
      JsonSerializer<PreloadIconPlacement>, JsonDeserializer<PreloadIconPlacement> {

    @Override
    public JsonElement serialize(final PreloadIconPlacement iconPlacement, final Type type,
        final JsonSerializationContext jsonSerializationContext) {
      // Writes the bare integer code, e.g. APP_TRAY becomes 3.
      return jsonSerializationContext.serialize(iconPlacement.preloadIconPlacement);
    }

    @Override
    public PreloadIconPlacement deserialize(final JsonElement jsonElement,
        final Type type, final JsonDeserializationContext jsonDeserializationContext) {
      try {
        // A JSON value of 3 gives APP_TRAY; a value of 9 matches no constant and gives NONE.
        return getPreloadIconPlacementByCode(jsonElement.getAsNumber().intValue());
      } catch (JsonParseException e) {
        // parsing failed, fallback to no ICON
        return PreloadIconPlacement.NONE;
      }
    }
  }
}
