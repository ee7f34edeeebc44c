/*
 * Reads one teaser from its JSON object; every missing key falls back to an empty string or zero
 * instead of throwing.
 */
package com.velrotor.reader.base.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An article's teaser in a catalog; the catalog's top story is one too.
 */
public class Teaser implements Serializable {
  public final String title;
  public final String text;
  public final String imageUrl;
  public final String category;
  private final int imageWidth;
  private final int imageHeight;

  public Teaser(JSONObject json) {
    title = json.optString("title");
    text = json.optString("text");
    imageUrl = json.optString("image");
    category = json.optString("category");
    // Zero when the JSON lacks the key, so a caller that derives an aspect ratio from these values
    // has to allow for zero.
    imageWidth = json.optInt("imageWidth");
    imageHeight = json.optInt("imageHeight");
  }

  public int getImageWidth() {
    return imageWidth;
  }

  public int getImageHeight() {
    return imageHeight;
  }
}
