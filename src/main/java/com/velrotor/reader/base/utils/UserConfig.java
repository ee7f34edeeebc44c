/*
 * Reads the current user name and that user's tag ids from the shared reader preferences.
 */
package com.velrotor.reader.base.utils;

import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;

/**
 * The signed-in user and their tag ids, which sign-in keeps in the preferences as current_user
 * and tag_ids_USER (comma-separated). Sign-in itself is not part of this app.
 */
public class UserConfig {
  public static String getCurrentUser() {
    return ReaderPreferenceUtilities.getPreferences().getString("current_user", null);
  }

  /** The user's tag ids, or null when there is no user or the user has none. */
  public static String[] getTagIds(String user) {
    String tags = user == null ? "" : ReaderPreferenceUtilities.getPreferences().getString("tag_ids_" + user, "");
    // An empty or missing entry gives null, never an empty array; "a,b" gives {"a","b"}, and split
    // drops trailing empty strings, so "a," gives {"a"}.
    return tags.isEmpty() ? null : tags.split(",");
  }
}
