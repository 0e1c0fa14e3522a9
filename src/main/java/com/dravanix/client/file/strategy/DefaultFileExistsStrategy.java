package com.dravanix.client.file.strategy;

import com.dravanix.client.file.action.DefaultFileAction;
import com.dravanix.client.file.action.IFileAction;

public class DefaultFileExistsStrategy implements IFileExistsStrategy
{
    /**
     * With no action given, every file gets CANCEL.
     */
    private IFileAction action = new DefaultFileAction( IFileAction.CANCEL );
    
    public DefaultFileExistsStrategy()
    {
        // EMPTY
    }
    
    public DefaultFileExistsStrategy( IFileAction action )
    {
        this.action = action;
    }
    
    /* (non-Javadoc)
     * @see com.dravanix.client.file.strategy.IFileExistsStrategy#getActionForFile(java.lang.String, java.lang.String)
     */
    @Override
    public IFileAction getActionForFile( String fullFileName, String fileName )
    {
        // Both names are ignored, so every file gets the same action.
        return action;
    }
    
}
