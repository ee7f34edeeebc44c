/*
 * Fills a front-page card from the one catalog given at construction: setupFrontPage sets its
 * title and its cover, with a placeholder drawable, and setupSections lists the catalog's sections
 * one to a line.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.text.TextUtils;

import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;

public class KioskContentFactory {
  private final ProvisionalKt.ProvisionalItem provisional;

  public KioskContentFactory(ProvisionalKt.ProvisionalItem provisional) {
    this.provisional = provisional;
  }

  public void setupFrontPage(FrontPageCardViewHolder holder) {
    holder.title.setText(provisional.getTitle());
    KioskContentAdapter.showImage(holder.cover, provisional.getCoverImageUrl(), R.drawable.cover_placeholder);
  }

  public void setupSections(FrontPageCardViewHolder holder) {
    holder.sections.setText(TextUtils.join("\n", provisional.getSections()));
  }
}
