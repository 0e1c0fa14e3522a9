/*
 * A rename action that always reports the RENAME type and also carries the new name to use.
 */
package com.dravanix.client.file.action;

public class FileRenameAction extends DefaultFileAction
{
    private final String newName;
    
    public FileRenameAction( String newName )
    {
        super( IFileAction.RENAME );
        this.newName = newName;
    }

    /**
     * @return the newName
     */
    public String getNewName()
    {
        return newName;
    }
    
}
