package com.dravanix.info;

/**
 * Implementations of the <code>IFileInfo</code> interface contain summarized information
 * about one or more files. Can be used to hold information about complete folder hierarchies.
 */
public interface IFileInfo {
    /**
     * The accumulated size in bytes of the corresponding files
     */
    long getTotalSize();
    /**
     * Number of files corresponding to the <code>IFileInfo</code>
     */
    long getFileCount();
}
