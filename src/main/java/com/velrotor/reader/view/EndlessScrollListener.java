/*
 * onScrolled first reports every scroll to the optional listener, then decides whether to page. It
 * reads the newest and oldest dates from the two ends of provisionals, which must be ordered
 * newest first. load counts the catalogs already held on the boundary date and passes that count
 * as the page offset, while subclasses do the fetching in loadMore.
 */
package com.velrotor.reader.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.ApiDateDirections;
import com.velrotor.reader.ui.kioskcontent.KioskFragment;

import java.util.List;

/**
 * Pages the archive in as the user scrolls: older catalogs back to lastDate at the end of the
 * list, newer ones up to firstDate at its top, skipping those of the boundary date already loaded.
 * No page is asked for until setProvisionals hands on the last one, or while isLoading().
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
  private final LinearLayoutManager layoutManager;
  private List<ProvisionalKt.ProvisionalItem> provisionals;
  /**
   * Dates are compared as strings, so they must sort as text in date order, as "2026-11-24" sorts
   * before "2026-12-15".
   */
  private final String lastDate;
  private final String firstDate;
  private final int position;
  private KioskFragment.OnScrolledListener onScrolledListener;
  /**
   * Set when a page is asked for and cleared only by setProvisionals.
   */
  private boolean waiting;

  public EndlessScrollListener(LinearLayoutManager layoutManager, List<ProvisionalKt.ProvisionalItem> provisionals,
      String lastDate, String firstDate, int position) {
    this.layoutManager = layoutManager;
    this.provisionals = provisionals;
    this.lastDate = lastDate;
    this.firstDate = firstDate;
    this.position = position;
  }

  public abstract void loadMore(String date, ApiDateDirections direction, int pageOffset);

  public abstract void onLoadStarted();

  public boolean isLoading() {
    return false;
  }

  public void setProvisionals(List<ProvisionalKt.ProvisionalItem> provisionals) {
    this.provisionals = provisionals;
    waiting = false;
  }

  public void setOnScrolledListener(KioskFragment.OnScrolledListener onScrolledListener) {
    this.onScrolledListener = onScrolledListener;
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    if (onScrolledListener != null) {
      onScrolledListener.scrollContent(position, recyclerView.computeVerticalScrollOffset(), dy);
    }
    if (waiting || isLoading() || provisionals.isEmpty()) {
      return;
    }
    String oldest = provisionals.get(provisionals.size() - 1).getPublicationDate();
    String newest = provisionals.get(0).getPublicationDate();
    // A dy of zero counts as downward, so a layout pass with the last row in view can also start a
    // page.
    if (dy >= 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1
        && oldest.compareTo(lastDate) > 0) {
      load(oldest, ApiDateDirections.PAST.INSTANCE);
    } else if (dy < 0 && layoutManager.findFirstVisibleItemPosition() == 0 && newest.compareTo(firstDate) < 0) {
      load(newest, ApiDateDirections.FUTURE.INSTANCE);
    }
  }

  private void load(String date, ApiDateDirections direction) {
    // With dates 12-15, 12-14, 12-14, paging back from 2026-12-14 gives an offset of 2, the two
    // catalogs already held.
    int loadedOnDate = 0;
    for (ProvisionalKt.ProvisionalItem provisional : provisionals) {
      loadedOnDate += provisional.getPublicationDate().equals(date) ? 1 : 0;
    }
    // waiting is set first so that a loadMore that ends at once in setProvisionals leaves it
    // cleared.
    waiting = true;
    onLoadStarted();
    loadMore(date, direction, loadedOnDate);
  }
}
