/*
 * Holds one fixed action type code, given at construction, and reports it through getType for
 * IFileAction callers.
 */
package com.dravanix.client.file.action;

public class DefaultFileAction implements IFileAction
{
    private int type;
    
    public DefaultFileAction(int type)
    {
        this.type = type;
    }
    
    /* (non-Javadoc)
     * @see com.dravanix.client.file.action.IFileAction#getType()
     */
    public int getType()
    {
        return type;
    }
    
}
