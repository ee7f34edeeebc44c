/*
 * Receives the category string of a list that collapses.
 */
package com.velrotor.reader.ui.kioskcontent;

public interface OnListCollapsedListener {
  void onListCollapsed(String category);
}
