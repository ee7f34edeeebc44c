package com.velrotor.reader.ui.kioskcontent;

/**
 * Told when the list card of a category is collapsed.
 */
public interface OnListCollapsedListener {
  void onListCollapsed(String category);
}
