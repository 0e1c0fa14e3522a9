/*
 * Tracks one attachment's download progress and its downloading, downloaded and cancelling flags,
 * along with the file and the local file URI it maps to. The constructor derives the URI and the
 * starting downloaded flag; the setters change each flag independently, with no checks between
 * them.
 */
package com.dravanix.client.android.deliveries.data;

import android.content.Context;
import android.net.Uri;

import com.dravanix.client.android.sdk.utils.FileUtils;
import com.dravanix.dto.rest.FileREST;
import com.dravanix.model.rest.DRAVANIXFile;

import java.io.File;

/**
 * Stores the state (progress, downloading, downloaded, cancelling) and the file info (uri, name)
 */

public class AttachmentState {

  private int progress = 0;

  private boolean isDownloading = false;

  private boolean isDownloaded = false;

  private boolean isCancelling = false;

  private final DRAVANIXFile file;
  private final Uri       uri;

  public AttachmentState(DRAVANIXFile file, Context context) {
    this.file = file;
    ((FileREST)file).setName(FileUtils.getCorrectedFileName(file.getName()));
    this.uri = Uri.parse("file://" + FileUtils.getPathToFile(context, file));
    File orgFile = new File(uri.getPath());
    // A file already on disk counts as downloaded.
    if (orgFile.exists()) {
      isDownloaded = true;
    }
  }

  public int getProgress() {
    return progress;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }

  public boolean isDownloading() {
    return isDownloading;
  }

  public void setDownloading(boolean downloading) {
    isDownloading = downloading;
  }

  public boolean isDownloaded() {
    return isDownloaded;
  }

  public void setDownloaded(boolean downloaded) {
    isDownloaded = downloaded;
  }

  public void setCancelling(boolean cancelling) {
    isCancelling = cancelling;
  }

  public boolean isCancelling() {
    return isCancelling;
  }

  public DRAVANIXFile getFile() {
    return file;
  }

  public Uri getUri() {
    return uri;
  }

}
