/*
 * Puts a KioskRepository straight into a KioskGridFragment's public kioskRepository field.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.base.network.repository.KioskRepository;

public final class KioskGridFragment_MembersInjector {

  public static void injectKioskRepository(KioskGridFragment instance, KioskRepository kioskRepository) {
    instance.kioskRepository = kioskRepository;
  }
}
