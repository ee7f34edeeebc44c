/*
 * Tab fragments give a title and report their scrolling through OnScrolledListener.
 */
package com.velrotor.reader.ui.kioskcontent;

public interface KioskFragment {
  String getTitle();

  /** Told how far the tab at position has scrolled, and by dy just now. */
  interface OnScrolledListener {
    void scrollContent(int position, int scrolledY, int dy);
  }
}
