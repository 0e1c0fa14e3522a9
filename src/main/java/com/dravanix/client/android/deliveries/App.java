/*
 * Sets up the app process on creation: stores the application context statically, hands it to the
 * shared client context, initialises crash reporting and the image loader, cleans the files
 * folder, and cancels download notifications when terminated.
 */
package com.dravanix.client.android.deliveries;

import android.app.Application;
import android.content.Context;

import com.dravanix.client.android.deliveries.utils.ImageManager;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.service.DownloadService;
import com.dravanix.client.android.sdk.utils.ErrorUtils;
import com.dravanix.client.android.sdk.utils.FileUtils;

public class App extends Application {

  private static volatile Context sContext;

  @Override
  public void onCreate() {
    super.onCreate();
    sContext = this;

    AndroidClientContext client = (AndroidClientContext) AndroidClientContext.getInstance();
    client.setContext(sContext);

    // Reads a stored preference that is false when never set; its negation is what gets passed to
    // crash reporting.
    boolean activateCrashlytics = AndroidClientContext.getInstance().getSharedPreferences()
            .getBoolean("PREFS_CRASHLYTICS_BOOLEAN", false);

    ErrorUtils.initializeCrashReporting(this, !activateCrashlytics);

    //initialize image loader
    ImageManager.init(this);

    FileUtils.cleanFilesFolder(sContext);
  }

  @Override
  public void onTerminate() {
    DownloadService.cancelDownloadNotifications();
    super.onTerminate();
  }
}
