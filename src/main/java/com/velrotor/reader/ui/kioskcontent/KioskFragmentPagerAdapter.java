/*
 * Turns the settings JSON into the kiosk pager's tabs. The constructor reads each entry of "tabs"
 * into mTabsLayout by its "type", along with the demo catalog and two flags. getItem packs a tab's
 * titles and those shared values into the Bundle that KioskContentFragment reads in onCreate, and
 * subclasses supply that fragment. createKioskGridFragmentBundle builds the differently keyed
 * Bundle a KioskGridFragment reads. A tab position indexes both mTabsLayout and mTabs, so the two
 * stay in step.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.ui.KioskActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tabs of the settings' "tabs": kiosk tabs and the archive tab (a KioskGridFragment), each
 * for its own "titles" or else the settings' "titles".
 */
public abstract class KioskFragmentPagerAdapter extends KioskFragmentAdapter {
  public static final String ARCHIVE_TAB = "archive";

  /**
   * One "type" string per tab, in the order of "tabs"; a tab without a type gives an empty string.
   */
  protected final List<String> mTabsLayout = new ArrayList<>();
  protected final JSONObject mConfig;
  protected final Resources mResources;
  protected final String[] mTitles;
  /** Catalogs for the grid to show without loading them: none here. */
  protected ArrayList<ProvisionalKt.ProvisionalItem> mProvisionals;
  protected ProvisionalKt.ProvisionalItem mDemoProvisional;
  protected final boolean mIsSectionsUnderCoverCard;
  protected final boolean mRegionPickerEnable;
  private final JSONArray mTabs;

  public KioskFragmentPagerAdapter(FragmentManager fm, KioskActivity.KioskFragmentPagerAdapterArguments arguments,
      KioskActivity kioskActivity) {
    super(fm);
    mConfig = arguments.getConfig();
    mResources = kioskActivity.getResources();
    // The settings must hold a "tabs" array, since the loop below reads its length.
    mTabs = mConfig.optJSONArray("tabs");
    for (int i = 0; i < mTabs.length(); i++) {
      mTabsLayout.add(mTabs.optJSONObject(i).optString("type"));
    }
    mTitles = titles(mConfig);
    JSONObject demo = mConfig.optJSONObject("demo_provisional");
    // Without a "demo_provisional" object there is no demo catalog, and null is passed on to every
    // tab.
    mDemoProvisional = demo == null ? null : KioskRepository.item(demo);
    // Both flags are false when absent.
    mIsSectionsUnderCoverCard = mConfig.optBoolean("sections_under_cover_card");
    mRegionPickerEnable = mConfig.optBoolean("region_picker");
  }

  /**
   * A holder's own "titles" array, copied to strings; a holder without one gets mTitles.
   */
  private String[] titles(JSONObject holder) {
    JSONArray array = holder.optJSONArray("titles");
    if (array == null) {
      return mTitles;
    }
    String[] titles = new String[array.length()];
    for (int i = 0; i < titles.length; i++) {
      titles[i] = array.optString(i);
    }
    return titles;
  }

  @Override
  public int getCount() {
    return mTabsLayout.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // An empty string for a tab without "name".
    return mTabs.optJSONObject(position).optString("name");
  }

  /** A kiosk tab; the edition's adapter makes the archive tab. */
  @Override
  public Fragment getItem(int position) {
    Bundle args = new Bundle();
    args.putStringArray("titles", titles(mTabs.optJSONObject(position)));
    // Only the first tab of type "kiosk" gets true: with tabs typed kiosk, archive, kiosk,
    // position 0 does and position 2 does not. With no kiosk tab, indexOf gives -1 and every tab
    // gets false.
    args.putBoolean("is_first_kiosk_tab", mTabsLayout.indexOf("kiosk") == position);
    args.putSerializable("demo_provisional", mDemoProvisional);
    args.putBoolean("sections_under_cover_card", mIsSectionsUnderCoverCard);
    return getKioskContentFragment(args);
  }

  public abstract KioskContentFragment getKioskContentFragment(Bundle args);

  public Fragment getKioskGridFragment(Bundle args) {
    return KioskGridFragment.newInstance(args);
  }

  /** The arguments of an archive grid; initialCount is how many catalogs it loads first, -1 its own default. */
  public Bundle createKioskGridFragmentBundle(String[] titles, ArrayList<ProvisionalKt.ProvisionalItem> provisionals,
      ArrayList<ProvisionalKt.ProvisionalItem> excluded, boolean archive, ProvisionalKt.ProvisionalItem demo,
      boolean sectionsUnderCover, int initialCount, int position) {
    Bundle args = new Bundle();
    args.putStringArray("com.velrotor.areader.titles_in_grid_kiosk_fragment", titles);
    // Without a list the key is left out entirely rather than stored as null.
    if (provisionals != null) {
      args.putSerializable("com.velrotor.reader.archive_kiosk_fragment_provisional_list", provisionals);
    }
    args.putSerializable("com.velrotor.reader.archive_kiosk_fragment_exclude_provisionals", excluded);
    args.putBoolean("com.velrotor.areader.enable_archive", archive);
    args.putSerializable("com.velrotor.areader.kiosk_demo_provisional", demo);
    args.putBoolean("com.velrotor.areader.sections_under_cover_card", sectionsUnderCover);
    // Zero and -1 both leave the key out, so only a positive count reaches the grid.
    if (initialCount > 0) {
      args.putInt("com.velrotor.areader.initial_provisional_count", initialCount);
    }
    args.putInt("extra_position", position);
    // position must be a tab index, as that tab's object is read here; without "load_cover_image"
    // the value is false.
    args.putBoolean("extra_load_cover_image_on_tab_selection", mTabs.optJSONObject(position).optBoolean("load_cover_image"));
    return args;
  }
}
