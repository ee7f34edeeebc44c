/*
 * Holds a background task that asks the kiosk repository, reached through the application's
 * dependency component, for the archive date range of some titles.
 */
package com.velrotor.reader;

import android.os.AsyncTask;
import android.util.Pair;

import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

public class ArchiveSearchActivity {

  /** Fetches the titles' archive date range (first = oldest, yyyy-MM-dd) in the background. */
  public static class GetDatesFromTitles extends AsyncTask<Void, Void, Pair<String, String>> {
    private final String[] titles;

    public GetDatesFromTitles(String[] titles) {
      this.titles = titles;
    }

    @Override
    protected Pair<String, String> doInBackground(Void... nothing) {
      try {
        return GenericComponentWrapper.Companion.getComponent((android.app.Application) Application.getAppContext())
            .getKioskRepository().getDates(titles);
      } catch (Exception e) {
        // Any failure, network or JSON, is logged and becomes a pair of empty strings, so a caller
        // must treat empty first and last as having no range.
        L.warn("GetDatesFromTitles", "archive dates not loaded", e);
        return new Pair<>("", "");
      }
    }
  }
}
