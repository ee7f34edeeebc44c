/*
 * Stand-in for the publisher's catalog server, which can't be had here: on 127.0.0.1, it filters
 * and pages a JSON data file (catalog.json). Tests and the start command run start(port, file).
 * Lists are comma-separated, dates yyyy-MM-dd; catalogs come newest first as {"provisionals": []}.
 *
 * GET /provisionals?titles=&date=&limit=   the window of limit catalogs of the titles that starts
 *     at the first catalog on or after date, clamped at the newest end; date "tomorrow" gives
 *     the newest limit.
 * GET /page?titles=&date=&limit=&direction=&offset=   direction past: catalogs on or before
 *     date; future: on or after date, nearest first. Skips offset of them and takes limit.
 * GET /related?ids=&exclude=&tags=&match_tags=&mode=&limit=   a catalog is related when its
 *     title or one of its tags is among ids or tags (mode "all": every one of them); it must carry
 *     all match_tags; the titles in exclude are left out; the newest limit.
 * GET /dates?titles=   {"first": oldest date, "last": newest date} of the titles' catalogs.
 * GET /youtube?titles=, /rss?titles=   {"items": [...]}, the items whose title is among titles.
 */
package stubs;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDate;
import java.util.*;
import java.util.function.Predicate;
import org.json.*;

public class CatalogServer {
  public static HttpServer start(int port, String dataFile) throws IOException, JSONException {
    JSONObject data = new JSONObject(Files.readString(Paths.get(dataFile)));
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> handle(exchange, data));
    server.start();
    return server;
  }

  private static void handle(HttpExchange exchange, JSONObject data) throws IOException {
    Map<String, String> q = new HashMap<>();
    String query = exchange.getRequestURI().getRawQuery();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      String[] kv = pair.split("=", 2);
      q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    String path = exchange.getRequestURI().getPath();
    Map<String, Object> answer = new HashMap<>();
    Predicate<JSONObject> ofTitles = c -> list(q.get("titles")).contains(c.optString("title"));
    List<JSONObject> titled = select(data, "catalogs", ofTitles);
    if (path.equals("/provisionals")) {
      String date = q.get("date").equals("tomorrow") ? LocalDate.now().plusDays(1).toString() : q.get("date");
      int limit = Integer.parseInt(q.get("limit"));
      int start = titled.size() - 1;
      while (start >= 0 && titled.get(start).optString("date").compareTo(date) < 0) start--;
      start = Math.max(0, start - limit + 1);
      answer.put("provisionals", new JSONArray(titled.subList(start, Math.min(titled.size(), start + limit))));
    } else if (path.equals("/page")) {
      boolean past = q.get("direction").equals("past");
      List<JSONObject> side = new ArrayList<>();
      for (JSONObject c : titled) {
        int order = c.optString("date").compareTo(q.get("date"));
        if (past ? order <= 0 : order >= 0) side.add(past ? side.size() : 0, c);
      }
      int from = Math.min(side.size(), Integer.parseInt(q.get("offset")));
      List<JSONObject> page = new ArrayList<>(side.subList(from, Math.min(side.size(), from + Integer.parseInt(q.get("limit")))));
      if (!past) Collections.reverse(page);
      answer.put("provisionals", new JSONArray(page));
    } else if (path.equals("/related")) {
      List<String> wanted = new ArrayList<>(list(q.get("ids")));
      wanted.addAll(list(q.get("tags")));
      List<JSONObject> related = select(data, "catalogs", c -> {
        List<String> marks = new ArrayList<>(List.of(c.optString("title")));
        JSONArray tags = c.optJSONArray("tags");
        for (int i = 0; tags != null && i < tags.length(); i++) marks.add(tags.optString(i));
        boolean matched = "all".equals(q.get("mode")) ? marks.containsAll(wanted) : wanted.stream().anyMatch(marks::contains);
        return matched && marks.containsAll(list(q.get("match_tags"))) && !list(q.get("exclude")).contains(c.optString("title"));
      });
      answer.put("provisionals", new JSONArray(related.subList(0, Math.min(related.size(), Integer.parseInt(q.get("limit"))))));
    } else if (path.equals("/dates")) {
      answer.put("first", titled.isEmpty() ? "" : titled.get(titled.size() - 1).optString("date"));
      answer.put("last", titled.isEmpty() ? "" : titled.get(0).optString("date"));
    } else {
      answer.put("items", new JSONArray(select(data, path.substring(1), ofTitles)));
    }
    byte[] body = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /** The entries of the data file's array under key that pass the test, newest date first. */
  private static List<JSONObject> select(JSONObject data, String key, Predicate<JSONObject> test) {
    List<JSONObject> found = new ArrayList<>();
    JSONArray all = data.optJSONArray(key);
    for (int i = 0; all != null && i < all.length(); i++) {
      if (test.test(all.optJSONObject(i))) found.add(all.optJSONObject(i));
    }
    found.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
    return found;
  }

  private static List<String> list(String commaSeparated) {
    return commaSeparated == null || commaSeparated.isEmpty() ? List.of() : Arrays.asList(commaSeparated.split(","));
  }
}
