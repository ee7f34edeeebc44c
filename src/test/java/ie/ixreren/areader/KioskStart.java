package ie.ixreren.areader;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrotor.reader.ui.kioskcontent.KioskGridAdapter;
import com.velrotor.reader.ui.kioskcontent.KioskGridFragment;

import ie.ixreren.areader.ui.SWKioskActivity;
import ie.ixreren.areader.ui.SWKioskContentFragment;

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
    SWKioskActivity activity = Kiosk.launch();
    TabLayout tabs = activity.findViewById(R.id.tabs);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
    }
    RecyclerView cards = (RecyclerView) Kiosk.fragment(activity, SWKioskContentFragment.class).getView();
    Kiosk.idleUntil(() -> cards.getAdapter() != null);
    System.out.println("kiosk tab cards (type: text):");
    Kiosk.cards(cards).forEach(card -> System.out.println("  " + card));
    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
    KioskGridFragment grid = Kiosk.fragment(activity, KioskGridFragment.class);
    RecyclerView catalogs = grid.getView().findViewById(R.id.kiosk_recycler_view);
    Kiosk.idleUntil(() -> catalogs.getAdapter() != null && ((KioskGridAdapter) catalogs.getAdapter()).items.size() > 0);
    System.out.println("archive grid catalogs:");
    Kiosk.cards(catalogs).forEach(card -> System.out.println("  " + card));
  }
}
