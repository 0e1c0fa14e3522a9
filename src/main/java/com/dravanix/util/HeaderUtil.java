package com.dravanix.util;

/**
 * <p>HeaderUtil class.</p>
 */
public class HeaderUtil {
    
    /** Constant <code>HEADER_CONTENT_TYPE="Content-Type"</code> */
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    /** Constant <code>HEADER_CONTENT_LENGTH="Content-Length"</code> */
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";
    
    /** Constant <code>HEADER_USER_AGENT="User-Agent"</code> */
    public static final String HEADER_USER_AGENT = "User-Agent";
    
    /** Constant <code>DESKTOP_CLIENT_USER_AGENT_SUFFIX=" DesktopClient"</code> */
    public static final String DESKTOP_CLIENT_USER_AGENT_SUFFIX = " DesktopClient";
    /**
     * <p>Constructor for HeaderUtil.</p>
     */
    private HeaderUtil(){
        
    }
    
    /**
     * <p>getMediaType.</p>
     *
     * @param aHeaderValue a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String getMediaType(String aHeaderValue){
        // If content type contains further information like charset information lets get only the media type
        if(!StringUtil.isEmpty(aHeaderValue)){
            int indexOfFirstSemiColon = aHeaderValue.indexOf(';');
            if(indexOfFirstSemiColon != -1){
                aHeaderValue = aHeaderValue.substring(0, indexOfFirstSemiColon).trim();
            }
        }
        return aHeaderValue;
        
    }
    

}
