package com.dravanix.client.file.strategy;

import com.dravanix.client.file.action.IFileAction;

/**
 * Strategy to take if an existing file is found in the file system with an existing name.
 */
public interface IFileExistsStrategy
{
    /**
     * Each shared strategy returns one fixed action for every file. None of them returns
     * CANCEL_UPLOAD.
     */
    public static final IFileExistsStrategy STRATEGY_OVERWRITE = new DefaultFileExistsStrategy( IFileAction.OVERWRITE_ACTION );
    public static final IFileExistsStrategy STRATEGY_CANCEL = new DefaultFileExistsStrategy( IFileAction.CANCEL_ACTION );
    public static final IFileExistsStrategy STRATEGY_KEEP_BOTH = new DefaultFileExistsStrategy( IFileAction.KEEP_BOTH_ACTION );
    public static final IFileExistsStrategy STRATEGY_RENAME = new DefaultFileExistsStrategy( IFileAction.RENAME_ACTION );
    
    /**
     * get the action for the file in the passed folder.
     *
     * @param fullFileName The full path of file to check.
     * @param fileName The name of file to check.
     * @return The action for the file in the passed folder.
     */
    public IFileAction getActionForFile( String fullFileName, String fileName );
}
