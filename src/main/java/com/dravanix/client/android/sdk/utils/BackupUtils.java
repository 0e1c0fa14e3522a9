/*
 * Lazily opens one process-wide MapDB file database named backup.dat in the app's internal files
 * folder and returns it through getDB. If the file cannot be opened, it is deleted and recreated
 * empty, so the stored data is lost but startup continues.
 */
package com.dravanix.client.android.sdk.utils;

import android.content.Context;

import com.dravanix.client.android.sdk.AndroidClientContext;

import java.io.File;

import org.mapdb.DB;
import org.mapdb.DBMaker;

public class BackupUtils {

    private static final String FILENAME = "backup.dat";
    private static final String TAG = AndroidClientContext.getTag() + "_BackupIO";

    private static BackupUtils instance;

    public static BackupUtils getInstance() {
        if (instance == null) {
            instance = new BackupUtils();
        }
        return instance;
    }

    private DB db;

    private BackupUtils() {
        final Context context = AndroidClientContext.getInstance().getContext();
        File file = new File(context.getFilesDir(), FILENAME);
        try {
            db = initDB(file);
        } catch (Exception e) {
            // Unreadable database file: start over with a fresh one
            file.delete();
            // A second failure is not caught and propagates out of getInstance.
            db = initDB(file);
        }
    }

    /**
     * closeOnJvmShutdown registers a shutdown hook, so the store is closed when the process exits
     * normally.
     */
    private DB initDB(File file) {
        return DBMaker.newFileDB(file)
                .cacheSize(50)
                .sizeLimit(50.0)
                .closeOnJvmShutdown()
                .make();
    }

    public DB getDB() {
        return db;
    }
}
