/*
 * Shows a grid of provisional items in a RecyclerView and, when the archive is enabled, lets the
 * user page through earlier and later issues or jump to a picked date. onCreate reads the
 * arguments and fills provisionalItems, either from saved state or from the arguments.
 * onCreateView builds the views and then takes one of two paths. With the archive on, an async
 * task loads the date range and then installs endless paging and the floating button; otherwise
 * scroll offsets are only forwarded to the host. The provisionalItems list is filled in place and
 * handed to the adapter and the endless scroll listener, and addProvisionals and the date picker
 * result both change it.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.velrotor.reader.Application;
import com.velrotor.reader.ArchiveSearchActivity;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.ApiDateDirections;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.fragments.dialogs.DatePickerDialogFragment;
import com.velrotor.reader.fragments.dialogs.YearPickerDialogFragment;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.utilities.android.ResourcesUtilities;
import com.velrotor.reader.view.EndlessScrollListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import org.json.JSONObject;


/**
 * This Fragment displays a Grid of the most recent catalogs for the attached volatile titles.<br/>
 * <br/>
 * If archive enabled in the client, a floating action button will show, along with the
 * functionality to go back in time and view catalogs previously issued.
 *
 * @see KioskFragment
 * @see NotifyKioskContent
 * @see KioskGridAdapter
 */
@SuppressWarnings("WeakerAccess")
public class KioskGridFragment extends BaseFragment implements KioskFragment, NotifyKioskContent {

  /**
   * Bundle key under which onSaveInstanceState stores provisionalItems and onCreate reads it back.
   */
  final private String stateKey = "com.velrotor.reader.list_of_provisionals_in_archive_kiosk_fragment";

  private static final String TAG = "KioskGridFragment";
  protected KioskFragment.OnScrolledListener scrollListener;
  protected BaseActivity activity;
  protected KioskGridAdapter adapter;
  protected JSONObject config;
  public Calendar calendar;
  private ArchiveSearchActivity.GetDatesFromTitles datesTask;
  protected GridLayoutManager layoutManager;
  public boolean archiveEnabled;
  private boolean loadCoverImage;
  protected int position;
  protected ArrayList<ProvisionalKt.ProvisionalItem> provisionalItems = new ArrayList<>();
  protected String[] titles;
  protected RecyclerView recyclerView;
  protected ProgressBar progressBar;

  @Inject
  public KioskRepository kioskRepository;
  private EndlessScrollListener endlessScrollListener;
  private Date startDate;
  private Date endDate;
  private String title;
  /**
   * Two columns on large or extra-large screens, otherwise one; items of view type 2 take this
   * whole span.
   */
  protected int spanCount = Screen.isLargeScreen() || Screen.isExtraLargeScreen() ? 2 : 1;
  private View emptyView;
  private FloatingActionButton fab;
  private boolean toolbarTopPadding;
  private boolean sectionsUnderCover;
  private boolean showRelated;
  private String relatedTags;
  private String relatedMatchTags;
  private int relatedLimit;
  /**
   * Number of items asked for in the first non-related request.
   */
  private int initialCount;
  private String relatedTagsMode;
  protected boolean userVisible;
  private VolatileResources resources;
  protected ProvisionalKt.ProvisionalItem demoProvisional;
  /**
   * Set by findPositionForDate when the requested date had no matching item; read and cleared in
   * onDateProvisionalsLoaded to decide on a message.
   */
  private boolean dateAdjusted;
  /**
   * Count of days findPositionForDate has moved forward; reset to 0 before each new search.
   */
  private int daysSearched = 0;
  /**
   * Items removed from every list before it is added; onCreate replaces this with the argument
   * value, which is null when the key is absent, hence the null checks.
   */
  protected ArrayList<ProvisionalKt.ProvisionalItem> excludedProvisionals = new ArrayList<>();


  public static KioskGridFragment newInstance(Bundle args) {
    KioskGridFragment fragment = new KioskGridFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The default title comes from resources; the calendar is replaced in onCreate with one in the
   * Copenhagen time zone.
   */
  public KioskGridFragment() {
    this.title = Application.getVolatileResources().getString(R.string.kiosk_tab_title);
    this.calendar = Calendar.getInstance();
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Jumps to the first row at once and again 100 ms later; nothing happens when there is no
   * RecyclerView yet, and only a log line when the fragment is not added.
   */
  public void scrollToTop() {
    if (recyclerView != null) {
      if (isAdded()) {
        L.verbose(TAG, "Fragment " + title + " scrolling to top");
        recyclerView.scrollToPosition(0);

        recyclerView.postDelayed(new Runnable() {
          @Override
          public void run() {
            recyclerView.scrollToPosition(0);
          }
        }, 100);
      } else {
        L.info(TAG, "Fragment " + title + " is not added");
      }
    }
  }

  /**
   * Keeps the visibility for updateFabState and onResume; becoming visible also requests the top
   * photo.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    this.userVisible = isVisibleToUser;
    updateFabState();
    if (userVisible) {
      loadTopPhoto();
    }
  }

  @Override
  public void notifyKioskFragmentReset() {
    scrollToTop();
  }

  /**
   * Sets up the scroll handling again (loading the archive dates when the archive is enabled),
   * scrolls to the top and loads the top photo.
   *
   * @see EndlessScrollListener
   */
  @Override
  public void notifyKioskFragmentSelected() {
    if (archiveEnabled) {
      loadArchiveDates();
    } else {
      setupOnScrollListener();
    }
    scrollToTop();
    loadTopPhoto();
  }

  /**
   * The host must implement OnScrolledListener; otherwise the cast fails with a message naming the
   * context.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      scrollListener = (KioskFragment.OnScrolledListener) context;
    } catch (ClassCastException e) {
      throw new ClassCastException(context.toString() + " must implement OnScrolledListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = (BaseActivity) getActivity();
    resources = Application.getVolatileResources();
    config = AppConfig.getInstance().getSettings().getJson();
    // Time zone used for the start-date fallback, for endDate and for the selected date shown in
    // the adjusted-date message.
    calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

    // Tab position, -1 when absent; passed on with every scroll report and to the endless scroll
    // listener.
    position = getArguments().getInt("extra_position", -1);
    if (getArguments().containsKey("com.velrotor.areader.titles_in_grid_kiosk_fragment")) {
      titles = getArguments().getStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment");
    }

    // The argument overrides the enable_archive resource default.
    archiveEnabled = getArguments().getBoolean("com.velrotor.areader.enable_archive", resources.getBoolean(R.bool.enable_archive));
    loadCoverImage = getArguments().getBoolean("extra_load_cover_image_on_tab_selection", false);

    sectionsUnderCover = getArguments().getBoolean("com.velrotor.areader.sections_under_cover_card", false);

    showRelated = getArguments().getBoolean("com.velrotor.areader.show_related", false);
    relatedTags = getArguments().getString("related_tags", "");
    relatedMatchTags = getArguments().getString("related_match_tags", "");
    relatedTagsMode = getArguments().getString("related_tags_mode", "");
    relatedLimit = getArguments().getInt("related_limit", 30);
    // When the argument is missing, four items are requested on large screens and two otherwise.
    initialCount = getArguments().getInt("com.velrotor.areader.initial_provisional_count", Screen.isLargeScreen() || Screen.isExtraLargeScreen() ? 4 : 2);
    excludedProvisionals = (ArrayList<ProvisionalKt.ProvisionalItem>) getArguments().getSerializable("com.velrotor.reader.archive_kiosk_fragment_exclude_provisionals");

    toolbarTopPadding = getArguments().getBoolean("com.velrotor.areader.toolbar_top_padding", false);

    // The demo item is only read while the demo-downloaded preference is false; otherwise
    // demoProvisional stays null.
    if (!ReaderPreferenceUtilities.getBoolean("has_demo_catalog_been_downloaded")) {
      demoProvisional = (ProvisionalKt.ProvisionalItem) getArguments().getSerializable("com.velrotor.areader.kiosk_demo_provisional");
    }

    // Saved state wins over the argument list, and only the argument list is filtered by
    // excludedProvisionals.
    if (savedInstanceState != null) {
      provisionalItems = (ArrayList<ProvisionalKt.ProvisionalItem>) savedInstanceState.getSerializable(stateKey);
    } else if (getArguments().containsKey("com.velrotor.reader.archive_kiosk_fragment_provisional_list")) {
      ArrayList<ProvisionalKt.ProvisionalItem> initialProvisionals = (ArrayList<ProvisionalKt.ProvisionalItem>) getArguments().getSerializable("com.velrotor.reader.archive_kiosk_fragment_provisional_list");
      if (initialProvisionals != null) {
        if (excludedProvisionals != null) initialProvisionals.removeAll(excludedProvisionals);
        provisionalItems.addAll(initialProvisionals);
      }
    }
    // endDate defaults to now; for a fresh argument list it becomes the first item's publication
    // date, read as yyyy-MM-dd in Copenhagen time with the hour set to 23, and stays now if
    // parsing fails.
    if (archiveEnabled) {
      endDate = calendar.getTime();
      if (provisionalItems.size() > 0 && savedInstanceState == null) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        try {
          endDate = dateFormat.parse(provisionalItems.get(0).getPublicationDate());
          endDate.setHours(23);
        } catch (ParseException e) {
          L.error(TAG, e.getMessage(), e);
        }
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_grid_kiosk_content, container, false);
    setupViews(view);
    // Both branches set the RecyclerView scroll listener; with the archive on, it is set only once
    // the archive dates arrive.
    if (archiveEnabled) {
      loadArchiveDates();
    } else {
      setupOnScrollListener();
    }
    // With no items and titles set, the list is fetched and the adapter is built when the request
    // ends. Otherwise the adapter is built now from the restored or argument list, which may be
    // empty.
    if (provisionalItems.size() == 0 && titles != null) {
      loadProvisionals();
    } else {
      setupAdapter();
    }
    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The host listener is dropped so scroll callbacks after detach don't reach the old context.
    scrollListener = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Covers the case where setUserVisibleHint was never called with true: the current hint is
    // taken at resume.
    if (!userVisible) {
      userVisible = getUserVisibleHint();
    }
    if (userVisible) {
      updateFabState();
      loadTopPhoto();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The whole list is saved, so a recreated fragment skips the network load in onCreateView.
    outState.putSerializable(stateKey, provisionalItems);
  }
  /**
   * @see EndlessScrollListener
   */
  protected void loadArchiveDates() {
    // Only one dates task runs at a time; a new one starts when none exists or the last has
    // finished.
    if (datesTask == null || datesTask.getStatus() == AsyncTask.Status.FINISHED) {
      datesTask = new ArchiveSearchActivity.GetDatesFromTitles(titles) {
        @Override
        protected void onPostExecute(Pair<String, String> dates) {
          // dates.first becomes the archive start date; on any parse failure the start falls back
          // to now. Endless scrolling and the button are set up only here, because both read
          // startDate.
          super.onPostExecute(dates);
          DateFormat dateFormat = new SimpleDateFormat(
              "yyyy-MM-dd", Locale.getDefault());
          dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
          try {
            startDate = dateFormat.parse(dates.first);
          } catch (Exception e) {
            L.warn(TAG, e.getMessage(), e);
            startDate = calendar.getTime();
          }
          setupEndlessScroll();
          setupFab();
        }
      };
      datesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  protected void loadProvisionals() {

    Single<ProvisionalKt> request;

    // Related items come from the user's tag IDs when the related_by_user_tags resource is on and
    // the user has tags, otherwise from the titles; the normal path asks for initialCount items
    // from "tomorrow".
    if (showRelated) {
      String[] tagIds = UserConfig.getTagIds(UserConfig.getCurrentUser());
      if (resources.getBoolean(R.bool.related_by_user_tags) && tagIds != null) {
        request = kioskRepository.getRelatedProvisionals(tagIds, new String[]{}, relatedTags, relatedMatchTags, relatedTagsMode, relatedLimit);
      } else {
        request = kioskRepository.getRelatedProvisionals(titles, new String[]{}, relatedTags, relatedMatchTags, relatedTagsMode, relatedLimit);
      }
    } else {
      request = kioskRepository.getProvisionals(titles, "tomorrow", initialCount);
    }

    // bindToLifecycle ties the request to the fragment lifecycle; the request runs on the io
    // scheduler and the result is handled on the main thread.
    request.compose(bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(provisionals -> {
          onProvisionalsLoaded(provisionals);
        }, e -> {
          onInitialLoadError(e);
        });
  }

  /**
   * The click opens a year picker or a date picker, chosen by the use_year_picker resource. The
   * button is shown only when the tab is visible, startDate is known and the list is not empty.
   */
  private void setupFab() {
    if (fab != null) {
      if (resources.getBoolean(R.bool.use_year_picker)) {
        fab.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openYearPicker();
          }
        });
      } else {
        fab.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openDatePicker();
          }
        });
      }
      if (userVisible && startDate != null && provisionalItems.size() > 0) {
        fab.show();
      } else {
        fab.hide();
      }
    }
  }

  /**
   * Used only with the archive on; unlike setupFab it does not wait for startDate. The translation
   * is reset so a button moved off screen by scrolling comes back.
   */
  private void updateFabState() {
    if (fab != null && archiveEnabled) {
      fab.setTranslationY(0);
      if (userVisible && provisionalItems.size() > 0) {
        fab.show();
      } else {
        fab.hide();
      }
    }
  }

  /**
   * Builds a new adapter over the shared provisionalItems list on each call, then shows the empty
   * view only when that list has no items.
   */
  protected void setupAdapter() {
    adapter = new KioskGridAdapter(activity, provisionalItems, demoProvisional, sectionsUnderCover, archiveEnabled);
    recyclerView.setAdapter(adapter);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // view type 2 spans the whole row
        if (adapter.getItemViewType(position) != 2) {
          return 1;
        }
        return spanCount;
      }
    });
    if (emptyView != null) {
      emptyView.setVisibility(provisionalItems.size() == 0 ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * @see EndlessScrollListener
   */

  private void setupEndlessScroll() {
    // The listener receives the start date as its last date and endDate as its first date, both as
    // yyyy-MM-dd strings in Copenhagen time.
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
    String lastDate = dateFormat.format(startDate);
    String firstDate = dateFormat.format(endDate);
    endlessScrollListener = new EndlessScrollListener(layoutManager, provisionalItems, lastDate, firstDate, position) {
      public AsyncTask<Void, Void, List<ProvisionalKt.ProvisionalItem>> loadTask;

      public boolean isLoading() {
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED && !loadTask.isCancelled();
      }

      @Override
      public void loadMore(final String date, final ApiDateDirections direction, int pageOffset) {
        // Each page asks for 14 items from the given date in the given direction at pageOffset.
        // The adapter's loading flag and the progress bar stay on until the page or an error
        // arrives.
        if (!isLoading()) {
          L.debug(TAG, "onLoadMore " + date);
          adapter.setLoading(true);

          progressBar.setVisibility(View.VISIBLE);
          kioskRepository.getProvisionalsPage(titles, date, 14, direction.getValue(), pageOffset)
              .compose(bindToLifecycle())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeOn(Schedulers.io())
              .subscribe(
                  provisionals -> {
                    adapter.setLoading(false);
                    progressBar.setVisibility(View.GONE);

                    // New items are merged into provisionalItems, and the listener is then given
                    // that same list again.
                    addProvisionals(provisionals.getProvisionalItems(), direction);
                    endlessScrollListener.setProvisionals(provisionalItems);
                  },
                  e -> {
                    adapter.setLoading(false);
                    progressBar.setVisibility(View.GONE);
                  }
              );
        }
      }

      @Override
      public void onLoadStarted() {
      }
    };
    // Replaces the plain scroll forwarder from setupOnScrollListener, so archive mode uses only
    // this listener.
    recyclerView.setOnScrollListener(endlessScrollListener);
    endlessScrollListener.setOnScrolledListener(scrollListener);
  }

  /**
   * The picker range runs from startDate to endDate; the target fragment lets the dialog send its
   * result back here.
   */
  protected void openDatePicker() {
    DatePickerDialogFragment dialog = new DatePickerDialogFragment();
    dialog.setDateRange(startDate, endDate);
    dialog.setTargetFragment(this, 0);
    dialog.show(getFragmentManager(), "datePicker");
  }

  protected void openYearPicker() {
    YearPickerDialogFragment dialog = new YearPickerDialogFragment();
    dialog.setDateRange(startDate, endDate);
    dialog.setTargetFragment(this, 0);
    dialog.show(getFragmentManager(), "yearPicker");
  }

  /**
   * Top padding is the display height divided by the empty_view_padding_divisor resource, so a
   * 1920 px tall display with divisor 4 gets 480 px.
   */
  protected void setupEmptyView(View view) {
    emptyView = view.findViewById(R.id.empty_view);
    Point size = new Point();
    Activity activity = getActivity();
    if (activity != null) {
      activity.getWindowManager().getDefaultDisplay().getSize(size);
      int divisor = resources.getInteger(R.integer.empty_view_padding_divisor);
      emptyView.setPadding(0, size.y / divisor, 0, 0);
    }
    ((TextView) view.findViewById(R.id.empty_view_text)).setText(ResourcesUtilities.getText(R.string.kiosk_empty_text)); // emptyview description text
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public void injectDaggerComponent() {
    // Fills kioskRepository through the application's component; it must run before
    // loadProvisionals or paging uses the repository.
    GenericComponentWrapper.Companion.getComponent(getActivity().getApplication()).inject(this);
  }

  /**
   * Forward the request to {@link KioskActivity} to load the top photo: the configured top photo URL,
   * or else the cover image of the first provisional.
   */
  protected void loadTopPhoto() {
    if (loadCoverImage) {
      if (provisionalItems != null && !provisionalItems.isEmpty()) {
        String coverUrl = resources.getString(R.string.top_photo_url);
        if (TextUtils.isEmpty(coverUrl)) {
          coverUrl = provisionalItems.get(0).getCoverImageUrl();
        }
        // Only a KioskActivity host receives the URL; other hosts get nothing.
        if (activity instanceof KioskActivity) {
          ((KioskActivity) activity).loadTopPhoto(coverUrl);
        }
      }

    }
  }

  /**
   * @see EndlessScrollListener
   */
  protected void setupOnScrollListener() {
    // Reports the tab position, the total vertical offset and this step's dy to the host, but only
    // once the RecyclerView has at least one child.
    RecyclerView.OnScrollListener recyclerViewScrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (KioskGridFragment.this.recyclerView.getChildAt(0) != null) {
          int currentScrolledY = KioskGridFragment.this.recyclerView.computeVerticalScrollOffset();
          scrollListener.scrollContent(position, currentScrolledY, dy);
        }
      }

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      }
    };
    if (recyclerView != null) {
      recyclerView.setOnScrollListener(recyclerViewScrollListener);
    }
  }

  /**
   * The adapter is still built with the current list, possibly empty, so the empty view appears
   * instead of an endless spinner.
   */
  private void onInitialLoadError(Throwable e) {
    setupAdapter();
    progressBar.setVisibility(View.GONE);
  }

  /**
   * Clears and refills the same list object, so a list shared earlier stays valid; exclusions are
   * removed from the response first.
   */
  private void onProvisionalsLoaded(ProvisionalKt provisionals) {
    List<ProvisionalKt.ProvisionalItem> items = provisionals.getProvisionalItems();
    if (excludedProvisionals != null) items.removeAll(excludedProvisionals);
    provisionalItems.clear();
    provisionalItems.addAll(items);

    setupAdapter();
    progressBar.setVisibility(View.GONE);
    updateFabState();
    if (userVisible) {
      loadTopPhoto();
    }
  }

  /**
   * @param date       The date to load provisionals for
   * @param userPicked Whether the date was picked by the user or not; only then is a message shown
   *                   when an issue from a later date is shown instead.
   */
  public void loadProvisionalsForDate(Calendar date, final boolean userPicked) {
    // Works on a copy because findPositionForDate moves the date forward, which would otherwise
    // change the caller's Calendar.
    final Calendar dateCopy = Calendar.getInstance();
    dateCopy.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
    dateCopy.setTimeInMillis(date.getTimeInMillis());
    activity.setSpinnerState(true);

    // Requests 6 items for the date; the spinner stays on until the request ends.
    kioskRepository.getProvisionals(titles, formatDate(dateCopy), 6)
        .compose(bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            provisionals -> onDateProvisionalsLoaded(dateCopy, userPicked, provisionals),
            e -> onDateLoadError(e)
        );
  }

  /**
   * An empty response keeps the old list, and the items are appended as if paged into the past.
   * daysSearched is reset before the search, and the scroll happens only for a found position.
   */
  private void onDateProvisionalsLoaded(final Calendar dateCopy, final boolean userPicked, ProvisionalKt provisionals) {
    List<ProvisionalKt.ProvisionalItem> items = provisionals.getProvisionalItems();

    if (!items.isEmpty()) {
      provisionalItems.clear();
    }

    addProvisionals(items, ApiDateDirections.PAST.INSTANCE);
    endlessScrollListener.setProvisionals(provisionalItems);
    adapter.notifyDataSetChanged();
    daysSearched = 0;
    int pos = findPositionForDate(dateCopy);
    if (pos > -1) {
      recyclerView.scrollToPosition(pos);
    }

    activity.setSpinnerState(false);
    // With no position found the message says there is no issue after the date. When a later issue
    // was found and the user picked the date, it names both dates. The snackbar needs an attached
    // view.
    if (dateAdjusted) {
      String selectedDate = formatDate(calendar);
      String displayDate = DateHelper.formatDate(selectedDate, resources.getString(R.string.date_display_format));
      String message = null;
      if (pos < 0 || pos >= provisionalItems.size()) {
        message = resources.getFormattedString(R.string.no_catalog_after_date_message, displayDate);
      } else if (userPicked) {
        message = resources.getFormattedString(R.string.date_adjusted_message, displayDate, DateHelper.formatDate(provisionalItems.get(pos).getPublicationDate(), resources.getString(R.string.date_display_format)));
      }
      View rootView = getView();
      if (message != null && rootView != null) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
      }
      dateAdjusted = false;
    }
  }

  /**
   * Turns off the spinner started in loadProvisionalsForDate and shows a generic error.
   */
  private void onDateLoadError(Throwable throwable) {
    activity.setSpinnerState(false);
    Snackbar.make(getView(), resources.getString(R.string.load_error_message), Snackbar.LENGTH_LONG).show();
  }


  /**
   * Finds the provisional published on the given date. When there is none, the date is moved forward
   * one day at a time, for at most a year.
   */
  private int findPositionForDate(Calendar date) {
    // Linear search comparing each publication date string with the date formatted as yyyy-MM-dd.
    int pos = -1;
    for (int i = 0; i < provisionalItems.size(); i++) {
      if (provisionalItems.get(i).getPublicationDate().equals(formatDate(date))) {
        pos = i;
        break;
      }
    }
    // On a miss the date moves forward a day and the search repeats while daysSearched is at most
    // 365, so up to 366 extra days are tried. For example, if the next issue is two days later,
    // the third call finds it and dateAdjusted is true. An empty list returns -1 at once without
    // setting the flag.
    if (pos == -1) {
      if (daysSearched <= 365 && provisionalItems.size() > 0) {
        daysSearched++;
        dateAdjusted = true;
        date.add(Calendar.DAY_OF_MONTH, 1);
        pos = findPositionForDate(date);
      }
    }
    return pos;
  }

  /**
   * Fixed yyyy-MM-dd in Copenhagen time, matching the publication date strings compared in
   * findPositionForDate.
   */
  private String formatDate(Calendar calendar) {
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
    return dateFormat.format(calendar.getTime());
  }

  protected void setupViews(View view) {
    // Column count comes from spanCount; full-row items are handled by the span lookup set in
    // setupAdapter.
    layoutManager = new GridLayoutManager(Application.getAppContext(), spanCount);
    recyclerView = view.findViewById(R.id.kiosk_recycler_view);
    fab = view.findViewById(R.id.kiosk_fab);
    // startDate is set only when archive dates arrive, so on the first view creation the button
    // starts invisible and setupFab shows it later.
    if (archiveEnabled && startDate != null) {
      fab.setVisibility(View.VISIBLE);
    } else {
      fab.setVisibility(View.INVISIBLE);
    }
    setupEmptyView(view);
    progressBar = view.findViewById(R.id.kiosk_progress_bar);
    recyclerView.setLayoutManager(layoutManager);
    // Only the top padding is replaced; left, right and bottom padding are kept.
    if (toolbarTopPadding) {
      recyclerView.setPadding(recyclerView.getPaddingLeft(), ResourcesUtilities.getTopPadding(), recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
    }
  }

  /**
   * Removes exclusions from the passed list itself. FUTURE items go in front and PAST items at the
   * end; other directions add nothing. The adapter gets a fresh copy of the whole list plus a
   * range notice, so with 10 items and 14 PAST items the notice is inserted at 10 with a count of
   * 14.
   */
  public void addProvisionals(List<ProvisionalKt.ProvisionalItem> result, ApiDateDirections direction) {
    if (excludedProvisionals != null) result.removeAll(excludedProvisionals);
    if (result.size() > 0) {
      int insertedPos = provisionalItems.size();
      if (direction instanceof ApiDateDirections.FUTURE) {
        provisionalItems.addAll(0, result);
        if (adapter != null) {
          adapter.items = new ArrayList<>(provisionalItems);
          adapter.notifyItemRangeInserted(0, result.size());
        }
        L.debug(TAG, "Provisional count inserted at the top: " + result.size());
      } else if (direction instanceof ApiDateDirections.PAST) {
        provisionalItems.addAll(result);
        if (adapter != null) {
          adapter.items = new ArrayList<>(provisionalItems);
          adapter.notifyItemRangeInserted(insertedPos, result.size());
        }
        L.debug(TAG, "Provisional count inserted at the bottom: " + result.size());
      }
    }
  }
}
