/*
 * Builds a kiosk tab as a bare RecyclerView whose cards come from the subclass's
 * getKioskContentAdapter. onCreate reads the arguments the pager's getItem packed. onCreateView
 * then loads the tab's YouTube items, RSS feeds and newest catalog on the io scheduler. Back on
 * the main thread, it hands the first catalog's teasers to that adapter. mProvisional,
 * mYouTubeItems and mRssItems are all set before the adapter is made, so the subclass can read
 * them while building it.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velrotor.reader.base.BaseFragment;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.network.repository.KioskRepository;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.YoutubeContentItem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * A kiosk tab: the newest catalog of its titles, with its top story and teasers, and the titles'
 * YouTube items and RSS feeds, as the cards of getKioskContentAdapter.
 */
public abstract class KioskContentFragment extends BaseFragment {
  protected ProvisionalKt.ProvisionalItem mProvisional;
  protected ProvisionalKt.ProvisionalItem mDemoProvisional;
  protected List<YoutubeContentItem> mYouTubeItems;
  protected List<FullRSS> mRssItems;
  protected boolean mIsFirstKioskTab;
  protected KioskContentAdapter mAdapter;
  protected StaggeredGridLayoutManager mLayoutManager;
  /**
   * Set by injectDaggerComponent; it must be in place before onCreateView, whose background load
   * reads it.
   */
  private KioskRepository kioskRepository;
  private String[] titles;

  public abstract KioskContentAdapter getKioskContentAdapter(List<Teaser> teasers);

  @Override
  public void injectDaggerComponent() {
    kioskRepository = GenericComponentWrapper.Companion.getComponent(requireActivity().getApplication()).getKioskRepository();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    titles = requireArguments().getStringArray("titles");
    mIsFirstKioskTab = requireArguments().getBoolean("is_first_kiosk_tab");
    mDemoProvisional = (ProvisionalKt.ProvisionalItem) requireArguments().getSerializable("demo_provisional");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    RecyclerView recyclerView = new RecyclerView(inflater.getContext());
    // Two columns on large and extra-large screens, one otherwise.
    mLayoutManager = new StaggeredGridLayoutManager(Screen.isLargeScreen() || Screen.isExtraLargeScreen() ? 2 : 1,
        StaggeredGridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(mLayoutManager);
    Single.fromCallable(() -> {
      // Written on the io thread before the catalog list is returned, so both are set by the time
      // the main-thread subscriber runs.
      mYouTubeItems = kioskRepository.getYoutubeItems(titles);
      mRssItems = kioskRepository.getRssItems(titles);
      // blockingGet holds this io thread until the catalogs arrive, so all three results come back
      // as one.
      return kioskRepository.getProvisionals(titles, "tomorrow", 1).blockingGet().getProvisionalItems();
    })
        .compose(bindToLifecycle())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(provisionals -> {
          // An empty result leaves the list without an adapter, as does an error, which is only
          // logged.
          if (!provisionals.isEmpty()) {
            mProvisional = provisionals.get(0);
            mAdapter = getKioskContentAdapter(mProvisional.getTeasers());
            recyclerView.setAdapter(mAdapter);
          }
        }, e -> L.error("KioskContentFragment", "kiosk content not loaded", e));
    return recyclerView;
  }
}
