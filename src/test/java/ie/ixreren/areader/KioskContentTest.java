package ie.ixreren.areader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.ui.kioskcontent.KioskContentAdapter;

import ie.ixreren.areader.ui.SWKioskActivity;
import ie.ixreren.areader.ui.SWKioskContentAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KioskContentTest {

  private static List<Integer> types(List<String> cards) {
    List<Integer> types = new ArrayList<>();
    cards.forEach(card -> types.add(Integer.valueOf(card.substring(0, card.indexOf(':')))));
    return types;
  }

  /** An adapter of the first tab for a catalog of the given date and top story (null: none). */
  private static SWKioskContentAdapter adapter(String date, String topStory) throws Exception {
    SWKioskActivity activity = Kiosk.launch().get();
    ProvisionalKt.ProvisionalItem catalog = KioskRepository.item(new JSONObject(
        "{\"id\": \"c\", \"title\": \"ixreren\", \"date\": \"" + date + "\", \"topStory\": " + topStory + "}"));
    return new SWKioskContentAdapter(activity, catalog, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
        true, null, false, null);
  }

  @Test
  public void firstTabInterleavesCardsByPriority() throws Exception {
    Kiosk.settings().put("kiosk_web_views", new JSONArray("[\"https://ixreren.ie/weather\"]"));
    List<String> cards = Kiosk.cards(Kiosk.list(Kiosk.tab(Kiosk.launch().get(), 0)));
    assertEquals(Arrays.asList(15, 10, 20, 19, 18, 21, 2, 3, 2, 4, 5, 3, 2), types(cards));
    assertEquals("15: Harbour bridge opens|The new bridge carries its first traffic.", cards.get(0));
    assertEquals("3: Storm warning for the coast", cards.get(7));
    assertEquals("4: https://ixreren.ie/weather", cards.get(9));
    assertEquals("5: Morning briefing", cards.get(10));
  }

  @Test
  public void frontPageShowsPublicationDateOrRawString() throws Exception {
    List<String> cards = Kiosk.cards(Kiosk.list(Kiosk.tab(Kiosk.launch().get(), 1)));
    assertEquals("12: ixreren-weekend Saturday 12 December Culture|Travel", cards.get(0));

    SWKioskContentAdapter adapter = adapter("12/12/2026", null);
    RecyclerView list = new RecyclerView(Kiosk.launch().get());
    list.setLayoutManager(new LinearLayoutManager(list.getContext()));
    list.setAdapter(adapter);
    assertEquals("1: ixreren 12/12/2026", Kiosk.cards(list).get(0));
  }

  @Test
  public void topStoryCardFollowsImageShape() throws Exception {
    String story = "{\"title\": \"t\", \"imageWidth\": 1000, \"imageHeight\": ";
    assertEquals(15, adapter("2026-12-15", story + "1300}").buildPositionTypeMap().get(0).type);
    assertEquals(16, adapter("2026-12-15", story + "1200}").buildPositionTypeMap().get(0).type);
  }

  @Test
  public void firstTabOnlyCards() throws Exception {
    Kiosk.settings().put("kiosk_web_views", new JSONArray("[\"https://ixreren.ie/weather\"]"));
    ReaderPreferenceUtilities.getPreferences().edit().putBoolean("has_demo_catalog_been_downloaded", true).commit();
    SWKioskActivity activity = Kiosk.launch().get();
    assertEquals(Arrays.asList(15, 20, 19, 18, 21, 2, 3, 2, 4, 5, 3, 2),
        types(Kiosk.cards(Kiosk.list(Kiosk.tab(activity, 0)))));
    assertEquals(Arrays.asList(12, 2), types(Kiosk.cards(Kiosk.list(Kiosk.tab(activity, 1)))));
  }

  @Test
  public void collapsingCategoryScrollsToItsCard() throws Exception {
    Kiosk.settings().put("category_layout", true);
    RecyclerView list = Kiosk.list(Kiosk.tab(Kiosk.launch().get(), 0));
    KioskContentAdapter adapter = (KioskContentAdapter) list.getAdapter();
    assertEquals(Arrays.asList(15, 10, 20, 19, 18, 21, 6, 17, 6, 5, 17), types(Kiosk.cards(list)));
    assertEquals("17: Weather|Storm warning for the coast", Kiosk.cards(list).get(7));
    assertEquals(-1, adapter.getPositionOfCategoryCard("Travel"));
    int local = adapter.getPositionOfCategoryCard("Local");
    assertEquals(6, local);

    StaggeredGridLayoutManager layout = (StaggeredGridLayoutManager) list.getLayoutManager();
    list.requestLayout();
    layout.scrollToPositionWithOffset(local, -20);
    Kiosk.idleUntil(() -> layout.findFirstCompletelyVisibleItemPositions(null)[0] == local + 1);
    list.findViewHolderForAdapterPosition(local).itemView.performClick();
    Kiosk.idleUntil(() -> Kiosk.cards(list).get(local).equals("6: Local|Council sets budget|Ferries back on time"));
    layout.scrollToPositionWithOffset(local, -20);
    Kiosk.idleUntil(() -> layout.findFirstCompletelyVisibleItemPositions(null)[0] == local + 1);
    list.findViewHolderForAdapterPosition(local).itemView.performClick();
    Kiosk.idleUntil(() -> layout.findFirstCompletelyVisibleItemPositions(null)[0] == local);
    assertTrue(Kiosk.cards(list).get(local).equals("6: Local"));
  }
}
