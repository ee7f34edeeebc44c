/*
 * Two argument-free callbacks from the kiosk screen into a tab fragment.
 */
package com.velrotor.reader.ui.kioskcontent;

/**
 * A tab that the kiosk screen tells when it is selected, and when it is selected again.
 */
public interface NotifyKioskContent {
  void notifyKioskFragmentReset();

  void notifyKioskFragmentSelected();
}
