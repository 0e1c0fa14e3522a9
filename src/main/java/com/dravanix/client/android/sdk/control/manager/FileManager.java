/*
 * Keeps a persistent set of downloaded files in a MapDB hash set and exposes it through one shared
 * instance. The set comes from the database that BackupUtils provides. Every method takes a read
 * or write lock around its access to the set. Each method that changes the set then calls
 * db.commit() after releasing the lock, so the change is written to the database.
 */
package com.dravanix.client.android.sdk.control.manager;

import com.dravanix.client.android.sdk.utils.BackupUtils;
import com.dravanix.model.rest.DRAVANIXFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.mapdb.DB;

public class FileManager {

    private static final String BACKUP_FILENAME = "downloadedFilesList";

    /**
     * Created eagerly when the class loads, so the constructor opens the database and set the
     * first time FileManager is referenced.
     */
    private static final FileManager INSTANCE = new FileManager();
    private final ReadWriteLock downloadedFilesListLock = new ReentrantReadWriteLock();
    private final DB db;
    /**
     * Database-backed collection, so its contents survive restarts; the lock serialises writers
     * against readers of it.
     */
    private final Set<DRAVANIXFile> downloadedFiles;

    private FileManager(){
        super();
        db = BackupUtils.getInstance().getDB();
        // makeOrGet reuses a set already stored under this name, so entries added in an earlier
        // run are visible here.
        downloadedFiles = db.createHashSet(BACKUP_FILENAME).makeOrGet();
    }

    public static FileManager getInstance() {
        return INSTANCE;
    }

    public void addFileToDownloadedList(final DRAVANIXFile file) {
        downloadedFilesListLock.writeLock().lock();
        try {
            downloadedFiles.add(file);
        } finally {
            downloadedFilesListLock.writeLock().unlock();
        }
        // Commits after releasing the lock, so concurrent readers are not held up while the
        // database writes.
        db.commit();
    }

    public List<DRAVANIXFile> getDownloadedFilesList() {
        // Callers get a copy made under the read lock, so later changes to the persistent set do
        // not affect the returned list.
        final List<DRAVANIXFile> list = new ArrayList<DRAVANIXFile>();
        downloadedFilesListLock.readLock().lock();
        try {
            list.addAll(downloadedFiles);
        } finally {
            downloadedFilesListLock.readLock().unlock();
        }
        return list;
    }

    public void removeFilesFromDownloadedFilesList(List<DRAVANIXFile> filesToRemove) {
        downloadedFilesListLock.writeLock().lock();
        try {
            downloadedFiles.removeAll(filesToRemove);
        } finally {
            downloadedFilesListLock.writeLock().unlock();
        }
        db.commit();
    }

    public void setDownloadedFilesList(List<DRAVANIXFile> files) {
        downloadedFilesListLock.writeLock().lock();
        try {
            // Clear and refill happen under one write lock, so no reader can see the empty set
            // between the two steps.
            downloadedFiles.clear();
            downloadedFiles.addAll(files);
        } finally {
            downloadedFilesListLock.writeLock().unlock();
        }
        db.commit();
    }

}
