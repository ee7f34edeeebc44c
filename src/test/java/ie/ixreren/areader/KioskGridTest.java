/*
 * Tests the catalog grid, both on the archive tab and in grids built from the pager adapter's
 * bundle. It covers which catalogs load, where paging, added catalogs and date picking place them,
 * and what the user is told when a load fails or finds nothing. Each test launches its own
 * activity against CatalogServer. The helpers below wait on the looper for the grid's FAB, its
 * dialogs and snackbars.
 */
package ie.ixreren.areader;

import static org.junit.Assert.*;

import android.app.*;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.*;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.ApiDateDirections;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.fragments.dialogs.DatePickerDialogFragment;
import com.velrotor.reader.ui.kioskcontent.*;

import ie.ixreren.areader.ui.*;

import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KioskGridTest {

  /**
   * Builds a catalog from JSON as the repository does; where only matching matters, tests leave
   * the date blank and count on the id alone.
   */
  private static ProvisionalKt.ProvisionalItem catalog(String id, String date) throws Exception {
    return KioskRepository.item(new JSONObject("{\"id\": \"" + id + "\", \"title\": \"ixreren\", \"date\": \"" + date + "\"}"));
  }

  /** An archive tab's bundle without the archive, for other titles, exclusions and initial count. */
  private static Bundle bundle(SWKioskActivity activity, String title, ArrayList<ProvisionalKt.ProvisionalItem> excluded,
      int initialCount) {
    // Archive is off, no catalogs are handed over and there is no demo; position 0 picks the tab
    // whose load_cover_image the bundle copies.
    return ((SWKioskFragmentPagerAdapter) activity.getKioskFragmentPagerAdapter())
        .createKioskGridFragmentBundle(new String[]{title}, null, excluded, false, null, false, initialCount, 0);
  }

  /** The archive tab's grid, once the archive's date range is in and the FAB shows. */
  private static KioskGridFragment archive(SWKioskActivity activity) throws Exception {
    KioskGridFragment grid = (KioskGridFragment) Kiosk.tab(activity, 2);
    FloatingActionButton fab = grid.getView().findViewById(R.id.kiosk_fab);
    // Waits for both, as the callers' clicks need the listener in place.
    Kiosk.idleUntil(() -> fab.isOrWillBeShown() && fab.hasOnClickListeners());
    return grid;
  }

  private static String snackbar(SWKioskActivity activity) throws Exception {
    // The Material snackbar's text view exists only while a snackbar shows.
    Kiosk.idleUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
    return ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
  }

  @Test
  public void newestCatalogsLoadWithoutExcludedOrShowEmptyView() throws Exception {
    // With archive off, the archive tab shows only the newest catalogs.
    Kiosk.settings().put("archive", false);
    SWKioskActivity activity = Kiosk.launch().get();
    assertEquals(Arrays.asList("2026-12-15", "2026-12-14"), Kiosk.dates((KioskGridFragment) Kiosk.tab(activity, 2)));

    ArrayList<ProvisionalKt.ProvisionalItem> excluded = new ArrayList<>(List.of(catalog("ix-2026-12-15", "")));
    // Asking for three with the newest excluded shows the next two.
    assertEquals(Arrays.asList("2026-12-14", "2026-12-11"), Kiosk.dates(Kiosk.grid(activity, bundle(activity, "ixreren", excluded, 3))));

    KioskGridFragment empty = Kiosk.grid(activity, bundle(activity, "nobody", null, 3));
    // Titles with no catalogs show the empty view.
    assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.empty_view).getVisibility());

    // Changed after launch, so the next grid's load fails, and its progress bar must still end
    // hidden.
    Kiosk.settings().put("catalog_server", "http://127.0.0.1:1");
    assertEquals(View.GONE, Kiosk.grid(activity, bundle(activity, "ixreren", null, 3)).getView()
        .findViewById(R.id.kiosk_progress_bar).getVisibility());
  }

  @Test
  public void relatedCatalogsByUserTagsElseTitles() throws Exception {
    SWKioskActivity activity = Kiosk.launch().get();
    // -1 leaves the initial count out, so the grid uses its default.
    Bundle related = bundle(activity, "ixreren", null, -1);
    related.putBoolean("com.velrotor.areader.show_related", true);
    assertEquals(30, Kiosk.dates(Kiosk.grid(activity, related)).size());
    ReaderPreferenceUtilities.getPreferences().edit().putString("current_user", "u1")
        .putString("tag_ids_u1", "culture").commit();
    List<String> culture = Kiosk.dates(Kiosk.grid(activity, related));
    // With the user's culture tag the grid shows six, the newest from 2026-12-12, instead of
    // thirty by title.
    assertEquals(Arrays.asList(6, "2026-12-12"), Arrays.asList(culture.size(), culture.get(0)));
  }

  @Test
  public void addedCatalogsGoNewerFirstOlderLastAndSurviveRecreation() throws Exception {
    Kiosk.settings().put("archive", false);
    ActivityController<SWKioskActivity> controller = Kiosk.launch();
    KioskGridFragment grid = (KioskGridFragment) Kiosk.tab(controller.get(), 2);
    // Waits for the first load so that load does not replace the added catalogs.
    Kiosk.dates(grid);
    // FUTURE puts catalogs in front and PAST puts them at the end.
    grid.addProvisionals(new ArrayList<>(List.of(catalog("new", "2026-12-16"))), ApiDateDirections.FUTURE.INSTANCE);
    grid.addProvisionals(new ArrayList<>(List.of(catalog("old", "2020-01-01"))), ApiDateDirections.PAST.INSTANCE);
    // The recreated tab must still show the added catalogs, so they outlive the activity.
    controller.recreate();
    assertEquals(Arrays.asList("2026-12-16", "2026-12-15", "2026-12-14", "2020-01-01"),
        Kiosk.dates((KioskGridFragment) Kiosk.tab(controller.get(), 2)));
  }

  @Test
  public void scrollingPagesInOlderAndNewerCatalogs() throws Exception {
    SWKioskActivity activity = Kiosk.launch().get();
    KioskGridFragment grid = archive(activity);
    RecyclerView list = Kiosk.list(grid);
    // Scrolling to the end pages older catalogs in, bringing the list to 16 with the oldest at
    // 2026-11-24.
    list.scrollBy(0, 100_000);
    Kiosk.idleUntil(() -> Kiosk.dates(grid).size() == 16);
    assertEquals("2026-11-24", Kiosk.dates(grid).get(15));

    grid.calendar.set(2026, Calendar.NOVEMBER, 10);
    // Loading for 10 November replaces the list with one starting at 2026-11-17.
    grid.loadProvisionalsForDate(grid.calendar, true);
    View progress = grid.getView().findViewById(R.id.kiosk_progress_bar);
    Kiosk.idleUntil(() -> Kiosk.dates(grid).get(0).equals("2026-11-17") && progress.getVisibility() == View.GONE);
    // Scrolling to the top pages newer catalogs in front, so 2026-12-07 leads and 2026-11-17 moves
    // to index 14.
    list.scrollBy(0, -100_000);
    Kiosk.idleUntil(() -> Kiosk.dates(grid).get(0).equals("2026-12-07"));
    assertEquals("2026-11-17", Kiosk.dates(grid).get(14));

    Kiosk.settings().put("catalog_server", "http://127.0.0.1:1");
    // A load that fails shows this message in a snackbar.
    grid.loadProvisionalsForDate(grid.calendar, true);
    assertEquals("Catalogs could not be loaded", snackbar(activity));
  }

  @Test
  public void fabOpensYearPickerWhenSet() throws Exception {
    // use_year_picker makes the FAB open a year list instead of the date picker.
    Kiosk.settings().put("use_year_picker", true);
    SWKioskActivity yearActivity = Kiosk.launch().get();
    archive(yearActivity).getView().findViewById(R.id.kiosk_fab).performClick();
    Kiosk.idleUntil(() -> yearActivity.getSupportFragmentManager().findFragmentByTag("yearPicker") != null);
    AlertDialog years = (AlertDialog) ((DatePickerDialogFragment) yearActivity.getSupportFragmentManager()
        .findFragmentByTag("yearPicker")).getDialog();
    years.getListView().performItemClick(null, 0, 0);
    // The first year asks for its 1 January; with no catalog then, the grid shows the next one and
    // says so.
    assertEquals("No catalog on 1 January 2026, showing 2 November 2026", snackbar(yearActivity));
  }

  /** Picks the date in the archive's date picker; the grid's list once it has loaded. */
  private static RecyclerView pick(SWKioskActivity activity, int year, int month, int day) throws Exception {
    KioskGridFragment grid = archive(activity);
    grid.getView().findViewById(R.id.kiosk_fab).performClick();
    Kiosk.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
    DatePickerDialog dialog = (DatePickerDialog) ((DatePickerDialogFragment) activity.getSupportFragmentManager()
        .findFragmentByTag("datePicker")).getDialog();
    dialog.updateDate(year, month, day);
    // Kept to compare by identity: the pick counts as done once the adapter holds a new list
    // object.
    List<?> before = ((KioskGridAdapter) Kiosk.list(grid).getAdapter()).items;
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    Kiosk.idleUntil(() -> ((KioskGridAdapter) Kiosk.list(grid).getAdapter()).items != before);
    return Kiosk.list(grid);
  }

  @Test
  public void pickedDateScrollsToItsIssueOrTheNextWithMessage() throws Exception {
    SWKioskActivity activity = Kiosk.launch().get();
    RecyclerView list = pick(activity, 2026, Calendar.NOVEMBER, 14);
    // There is no catalog on the 14th, so the grid shows the 16th and says so.
    assertEquals("No catalog on 14 November 2026, showing 16 November 2026", snackbar(activity));
    int issue = ((KioskGridAdapter) list.getAdapter()).items.indexOf(catalog("ix-2026-11-16", ""));
    GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
    // The picked catalog must be scrolled into view.
    Kiosk.idleUntil(() -> layout.findFirstVisibleItemPosition() <= issue && issue <= layout.findLastVisibleItemPosition());
    assertEquals(5, issue);

    SWKioskActivity exact = Kiosk.launch().get();
    pick(exact, 2026, Calendar.NOVEMBER, 10);
    // A date that has a catalog shows no snackbar.
    assertNull(exact.findViewById(com.google.android.material.R.id.snackbar_text));
  }

  @Test
  public void forwardSearchStopsAfterAYear() throws Exception {
    SWKioskActivity activity = Kiosk.launch().get();
    KioskGridFragment grid = archive(activity);
    grid.calendar.set(2025, Calendar.OCTOBER, 31);
    grid.loadProvisionalsForDate(grid.calendar, true);
    // With no catalog found after the date, the search ends with this message.
    assertEquals("No catalog after 31 October 2025", snackbar(activity));
  }

  @Test
  public void withoutArchiveScrollingMovesTheHeader() throws Exception {
    SWKioskActivity activity = Kiosk.launch().get();
    RecyclerView list = Kiosk.list(Kiosk.grid(activity, bundle(activity, "ixreren", null, 3)));
    // Without the archive, scrolling the grid pulls the header up, giving it a negative top
    // margin.
    list.scrollBy(0, 200);
    View header = activity.findViewById(R.id.header_image);
    assertTrue(((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin < 0);
  }
}
