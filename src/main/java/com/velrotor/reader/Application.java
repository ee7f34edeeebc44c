/*
 * Keeps the running application in a static field from onCreate on, so code without a Context can
 * reach the app's context, its resources, settings-aware resources and the category_layout flag.
 * Every accessor reads that field, so none works before onCreate has run.
 */
package com.velrotor.reader;

import android.content.Context;
import android.content.res.Resources;

import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.VolatileResources;

/**
 * The base reader's application. Its static accessors serve from the moment it is created.
 */
public class Application extends android.app.Application {
  private static Application instance;

  @Override
  public void onCreate() {
    instance = this;
    super.onCreate();
  }

  public static Context getAppContext() {
    return instance;
  }

  public static Resources getAppResources() {
    return instance.getResources();
  }

  public static VolatileResources getVolatileResources() {
    // A new wrapper on each call; it consults the settings at every lookup, so nothing is cached.
    return new VolatileResources(instance.getResources());
  }

  /** Whether kiosk tabs group teasers and RSS items by category (settings: category_layout). */
  public static boolean isCategoryLayout() {
    return AppConfig.getInstance().getSettings().getJson().optBoolean("category_layout");
  }
}
