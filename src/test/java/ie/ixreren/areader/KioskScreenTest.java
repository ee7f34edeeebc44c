/*
 * Robolectric tests of the kiosk screen: the tab labels and header tint, the scroll reset when a
 * tab is reselected, and the extras given to the last pager page. The last test edits the
 * Kiosk.settings() JSON and a stored preference in place, then rereads the page's arguments after
 * each edit. It therefore relies on getItem reading the current settings on every call.
 */
package ie.ixreren.areader;

import static org.junit.Assert.*;

import android.graphics.*;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;

import ie.ixreren.areader.ui.SWKioskActivity;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KioskScreenTest {

  @Test
  public void launchShowsTabsAndFilteredHeader() throws Exception {
    SWKioskActivity activity = Kiosk.launch().get();
    TabLayout tabs = activity.findViewById(R.id.tabs);
    assertEquals(3, tabs.getTabCount());
    assertEquals("Archive", tabs.getTabAt(2).getText());
    ImageView header = activity.findViewById(R.id.header_image);
    // The filter is compared only once the header has a background, so the check does not run
    // before the header image is set up.
    Kiosk.idleUntil(() -> header.getBackground() != null);
    assertEquals(new PorterDuffColorFilter(activity.getColor(R.color.invincible), PorterDuff.Mode.SRC_ATOP),
        header.getColorFilter());
  }

  @Test
  public void reselectingTabScrollsItToTop() throws Exception {
    SWKioskActivity activity = Kiosk.launch().get();
    RecyclerView list = Kiosk.list(Kiosk.tab(activity, 2));
    list.scrollBy(0, 300);
    // This confirms the list had content to scroll; if the offset were already 0, the later wait
    // would pass without the reselect doing anything.
    assertTrue(list.computeVerticalScrollOffset() > 0);
    ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
    Kiosk.idleUntil(() -> list.computeVerticalScrollOffset() == 0);
  }

  /**
   * The archive page is taken to be the adapter's last item, at index count - 1, which is 2 with
   * the three tabs checked above.
   */
  private static Bundle archiveTab(SWKioskActivity activity) {
    KioskFragmentAdapter adapter = activity.getKioskFragmentPagerAdapter();
    return adapter.getItem(adapter.getCount() - 1).getArguments();
  }

  @Test
  public void archiveTabFollowsDemoAndArchiveRules() throws Exception {
    SWKioskActivity activity = Kiosk.launch().get();
    JSONObject settings = Kiosk.settings();
    String demo = "com.velrotor.areader.kiosk_demo_provisional";
    String archive = "com.velrotor.areader.enable_archive";
    // With the default settings there is no demo extra. A lone archive tab adds it, and
    // region_picker set to true removes it. A kiosk tab placed before the archive brings it back
    // although region_picker stays true. Then demo_issue set to false, or a downloaded demo
    // catalog, removes it again.
    assertNull(archiveTab(activity).get(demo));
    settings.put("tabs", new JSONArray("[{\"type\": \"archive\"}]"));
    assertNotNull(archiveTab(activity).get(demo));
    settings.put("region_picker", true);
    assertNull(archiveTab(activity).get(demo));
    settings.put("tabs", new JSONArray("[{\"type\": \"kiosk\"}, {\"type\": \"archive\"}]"));
    assertNotNull(archiveTab(activity).get(demo));
    settings.put("demo_issue", false);
    assertNull(archiveTab(activity).get(demo));
    settings.remove("demo_issue");
    ReaderPreferenceUtilities.getPreferences().edit().putBoolean("has_demo_catalog_been_downloaded", true).commit();
    assertNull(archiveTab(activity).get(demo));

    // enable_archive is true by default, false only while the settings hold archive as false, and
    // true again once that key is removed.
    assertTrue(archiveTab(activity).getBoolean(archive));
    settings.put("archive", false);
    assertFalse(archiveTab(activity).getBoolean(archive));
    settings.remove("archive");
    assertTrue(archiveTab(activity).getBoolean(archive));
  }
}
