package com.dravanix.util;

import com.dravanix.info.FileInfo;
import com.dravanix.info.IFileInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * File utility.
 * Methods for handling files, file sizes and decompressing files.
 * 
 *
 */
public final class FileUtil {
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * Sequence which is used to escape invalid file name characters
     */
    protected static final String FILENAME_ESCAPE_SEQUENCE = "_";

    /** Max value for a file size. */
    public static final long MAX_FILE_SIZE = 9223370937343148032L;

    /** Constants for max file size computations */
    public static final long ONE_BYTE = 1;
    /**
     * These are binary multiples: ONE_KB is 1024 and ONE_MB is 1048576.
     */
    public static final long ONE_KB = ONE_BYTE << 10;
    public static final long ONE_MB = ONE_BYTE << 20;
    public static final long ONE_GB = ONE_BYTE << 30;
    public static final long ONE_TB = ONE_BYTE << 40;

    public static final String SUFFIX_B = "B";
    public static final String SUFFIX_BYTES = "BYTES";
    public static final String SUFFIX_KB = "KB";
    public static final String SUFFIX_MB = "MB";
    public static final String SUFFIX_GB = "GB";
    public static final String SUFFIX_TB = "TB";

    private FileUtil() {
        // do nothing
    }
/////////////////////////////////////////////////////////////////////////

    /**
     * Renames the given {@code file} by the given {@code newName}.
     * The resulting file is placed in the {@code folder} where the original file is placed.
     * Uses {@link File#renameTo(File)} which has many restrictions.
     * 
     * @param file
     * @param newName Name too rename to. Can contain file type suffixes
     * @return The resulting file
     * @throws RuntimeException If the rename failed
     */
    public static File renameFile(File file, String newName) {

        // By default do not overwrite the target-file on rename
        return renameFile(file, newName, false);
        
    }
    
    /**
     * Renames the given {@code file} by the given {@code newName}.
     * The resulting file is placed in the {@code folder} where the original file is placed further more,
     * the file remains on it's original path if it rename fails.
     * Uses {@link File#renameTo(File)} which has many restrictions.
     * 
     * @param file
     * @param newName Name too rename to. Can contain file type suffixes
     * @param overwrite Allow overwriting an existing file
     * @return The resulting file
     * @throws RuntimeException If the rename failed
     */
    public static File renameFile(File file, String newName, boolean overwrite) {
        
        File newFile = new File(file.getParentFile(), newName);
        // When the source does not exist, nothing is renamed, but the target File is still
        // returned without error.
        if (file.exists()) {
            // If overwrite is set to true delete the old file
            if(overwrite && newFile.exists()){
                // The delete result is not checked; if the delete fails, the renameTo below fails
                // and throws.
                newFile.delete();
            }
            
            // Without overwrite, whether an existing target is replaced depends on the platform's
            // File.renameTo.
            if (!file.renameTo(newFile)) {
                throw new RuntimeException("Could not rename file '" + file.getAbsolutePath()
                        + "' to '" + newFile.getAbsolutePath() + "'!");
            }
        }

        return newFile;
    }

    /**
     * Prints the given bytes to a human readable form.
     * Units allowed are bytes, kilobytes, megabytes and gigabytes.
     * Negative values are printed as "N/A" unless {@code allowNegativeInteger} is set.
     * 
     * @param bytes
     * @param allowNegativeInteger
     * @return
     */
    public static String bytesToString(long bytes, boolean allowNegativeInteger, Locale locale) {

        String result = null;
        String unit = null;

        if (!allowNegativeInteger && bytes < 0) {
        	result = "N/A";
        } else {
	        // The sign is recorded before Math.abs so it can be put back after formatting, e.g.
	        // -2048 gives "-2 KB".
	        boolean negative = bytes < 0 ? true : false;
	        bytes = Math.abs(bytes);	        
	        
	        NumberFormat nf = null;
	        if (locale != null) {
	            nf = NumberFormat.getNumberInstance(locale);
	        } else {
	            nf = NumberFormat.getNumberInstance();
	        }
	        
	        double value;
	        // Decide the unit to use for the file size
	        // Note: bytes seems to be a long number, we therefore
	        // check for long values instead of integer.
	        if (bytes > ONE_GB) {
	            unit = SUFFIX_GB;
	            value = bytes / (double) ONE_GB;
	            nf.setMaximumFractionDigits(1);
	            nf.setMinimumFractionDigits(1);
	        } else if (bytes > ONE_MB) {
	            unit = SUFFIX_MB;
	            value = bytes / (double) ONE_MB;
	            nf.setMaximumFractionDigits(2);
	            nf.setMinimumFractionDigits(2);
	        } else if (bytes > ONE_KB) {
	            unit = SUFFIX_KB;
	            value = bytes / (double) ONE_KB;
	            nf.setMaximumFractionDigits(0);
	            nf.setMinimumFractionDigits(0);
	        } else {
	            // Only a locale with language "de" and no country equals Locale.GERMAN; "de_DE"
	            // falls through to the English unit.
	            if (Locale.GERMAN.equals(locale)) {
	                unit = "Byte";
	            } else {
	                // The singular is used only for exactly 1; zero prints "0 bytes".
	                unit = bytes == ONE_BYTE ? "byte" : "bytes";
	            }
	            value = bytes;
	            nf.setMaximumFractionDigits(0);
	            nf.setMinimumFractionDigits(0);
	        }
	        
	        // Create the resulting string
	        result = nf.format(value) + " " + unit;
	        
	        if (negative) {
	        	result = "-" + result;
	        }
        }
        
        return result;
    }
    
    public static String bytesToString(long bytes) {
        return bytesToString(bytes, false, Locale.getDefault());
    }
    
    public static String bytesToString(long bytes, String language) {
        return bytesToString(bytes, false, new Locale(language));
    }

    /**
     * Reads the whole content of the given file into a string.
     * 
     * @param file
     * @return
     */
    public static String readFileToString(File file) throws IOException {
        char[] buffer;
        StringBuffer sb = new StringBuffer(1000);
        int read = DEFAULT_BUFFER_SIZE;
        // FileReader decodes with the platform default charset.
        BufferedReader in = new BufferedReader(new FileReader(file));

        buffer = new char[DEFAULT_BUFFER_SIZE];
        read = in.read(buffer);
        while (read != -1) {
            sb.append(String.valueOf(buffer, 0, read));
            buffer = new char[DEFAULT_BUFFER_SIZE];
            read = in.read(buffer);
        }
        in.close();
        return sb.toString();
    }

    /**
     * Method to unzip a zip-file to a given destination.
     * 
     * @param zipFile Reference to the zip file to unzip
     * @param destination The folder to the content should be unzipped to
     * @param forceDelete Set to true to force zip file deletion after extraction
     */
    public static void unzipFile(File zipFile, File destination, boolean forceDelete) {
        ZipInputStream zipIn = null;

        try {
            // Create a new instance of the ZipInputStream
            zipIn = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null) {
                FileOutputStream fileOutputStream = null;
                BufferedOutputStream buffOut = null;

                try {
                    // Create a simple file reference
                    File file = new File(destination, entry.getName());

                    // Reject entries that would be written outside of the destination folder
                    if (!file.getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
                        throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
                    }

                    // Directory entries only create the folder
                    if (entry.isDirectory()) {
                        FileUtils.forceMkdir(file);
                        entry = zipIn.getNextEntry();
                        continue;
                    }

                    // Make sure to create all necessary directories
                    FileUtils.touch(file);

                    // Instantiate the streams
                    fileOutputStream = new FileOutputStream(file);
                    buffOut = new BufferedOutputStream(fileOutputStream);

                    // Read buffer
                    byte[] buff = new byte[DEFAULT_BUFFER_SIZE];
                    int len;

                    // read all bytes from zip file
                    while ((len = zipIn.read(buff)) >= 0) {
                        buffOut.write(buff, 0, len);
                    }

                    buffOut.close();

                    // Start retrieving the next zip-entry
                    entry = zipIn.getNextEntry();
                } finally {
                    // Close all streams ALWAYS!
                    IOUtils.closeQuietly(buffOut);
                    IOUtils.closeQuietly(fileOutputStream);
                }
            }
            zipIn.close();

            // Delete zip-File after the extraction
            if (forceDelete) {
                FileUtils.forceDelete(zipFile);
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not unzip file '" + zipFile.getAbsolutePath()
                    + "' to '" + destination.getAbsolutePath() + "'!", e);
        } finally {
            // Release the resource
            IOUtils.closeQuietly(zipIn);
        }
    }

    /**
     * Flattens recursively: only non-directory files are returned, and empty folders contribute
     * nothing.
     */
    public static List<File> removeDirectoriesAndAddContainingFiles(File[] files) {
        List<File> filesNoFolders = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                filesNoFolders
                        .addAll(removeDirectoriesAndAddContainingFiles(files[i].listFiles()));
            } else {
                filesNoFolders.add(files[i]);
            }
        }
        return filesNoFolders;
    }      

    /**
     * Creates folders starting from baseFolder.
     * If baseFolder is e.g. "C:/bla/" and path is "./rs/bla" method createFolders will create the folders "C:/bla/rs/bla/".
     * A leading "/" of the path is removed, so the path is always treated as relative.
     * 
     * @param String        baseFolder: Folder where path is created
     * @param String        path: Relative path appended to baseFolder
     * 
     * @return File         the folder for baseFolder and path
     */
    public static File createFolders(String baseFolder, String path) {
        if (!baseFolder.endsWith("/")) {
            baseFolder += "/";
        }

        if (path == null) {
            path = "";
        } else {
            // Only one leading "/" and then one "./" are removed, so "/./x" becomes "x".
            if (path.startsWith("/")) {
                path = path.substring(1); // making path relative
            }
            if (path.startsWith("./")) {
                path = path.substring(2); // making path relative
            }
        }
        
        File folder = new File(baseFolder + path);
        if (!folder.exists()) {
            // The mkdirs result is not checked, so the returned folder may not exist.
            folder.mkdirs();
        }
        return folder;
    }
    
    /**
     * Returns the size of all in the given folder including its sub-folders.
     * 
     * @param file
     * @return
     */
    public static long calculateSize(File file){
        
    	return FileUtil.calculateSizeAndFileCount(file).getTotalSize();
    }

    /**
     * Recursively returns the size of a file or all files in the given folder including its sub-folders
     * and the number of summarized files
     * 
     * @param file
     * @return IFileInfo containing the total size and the number of files
     */
    public static IFileInfo calculateSizeAndFileCount(File file) {
    	
    	long bytes = 0;
    	long noFiles = 0;
    	
    	Assert.notNull(file,"File must not be null!");
        // Directories sum up the info of their contents
    	if (file.isDirectory()) {
	        // listFiles returns null for an unreadable directory, which then counts as zero bytes
	        // and zero files. Directories themselves are never counted.
	        File[] files = file.listFiles();
	        
	        if (files != null) {
	            for (File f : files) {
	            	IFileInfo size = calculateSizeAndFileCount(f);
	            	// for directory return the summarized file info
	                bytes += size.getTotalSize();
	                noFiles += size.getFileCount();
	            }
	        } 
        } else {
        	// else return the file info
        	bytes += file.length();
        	noFiles += 1;
        }

        return new FileInfo(bytes,noFiles);
    }

    /**
     * Parses the given size format to bytes (long value). Allowed formats are:
     * [0-9]* B|KB|MB|GB|TB|bytes
     * 
     * @param input
     * @return
     */
    public static long parseToBytes(String input) {
        long result = 0;

        if (StringUtil.isEmpty(input)) {
            // Do nothing
            result = 0;
        } else {
            // The input is trimmed and upper-cased, so "10 mb" and "10MB" are both accepted.
            String uppercase = input.trim().toUpperCase();
            if (uppercase.endsWith(SUFFIX_MB)) {
                result = extractBytes(uppercase, SUFFIX_MB, ONE_MB);
            } else if (uppercase.endsWith(SUFFIX_KB)) {
                result = extractBytes(uppercase, SUFFIX_KB, ONE_KB);
            } else if (uppercase.endsWith(SUFFIX_GB)) {
                result = extractBytes(uppercase, SUFFIX_GB, ONE_GB);
            } else if (uppercase.endsWith(SUFFIX_BYTES)) {
                result = extractBytes(uppercase, SUFFIX_BYTES, ONE_BYTE);
            } else if (uppercase.endsWith(SUFFIX_TB)) {
                result = extractBytes(uppercase, SUFFIX_TB, ONE_TB);
            } else if (uppercase.endsWith(SUFFIX_B)) {
                result = extractBytes(uppercase, SUFFIX_B, ONE_BYTE);
            } else {
                // With no unit, the whole string is parsed as bytes, e.g. "512" gives 512.
                result = extractBytes(uppercase, "", ONE_BYTE);
            }
        }

        return result;
    }

    private static long extractBytes(String uppercase, String suffix, long factor) {
        String numeric = uppercase.substring(0, uppercase.length() - suffix.length()).trim();
        long result = 0;

        if (StringUtil.isEmpty(numeric)) {
            return 0;
        }

        // Only whole int values are accepted; "1.5 MB" or a number beyond int range throws
        // NumberFormatException. Example: "10 MB" gives 10 * 1048576 = 10485760.
        int value = Integer.parseInt(numeric);
        // -1 is passed through unscaled, so "-1 KB" gives -1. Any other negative number yields a
        // negative product and is rejected below.
        if (value == -1) {
            return -1;
        }

        result = value * factor;
        if (result < 0) {
            throw new IllegalArgumentException(
                    "Resulting long value too big! Cannot parse file size format [" + uppercase
                            + "] to bytes!");
        }

        return result;
    }

    public static File stripSuffixFromFile(File file) {
        File withoutSuffix = renameFile(file, StringUtil.stripSuffix(file.getName()));
        return withoutSuffix;
    }

    public static void saveStringToFile(String xml, File file) throws IOException {
        FileUtils.writeStringToFile(file, xml);
    }

    /**
     * Find an unique name in the given folder for the given fileName.
     * For this the suffix for the given file will be separated and checked.
     * If the fileName is already used a new name in the format of fileName(1).suffix will be returned
     *  
     * @param folder
     * @param fileName
     * @return
     */
	public static String findUniqueFileNameInFolder(File folder, String fileName) {
		
		if (fileName == null) {
			fileName = "";
		}
		
		File testFile = new File(folder,fileName);
		if (testFile.exists()) {
			//Split suffix	
			String fileNameStem = StringUtil.stripSuffix(fileName);
			String suffix = StringUtil.stripPrefix(fileName);
			// Counting starts at 0, so the first candidate is stem(0).suffix, not stem(1).suffix.
			int i = 0;
			while(testFile.exists()){
				String newName = fileNameStem+"("+i+")";
				if (StringUtil.isNotEmpty(suffix)) {
					newName += "."+suffix;
				}
				i++;
				testFile = new File(folder,newName);
			}
		}
		return testFile.getName();
	}

	/**
	 * Method for deleting files and folders on the local disk.
	 * 
     * <p>
     * If recursive is false the method only deletes empty directories
     * 
	 * @param file
	 * @throws IOException
	 */
	public static void deleteFile(File file, boolean recursive) throws IOException {
		if (file.isDirectory()) {
			// When recursive is false, a non-empty directory is left in place without error.
			if (recursive || file.list().length <= 0) {
				FileUtils.deleteDirectory(file);	
			}
		} else {
			file.delete();
		}
	}
	
	/**
	 * This method returns the relative path from the given base- and file-reference. 
	 * 
	 * @param baseFile
	 * @param file
	 * @return
	 */
	public static String getRelativePath(File baseFile, File file) {
		// The file must lie below baseFile, and the +1 skips the separator after the base path.
		// Example: base /a/b and file /a/b/c/d.txt give "c/d.txt". A file path shorter than the
		// base path plus one throws StringIndexOutOfBoundsException.
		return file.getAbsolutePath().substring(baseFile.getAbsolutePath().length() + 1, file.getAbsolutePath().length());
	}
	
	/**
	 * Transforms all invalid path characters and a trailing dot.
	 * In case any of these will be found in the input string the method will return a new string.
	 * Otherwise the passed string will be returned again.
	 * 
	 * @param path
	 * @return
	 */
	public static String findFilenameAllowed(String path){		
			
        if (StringUtil.isEmpty(path)) {
        	return FILENAME_ESCAPE_SEQUENCE;
        }
		
		/*
		 * We just replace the invalid part of the regular expression
		 * since this is easier then "anything" except the allowed chars
		 */
		String replacePathRegex = "\\*|<|>|\\\\|/|:|\\||\\?|\"|\\.$";
		
		String cleanPath = path.replaceAll(replacePathRegex, FILENAME_ESCAPE_SEQUENCE);
		
		return cleanPath;
	}
	
	/**
	 * Converts the given bytes-size in bytes to MB. The decimals are cut off.
	 * 
	 * @param diskSpaceRequest
	 * @return
	 */
	public static String convertToMegabytes(String diskSpaceRequest) {
		long diskSpaceRequestBytes = parseToBytes(diskSpaceRequest);
		
		// Integer division truncates: "1536 KB" is 1572864 bytes and gives "1". The -1 from
		// parseToBytes gives "0".
		return diskSpaceRequestBytes/ONE_MB+"";
	}

	public static File mergeFiles(File theFirst, File theSecond, File newFile) throws IOException {
		
		FileOutputStream fos = null;
		FileInputStream fis1 = null;
		FileInputStream fis2 = null;
		
		try {
			// The output is opened, and truncated, before the inputs, so a missing input still
			// leaves newFile empty.
			fos = new FileOutputStream(newFile);
			fis1 = new FileInputStream(theFirst);
			fis2 = new FileInputStream(theSecond);
			// The second file is appended directly after the first, with nothing between them.
			IOUtils.copyLarge(fis1, fos);
			IOUtils.copyLarge(fis2, fos);
		} finally {
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(fis1);
			IOUtils.closeQuietly(fis2);
		}
		
		return newFile;
	}
}
