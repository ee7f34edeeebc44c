package ie.ixreren.areader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.ui.kioskcontent.KioskGridAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;

import ie.ixreren.areader.ui.SWKioskActivity;

import java.util.ArrayList;
import java.util.List;

import stubs.CatalogServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

  public static ActivityController<SWKioskActivity> launch() throws Exception {
    settings();
    return Robolectric.buildActivity(SWKioskActivity.class).setup();
  }

  public interface Condition {
    boolean holds() throws Exception;
  }

  /** Lets the main looper run until done holds, for at most ten seconds. */
  public static void idleUntil(Condition done) throws Exception {
    long end = System.currentTimeMillis() + 10_000;
    while (!done.holds()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
  }

  /** The tab's fragment, once the pager shows the tab. */
  public static Fragment tab(SWKioskActivity activity, int position) throws Exception {
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
    String tag = "android:switcher:" + R.id.pager + ":" + position;
    idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
    return activity.getSupportFragmentManager().findFragmentByTag(tag);
  }

  /** A grid made from the bundle, shown over the kiosk screen once it has loaded. */
  public static KioskGridFragment grid(SWKioskActivity activity, Bundle bundle) throws Exception {
    KioskGridFragment grid = KioskGridFragment.newInstance(bundle);
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid, "grid").commitNow();
    list(grid);
    return grid;
  }

  /** The list of a kiosk tab or a grid, once its adapter is set. */
  public static RecyclerView list(Fragment fragment) throws Exception {
    idleUntil(() -> fragment.getView() != null);
    View view = fragment.getView();
    RecyclerView list = view instanceof RecyclerView ? (RecyclerView) view : view.findViewById(R.id.kiosk_recycler_view);
    idleUntil(() -> list.getAdapter() != null);
    return list;
  }

  public static List<String> dates(KioskGridFragment grid) throws Exception {
    List<String> dates = new ArrayList<>();
    ((KioskGridAdapter) list(grid).getAdapter()).items.forEach(item -> dates.add(item.getPublicationDate()));
    return dates;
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
