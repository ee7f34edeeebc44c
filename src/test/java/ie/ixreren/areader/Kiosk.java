/*
 * Drives the kiosk screen under Robolectric. settings starts the CatalogServer of stubs once and
 * points the app's settings at it. launch runs the activity with background work inline, and tab,
 * grid and list wait on the main looper until a fragment and its adapter exist. cards lays a list
 * out at full height and flattens each card to its view type and text, which the tests compare as
 * strings.
 */
package ie.ixreren.areader;

import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.ui.kioskcontent.*;

import ie.ixreren.areader.ui.SWKioskActivity;

import io.reactivex.rxjava3.plugins.*;
import io.reactivex.rxjava3.schedulers.*;

import java.util.*;
import java.util.concurrent.Callable;

import stubs.CatalogServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/**
 * The kiosk screen against the catalog stand-in of stubs/, for the tests, and the start command
 * (see README), which prints what the screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Kiosk {
  @Test
  public void start() throws Exception {
    SWKioskActivity activity = launch().get();
    TabLayout tabs = activity.findViewById(R.id.tabs);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
    }
    System.out.println("kiosk tab cards (type: text):");
    cards(list(tab(activity, 0))).forEach(card -> System.out.println("  " + card));
    RecyclerView catalogs = list(tab(activity, 2));
    // The archive grid at position 2 fills its items after its adapter is set, so this waits for
    // items too.
    idleUntil(() -> ((KioskGridAdapter) catalogs.getAdapter()).items.size() > 0);
    System.out.println("archive grid catalogs:");
    cards(catalogs).forEach(card -> System.out.println("  " + card));
  }

  /**
   * Started once per test process and shared by all tests.
   */
  private static HttpServer server;

  /** The app's settings, catalog_server pointed at the stand-in. */
  public static JSONObject settings() throws Exception {
    if (server == null) {
      // Port 0 lets the system pick a free port, which is read back below.
      server = CatalogServer.start(0, "stubs/catalog.json");
    }
    JSONObject settings = AppConfig.getInstance().getSettings().getJson();
    // Tests put keys into this object before launch and rely on them reaching the app; since each
    // call resets catalog_server, a test that points it elsewhere does so after launch.
    settings.put("catalog_server", "http://127.0.0.1:" + server.getAddress().getPort());
    return settings;
  }

  public static ActivityController<SWKioskActivity> launch() throws Exception {
    settings();
    // Background work runs at once, so no result of it reaches the next test.
    RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
    // AsyncTask work runs on the calling thread.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    return Robolectric.buildActivity(SWKioskActivity.class).setup();
  }

  /** Lets the main looper run until done holds, for at most ten seconds. */
  public static void idleUntil(Callable<Boolean> done) throws Exception {
    long end = System.currentTimeMillis() + 10_000;
    // done is checked before each idle, so a condition already true returns at once.
    while (!done.call()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      // The pause gives the server's thread time to answer.
      Thread.sleep(5);
    }
  }

  public static Fragment tab(SWKioskActivity activity, int position) throws Exception {
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
    // The tag under which FragmentPagerAdapter adds the fragment at that position; it exists only
    // once the pager has made that page.
    String tag = "android:switcher:" + R.id.pager + ":" + position;
    idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
    return activity.getSupportFragmentManager().findFragmentByTag(tag);
  }

  /** A grid of the bundle over the kiosk screen, once loaded. */
  public static KioskGridFragment grid(SWKioskActivity activity, Bundle bundle) throws Exception {
    KioskGridFragment grid = KioskGridFragment.newInstance(bundle);
    // commitNow adds the grid at once, over the activity's content, and list then waits for its
    // view and adapter.
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid, "grid").commitNow();
    list(grid);
    return grid;
  }

  public static RecyclerView list(Fragment fragment) throws Exception {
    idleUntil(() -> fragment.getView() != null);
    View view = fragment.getView();
    // A kiosk tab's view is itself the list, while a grid keeps its list at kiosk_recycler_view.
    RecyclerView list = view instanceof RecyclerView ? (RecyclerView) view : view.findViewById(R.id.kiosk_recycler_view);
    idleUntil(() -> list.getAdapter() != null);
    return list;
  }

  public static List<String> dates(KioskGridFragment grid) throws Exception {
    List<String> dates = new ArrayList<>();
    ((KioskGridAdapter) list(grid).getAdapter()).items.forEach(item -> dates.add(item.getPublicationDate()));
    return dates;
  }

  /** Each card as "type: its text", the list laid out tall enough for all. */
  public static List<String> cards(RecyclerView list) {
    // At 100000 pixels high, every row of a list shorter than that is laid out, so none is missing
    // from the children for being off screen.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 100_000);
    List<String> cards = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View card = list.getChildAt(i);
      // Entries read as "15: Harbour bridge opens|...", since text puts a space before each piece.
      cards.add(list.getAdapter().getItemViewType(list.getChildAdapterPosition(card)) + ":" + text(card));
    }
    return cards;
  }

  private static String text(View view) {
    if (view instanceof WebView) {
      // A web card shows as its URL.
      return " " + ((WebView) view).getUrl();
    }
    if (view instanceof TextView) {
      return " " + ((TextView) view).getText().toString().replace('\n', '|');
    }
    String text = "";
    // Other groups join their children's text depth first; views of neither kind add nothing.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      text += text(((ViewGroup) view).getChildAt(i));
    }
    return text;
  }
}
