package com.velrotor.reader.ui.kioskcontent;

/**
 * A tab of the kiosk screen.
 */
public interface KioskFragment {
  String getTitle();

  /** Told how far the tab at position has scrolled (scrolledY) and by how much just now (dy). */
  interface OnScrolledListener {
    void scrollContent(int position, int scrolledY, int dy);
  }
}
