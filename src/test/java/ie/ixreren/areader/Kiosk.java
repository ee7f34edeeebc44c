package ie.ixreren.areader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.velrotor.reader.base.utils.AppConfig;

import ie.ixreren.areader.ui.SWKioskActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.CatalogServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Runs the kiosk screen against the catalog stand-in of stubs/, for the tests and the start command. */
public class Kiosk {
  private static HttpServer server;

  /** The app's settings, with catalog_server pointed at the stand-in (started once). */
  public static JSONObject settings() throws Exception {
    if (server == null) {
      server = CatalogServer.start(0, "stubs/catalog.json");
    }
    JSONObject settings = AppConfig.getInstance().getSettings().getJson();
    settings.put("catalog_server", "http://127.0.0.1:" + server.getAddress().getPort());
    return settings;
  }

  public static SWKioskActivity launch() throws Exception {
    settings();
    return Robolectric.buildActivity(SWKioskActivity.class).setup().get();
  }

  /** Lets the main looper run until done holds, for at most ten seconds. */
  public static void idleUntil(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 10_000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
  }

  public static <T extends Fragment> T fragment(SWKioskActivity activity, Class<T> type) {
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (type.isInstance(fragment)) {
        return type.cast(fragment);
      }
    }
    return null;
  }

  /** Each card of the list as "type: its text", the list laid out tall enough to hold them all. */
  public static List<String> cards(RecyclerView list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 100_000);
    List<String> cards = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View card = list.getChildAt(i);
      cards.add(list.getAdapter().getItemViewType(list.getChildAdapterPosition(card)) + ":" + text(card));
    }
    return cards;
  }

  private static String text(View view) {
    if (view instanceof WebView) {
      return " " + ((WebView) view).getUrl();
    }
    if (view instanceof TextView) {
      return " " + ((TextView) view).getText().toString().replace('\n', '|');
    }
    String text = "";
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      text += text(((ViewGroup) view).getChildAt(i));
    }
    return text;
  }
}
