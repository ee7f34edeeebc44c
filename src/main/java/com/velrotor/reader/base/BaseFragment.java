/*
 * Subclasses supply injectDaggerComponent; onAttach calls it on every attach, after the
 * superclass's attach, so injected fields can be used from onCreate on.
 */
package com.velrotor.reader.base;

import android.content.Context;

import com.trello.rxlifecycle4.components.support.RxFragment;

/**
 * The base of the reader's fragments: bound to its lifecycle, and injected as it attaches, before
 * onCreate.
 */
public abstract class BaseFragment extends RxFragment {

  public abstract void injectDaggerComponent();

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    injectDaggerComponent();
  }
}
