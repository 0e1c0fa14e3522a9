package com.dravanix.client.file.action;

/**
 * Represents an action to be taken when uploading or downloading a file with the same name already exists.
 */
public interface IFileAction
{
    /**
     * These type codes are what getType returns. Compare actions by these codes, not by identity.
     */
    public static final int OVERWRITE = 0;
    public static final int CANCEL = 1;
    public static final int RENAME = 2;
    public static final int KEEP_BOTH = 3;
    public static final int CANCEL_UPLOAD = 4;
    
    /**
     * The shared instances are not the only ones in use. DefaultFileExistsStrategy builds its own
     * CANCEL action, so a reference check against CANCEL_ACTION would miss it.
     */
    public static final IFileAction OVERWRITE_ACTION = new DefaultFileAction( OVERWRITE );
    public static final IFileAction CANCEL_ACTION = new DefaultFileAction( CANCEL );
    public static final IFileAction RENAME_ACTION = new DefaultFileAction( RENAME );
    public static final IFileAction KEEP_BOTH_ACTION = new DefaultFileAction( KEEP_BOTH );
    public static final IFileAction CANCEL_UPLOAD_ACTION = new DefaultFileAction( CANCEL_UPLOAD );
    
    public static final String OVERWRITE_FILE_TAG = "__TMP_OV3WR1__";
    
    public static final String INVALID_FILE_TAG = "__INVALID__";
    
    /**
     * @return The type of the action.
     */
    public int getType();
}
