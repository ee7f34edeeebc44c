/*
 * Checks which cards the kiosk tabs show and in what order, through the view types and texts that
 * Kiosk.cards reports. It also builds first-tab adapters directly to test how a single catalog is
 * shown.
 */
package ie.ixreren.areader;

import static org.junit.Assert.*;

import androidx.recyclerview.widget.*;

import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter;

import ie.ixreren.areader.ui.*;

import java.util.*;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KioskContentTest {

  private static List<Integer> types(List<String> cards) {
    List<Integer> types = new ArrayList<>();
    // The number before the first colon, as 15 from "15: Harbour bridge opens".
    cards.forEach(card -> types.add(Integer.valueOf(card.substring(0, card.indexOf(':')))));
    return types;
  }

  /** A first tab's adapter for a catalog of the date and top story (null: none). */
  private static SWKioskContentAdapter adapter(SWKioskActivity activity, String date, String topStory) throws Exception {
    // topStory goes in as raw JSON, so null gives a catalog without a top story.
    ProvisionalKt.ProvisionalItem catalog = KioskRepository.item(new JSONObject(
        "{\"id\": \"c\", \"title\": \"ixreren\", \"date\": \"" + date + "\", \"topStory\": " + topStory + "}"));
    return new SWKioskContentAdapter(activity, catalog, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
        true, null, false, null);
  }

  @Test
  public void firstTabInterleavesCardsByPriority() throws Exception {
    // Set before launch so the web view URL is in the settings when the tab is built.
    Kiosk.settings().put("kiosk_web_views", new JSONArray("[\"https://ixreren.ie/weather\"]"));
    List<String> cards = Kiosk.cards(Kiosk.list(Kiosk.tab(Kiosk.launch().get(), 0)));
    assertEquals(Arrays.asList(15, 10, 20, 19, 18, 21, 2, 3, 2, 4, 5, 3, 2), types(cards));
    // The top story card joins its title and text with '|', from the newline between them.
    assertEquals("15: Harbour bridge opens|The new bridge carries its first traffic.", cards.get(0));
    // Card 9, of type 4, is the web view, shown by its URL.
    assertEquals("4: https://ixreren.ie/weather", cards.get(9));
  }

  @Test
  public void frontPageShowsPublicationDateOrRawString() throws Exception {
    SWKioskActivity activity = Kiosk.launch().get();
    RecyclerView list = Kiosk.list(Kiosk.tab(activity, 1));
    assertEquals("12: ixreren-weekend Saturday 12 December Culture|Travel", Kiosk.cards(list).get(0));
    // A date in this form is shown as given, here on a card of type 1.
    list.setAdapter(adapter(activity, "12/12/2026", null));
    assertEquals("1: ixreren 12/12/2026", Kiosk.cards(list).get(0));
  }

  @Test
  public void topStoryCardFollowsImageShape() throws Exception {
    SWKioskActivity activity = Kiosk.launch().get();
    String story = "{\"title\": \"t\", \"imageWidth\": 1000, \"imageHeight\": ";
    // An image 1000 wide and 1300 high gives type 15 and one 1200 high gives type 16, so the card
    // type changes between those two shapes.
    assertEquals(15, adapter(activity, "2026-12-15", story + "1300}").buildPositionTypeMap().get(0).type);
    assertEquals(16, adapter(activity, "2026-12-15", story + "1200}").buildPositionTypeMap().get(0).type);
  }

  @Test
  public void firstTabOnlyCards() throws Exception {
    Kiosk.settings().put("kiosk_web_views", new JSONArray("[\"https://ixreren.ie/weather\"]"));
    // With this preference set, card type 10 leaves the first tab and tab 1 shows only types 12
    // and 2.
    ReaderPreferenceUtilities.getPreferences().edit().putBoolean("has_demo_catalog_been_downloaded", true).commit();
    SWKioskActivity activity = Kiosk.launch().get();
    assertFalse(types(Kiosk.cards(Kiosk.list(Kiosk.tab(activity, 0)))).contains(10));
    assertEquals(Arrays.asList(12, 2), types(Kiosk.cards(Kiosk.list(Kiosk.tab(activity, 1)))));
  }

  @Test
  public void collapsingCategoryScrollsToItsCard() throws Exception {
    // With category_layout, the first tab groups stories under category cards of type 6.
    Kiosk.settings().put("category_layout", true);
    RecyclerView list = Kiosk.list(Kiosk.tab(Kiosk.launch().get(), 0));
    KioskContentAdapter adapter = (KioskContentAdapter) list.getAdapter();
    assertEquals(Arrays.asList(15, 10, 20, 19, 18, 21, 6, 17, 6, 5, 17), types(Kiosk.cards(list)));
    assertEquals("17: Weather|Storm warning for the coast", Kiosk.cards(list).get(7));
    // A category without a card gives -1.
    assertEquals(-1, adapter.getPositionOfCategoryCard("Travel"));
    int local = adapter.getPositionOfCategoryCard("Local");
    assertEquals(6, local);

    StaggeredGridLayoutManager layout = (StaggeredGridLayoutManager) list.getLayoutManager();
    list.requestLayout();
    // Scrolling 20 pixels past the card's top leaves it partly hidden, so the next card is the
    // first fully visible one.
    layout.scrollToPositionWithOffset(local, -20);
    Kiosk.idleUntil(() -> layout.findFirstCompletelyVisibleItemPositions(null)[0] == local + 1);
    list.findViewHolderForAdapterPosition(local).itemView.performClick();
    // The first click expands Local to list its stories.
    Kiosk.idleUntil(() -> Kiosk.cards(list).get(local).equals("6: Local|Council sets budget|Ferries back on time"));
    layout.scrollToPositionWithOffset(local, -20);
    Kiosk.idleUntil(() -> layout.findFirstCompletelyVisibleItemPositions(null)[0] == local + 1);
    list.findViewHolderForAdapterPosition(local).itemView.performClick();
    // The second click collapses it and scrolls back until the card is fully visible at the top.
    Kiosk.idleUntil(() -> layout.findFirstCompletelyVisibleItemPositions(null)[0] == local);
    assertEquals("6: Local", Kiosk.cards(list).get(local));
  }
}
