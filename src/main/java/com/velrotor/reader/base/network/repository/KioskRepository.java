/*
 * Builds query strings for the catalog server, fetches each one with a plain HTTP GET against the
 * catalog_server setting, and parses the JSON answer. Catalog queries are wrapped in
 * Single.fromCallable, so their network work happens only on subscription, on whatever scheduler
 * the caller picks. The date, YouTube and RSS lookups block the calling thread and throw instead.
 * Every request goes through get, which reads the whole body as one JSON object, and through the
 * keyed get, which pulls an array of objects out of that body.
 */
package com.velrotor.reader.base.network.repository;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.ui.YoutubeContentItem;

import io.reactivex.rxjava3.core.Single;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The app's client of the catalog server at the settings' catalog_server; catalogs come newest first. */
public class KioskRepository {

  /** limit catalogs from the first on or after date ("tomorrow": the newest) onwards. */
  public Single<ProvisionalKt> getProvisionals(String[] titles, String date, int limit) {
    // Titles and date are encoded and limit is an int that needs no encoding; titles {"a","b"}
    // become titles=a%2Cb.
    return catalogs("/provisionals?titles=" + list(titles) + "&date=" + Uri.encode(date) + "&limit=" + limit);
  }

  /** limit catalogs from date on in direction ("past"/"future"), skipping offset of them. */
  public Single<ProvisionalKt> getProvisionalsPage(String[] titles, String date, int limit, String direction, int offset) {
    // direction is appended without encoding, so it has to be a query-safe word such as the values
    // of ApiDateDirections.
    return catalogs("/page?titles=" + list(titles) + "&date=" + Uri.encode(date) + "&limit=" + limit
        + "&direction=" + direction + "&offset=" + offset);
  }

  /** The newest limit catalogs related to ids (titles or tag ids) and tags. */
  public Single<ProvisionalKt> getRelatedProvisionals(String[] ids, String[] excluded, String tags, String matchTags,
      String mode, int limit) {
    // ids and excluded are comma lists, while tags, matchTags and mode are single encoded strings;
    // an empty excluded array yields exclude= with no value.
    return catalogs("/related?ids=" + list(ids) + "&exclude=" + list(excluded) + "&tags=" + Uri.encode(tags)
        + "&match_tags=" + Uri.encode(matchTags) + "&mode=" + Uri.encode(mode) + "&limit=" + limit);
  }

  /** The titles' archive date range, oldest first. */
  public Pair<String, String> getDates(String[] titles) throws IOException, JSONException {
    // Blocking call; getString throws JSONException when first or last is absent, which
    // GetDatesFromTitles turns into an empty pair.
    JSONObject dates = get("/dates?titles=" + list(titles));
    return new Pair<>(dates.getString("first"), dates.getString("last"));
  }

  public List<YoutubeContentItem> getYoutubeItems(String[] titles) throws IOException, JSONException {
    List<YoutubeContentItem> items = new ArrayList<>();
    // Each item must carry a name; a single item without one fails the whole list with
    // JSONException.
    for (JSONObject item : get("/youtube?titles=" + list(titles), "items")) {
      items.add(new YoutubeContentItem(item.getString("name")));
    }
    return items;
  }

  public List<FullRSS> getRssItems(String[] titles) throws IOException, JSONException {
    List<FullRSS> items = new ArrayList<>();
    for (JSONObject item : get("/rss?titles=" + list(titles), "items")) {
      items.add(new FullRSS(item.getString("name"), item.getString("category")));
    }
    return items;
  }

  /** A catalog as the server and the settings write it. */
  public static ProvisionalKt.ProvisionalItem item(JSONObject json) {
    // Lenient parse: missing arrays give empty lists and missing strings give empty strings, and
    // only a missing topStory gives null.
    List<Teaser> teasers = new ArrayList<>();
    JSONArray teaserArray = json.optJSONArray("teasers");
    // The null check in the loop condition makes an absent teasers array yield an empty list.
    for (int i = 0; teaserArray != null && i < teaserArray.length(); i++) {
      teasers.add(new Teaser(teaserArray.optJSONObject(i)));
    }
    List<String> sections = new ArrayList<>();
    JSONArray sectionArray = json.optJSONArray("sections");
    for (int i = 0; sectionArray != null && i < sectionArray.length(); i++) {
      sections.add(sectionArray.optString(i));
    }
    JSONObject topStory = json.optJSONObject("topStory");
    return new ProvisionalKt.ProvisionalItem(json.optString("id"), json.optString("title"), json.optString("date"),
        json.optString("cover"), topStory == null ? null : new Teaser(topStory), teasers, sections);
  }

  private Single<ProvisionalKt> catalogs(String query) {
    // Deferred: nothing is requested until subscription, and an IOException or JSONException
    // thrown inside becomes the Single's error.
    return Single.fromCallable(() -> {
      List<ProvisionalKt.ProvisionalItem> items = new ArrayList<>();
      for (JSONObject item : get(query, "provisionals")) {
        items.add(item(item));
      }
      return new ProvisionalKt(items);
    });
  }

  /**
   * Opens a fresh connection on every call and reads the whole response body.
   */
  private JSONObject get(String query) throws IOException, JSONException {
    String server = AppConfig.getInstance().getSettings().getJson().getString("catalog_server");
    HttpURLConnection connection = (HttpURLConnection) new URL(server + query).openConnection();
    try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
      // The \\A delimiter matches only the start of input, so next() returns the whole stream as
      // one token.
      return new JSONObject(scanner.useDelimiter("\\A").next());
    } finally {
      // disconnect runs after the scanner is closed, including when reading or parsing throws.
      connection.disconnect();
    }
  }

  private List<JSONObject> get(String query, String key) throws IOException, JSONException {
    List<JSONObject> objects = new ArrayList<>();
    // getJSONArray and getJSONObject are strict: a missing key or a non-object element throws,
    // whereas item parses leniently.
    JSONArray array = get(query).getJSONArray(key);
    for (int i = 0; i < array.length(); i++) {
      objects.add(array.getJSONObject(i));
    }
    return objects;
  }

  private static String list(String[] values) {
    // Joining comes first and encoding second, so commas become %2C: {"x y","z"} gives x%20y%2Cz.
    return Uri.encode(TextUtils.join(",", values));
  }
}
