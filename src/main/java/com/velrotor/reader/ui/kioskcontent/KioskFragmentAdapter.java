/*
 * Common base of the kiosk pager adapters; it only passes the FragmentManager on, under which
 * FragmentPagerAdapter keeps each tab's fragment.
 */
package com.velrotor.reader.ui.kioskcontent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The type of the kiosk screen's pager adapters, one fragment a tab. Built with the
 * one-argument constructor, the pager still calls setUserVisibleHint on its fragments.
 */
public abstract class KioskFragmentAdapter extends FragmentPagerAdapter {
  public KioskFragmentAdapter(FragmentManager fm) {
    super(fm);
  }
}
