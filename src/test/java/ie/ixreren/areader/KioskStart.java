package ie.ixreren.areader;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velrotor.reader.ui.kioskcontent.KioskGridAdapter;

import ie.ixreren.areader.ui.SWKioskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the kiosk screen against the catalog stand-in, printed as it
 * shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskStart {
  @Test
  public void start() throws Exception {
    SWKioskActivity activity = Kiosk.launch().get();
    TabLayout tabs = activity.findViewById(R.id.tabs);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
    }
    System.out.println("kiosk tab cards (type: text):");
    Kiosk.cards(Kiosk.list(Kiosk.tab(activity, 0))).forEach(card -> System.out.println("  " + card));
    RecyclerView catalogs = Kiosk.list(Kiosk.tab(activity, 2));
    Kiosk.idleUntil(() -> ((KioskGridAdapter) catalogs.getAdapter()).items.size() > 0);
    System.out.println("archive grid catalogs:");
    Kiosk.cards(catalogs).forEach(card -> System.out.println("  " + card));
  }
}
