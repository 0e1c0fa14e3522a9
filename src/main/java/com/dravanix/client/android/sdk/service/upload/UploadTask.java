/*
 * Holds one pending upload. The target folder UUID and source path are fixed at construction;
 * progress and the target file can be changed afterwards. UploadServiceBase matches tasks by
 * comparing the folder UUID and path strings.
 */
package com.dravanix.client.android.sdk.service.upload;

import com.dravanix.model.rest.DRAVANIXFile;

import java.io.File;

public class UploadTask {

    private final String mTargetFolderUuid;
    private final File mSourceFile;
    private final String mSourceFilePath;

    private DRAVANIXFile mTargetFile;
    /**
     * Starts at 0, and UploadServiceBase sets it to 0 again before uploading; nothing here limits
     * its range.
     */
    private int mUploadProgress = 0;

    public UploadTask(String targetFolderUuid, String sourceFilePath) {
        mTargetFolderUuid = targetFolderUuid;
        mSourceFilePath = sourceFilePath;
        // The File is built immediately, so a null path throws NullPointerException in the
        // constructor.
        mSourceFile = new File(sourceFilePath);
    }

    public String getTargetFolderUuid() {
        return mTargetFolderUuid;
    }

    public File getSourceFile() {
        return mSourceFile;
    }

    public void setTargetFile(DRAVANIXFile targetFile) {
        mTargetFile = targetFile;
    }

    public DRAVANIXFile getTargetFile() {
        return mTargetFile;
    }

    public String getSourceFilePath() {
        return mSourceFilePath;
    }

    public void setUploadProgress(int uploadProgress) {
        this.mUploadProgress = uploadProgress;
    }

    public int getUploadProgress() {
        return mUploadProgress;
    }
}
