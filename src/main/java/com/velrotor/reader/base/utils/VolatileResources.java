/*
 * Looks a resource's entry name up in the settings JSON and uses that value only when its JSON
 * type matches the requested type; otherwise it reads the packaged resource.
 */
package com.velrotor.reader.base.utils;

import android.content.res.Resources;

/**
 * The app's resources, as the settings may change them: a value in the settings under a
 * resource's name stands in for that resource.
 */
public class VolatileResources {
  private final Resources resources;

  public VolatileResources(Resources resources) {
    this.resources = resources;
  }

  private Object setting(int id) {
    // The key is the entry name alone, so resources of different types with the same name share
    // one setting; opt returns null when the key is absent.
    return AppConfig.getInstance().getSettings().getJson().opt(resources.getResourceEntryName(id));
  }

  public String getString(int id) {
    Object value = setting(id);
    return value instanceof String ? (String) value : resources.getString(id);
  }

  public boolean getBoolean(int id) {
    Object value = setting(id);
    return value instanceof Boolean ? (Boolean) value : resources.getBoolean(id);
  }

  public int getInteger(int id) {
    Object value = setting(id);
    // A fractional JSON number is a Double rather than an Integer, so the packaged integer is used
    // instead.
    return value instanceof Integer ? (Integer) value : resources.getInteger(id);
  }

  public String getFormattedString(int id, Object... args) {
    // String.format uses the default locale here.
    return String.format(getString(id), args);
  }
}
