package com.dravanix.client.android.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.model.rest.DRAVANIXFile;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    private static final String TAG = AndroidClientContext.getTag() + "FileUtils";

    /**
     * Matches any one of * < > \ / : | ? " %. Each match is replaced by SUBSTITUTE_CHARACTER.
     */
    private static final String FORBIDDEN_CHARACTERS_REGEX = "\\*|<|>|\\\\|/|:|\\||\\?|\"|\\%";
    private static final String SUBSTITUTE_CHARACTER = "_";


    private FileUtils() {
    }

    public static Intent getOpenFileIntent(String path) {
        File file = new File(path);

        // The type is null when the path has no extension or MimeTypeMap does not know it.
        Uri uri = Uri.fromFile(file);

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String extension = fileExt(path);
        String type = mime.getMimeTypeFromExtension(extension);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        return intent;

    }

    public static String getCorrectedFileName(String fileName) {
        // For example, "a/b:c?.txt" becomes "a_b_c_.txt".
        return fileName.replaceAll(FORBIDDEN_CHARACTERS_REGEX, SUBSTITUTE_CHARACTER);
    }


    /**
     * Generates an absolute path and file name for a downloaded file.
     * See also {@link FileUtils#getPathToFileFolder(Context, DRAVANIXFile)}.
     *
     * @param context  A context
     * @param fileNode The fileMeta
     * @return The absolute path to the local file
     */
    public static String getPathToFile(Context context, DRAVANIXFile fileNode) {
        String filename = fileNode.getName();
        filename = getCorrectedFileName(filename);
        String path = getPathToFileFolder(context, fileNode);
        // For example: <external files dir>/user_files/<uuid>/report_1.pdf. The name is sanitized,
        // but the uuid is used as given.
        path += File.separator + filename;
        return path;
    }

    /**
     * Generates an absolute path to the folder of the given fileMeta inside the user's files folder.
     * See also {@link FileUtils#getPathToFile(Context, DRAVANIXFile)}.
     *
     * @param context  A context
     * @param fileNode The fileMeta
     * @return The path to the folder where file versions are downloaded
     */
    public static String getPathToFileFolder(Context context, DRAVANIXFile fileNode) {

        String uuid = fileNode.getUuid();
        String filesFolderPath = getPathToFilesFolder(context);
        filesFolderPath += File.separator + uuid;
        return filesFolderPath;
    }

    /**
     * Generates an absolute path to the filesFolder of the user.
     *
     * @param context A context
     * @return The path to folder containing files folders
     */
    public static String getPathToFilesFolder(Context context) {
        File rootFolder = context.getExternalFilesDir("");
        String filesFolderPath = rootFolder.getAbsolutePath() + File.separator + "user_files";
        return filesFolderPath;
    }

    /**
     * Returns true only if the folder existed and was deleted recursively. It returns false when
     * the folder is absent or deletion fails with an IOException.
     */
    public static boolean cleanFilesFolder(Context context) {
        String filesDirPath = getPathToFilesFolder(context);
        File filesDir = new File(filesDirPath);
        boolean success = false;

        if (filesDir.exists() && filesDir.isDirectory()) {
            try {
                org.apache.commons.io.FileUtils.deleteDirectory(filesDir);
                success = true;
            } catch (IOException e) {
                Log.e(TAG, "Error cleaning files folder", e);
            }
        }

        return success;
    }

    // Lower-case extension without the dot, ignoring query, '%' and '/' suffixes; null if there is none
    @SuppressLint("DefaultLocale")
    private static String fileExt(String url) {
        // The query is cut first so that a dot inside it is not taken. For example, "a.pdf?v=1.2"
        // gives "pdf".
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            // The extension is taken from the last dot anywhere in the string, then cut at "%" and
            // "/". For example, "x.txt%20y" gives "txt" and "/a.b/c" gives "b".
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            // substring(1) drops the dot. A name ending in "." gives "", and "Photo.JPG" gives
            // "jpg".
            return ext.toLowerCase().substring(1);
        }
    }

}
