package com.dravanix.info;

/**
 * Simple implementation of the <code>IFileInfo</code> interface<br>
 * Implementations of <code>IFileInfo</code> contain summarized information about one or more files.
 * Can be used to hold information about complete folder hierarchies.
 */
public class FileInfo implements IFileInfo {
    /**
     * Both values are stored as given with no validation and have no setters, so an instance never
     * changes after construction.
     */
    private long totalSize;
    private long fileCount;

    public FileInfo(long totalSize, long fileCount) {
        this.totalSize = totalSize;
        this.fileCount = fileCount;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getFileCount() {
        return fileCount;
    }
}
