/*
 * Reads the raw settings resource into one JSON object and hands it out through a synchronized
 * singleton. The singleton is rebuilt whenever the application context differs from the one it was
 * read with, so a new application instance reads the resource again.
 */
package com.velrotor.reader.base.utils;

import android.content.Context;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;

import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings: the JSON that ships as res/raw/settings.json, read once per application.
 */
public class AppConfig {
  private static AppConfig instance;
  private final Context context;
  private final Settings settings;

  private AppConfig(Context context) {
    this.context = context;
    try (Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.settings), "UTF-8")) {
      // The \\A delimiter returns the whole resource as one string; malformed JSON becomes an
      // IllegalStateException, which stops the caller at once.
      settings = new Settings(new JSONObject(scanner.useDelimiter("\\A").next()));
    } catch (JSONException e) {
      throw new IllegalStateException("res/raw/settings.json is not JSON", e);
    }
  }

  public static synchronized AppConfig getInstance() {
    // Compared by identity, so only a different application object triggers a reread.
    if (instance == null || instance.context != Application.getAppContext()) {
      instance = new AppConfig(Application.getAppContext());
    }
    return instance;
  }

  public Settings getSettings() {
    return settings;
  }

  public static class Settings {
    private final JSONObject json;

    Settings(JSONObject json) {
      this.json = json;
    }

    /**
     * The shared JSON object itself is returned, so every caller sees the same instance.
     */
    public JSONObject getJson() {
      return json;
    }
  }
}
