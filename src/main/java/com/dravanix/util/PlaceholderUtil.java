package com.dravanix.util;

import com.dravanix.DRAVANIXSystem;

import java.util.Map;
import java.util.Set;

/**
 * <p>PlaceholderUtil class.</p>
 */
public class PlaceholderUtil {
    
    /** Constant <code>PLACEHOLDER_PREFIX="#{"</code> */
    public static final String PLACEHOLDER_PREFIX = "#{";
    /** Constant <code>PLACEHOLDER_SUFFIX="}"</code> */
    public static final String PLACEHOLDER_SUFFIX = "}";
    /**
     * <p>Constructor for PlaceholderUtil.</p>
     */
    private PlaceholderUtil(){
        
    }
    
    /**
     * <p>replace.</p>
     *
     * @param aString a {@link java.lang.String} object.
     * @param aValueMap a {@link java.util.Map} object.
     * @return a {@link java.lang.String} object.
     */
    public static String replace(String aString, Map aValueMap){
        return replace(PLACEHOLDER_PREFIX, PLACEHOLDER_SUFFIX, aString, aValueMap);
    }

    /**
     * <p>replace.</p>
     *
     * @param aString a {@link java.lang.String} object.
     * @param aBean a {@link java.lang.Object} object.
     * @return a {@link java.lang.String} object.
     */
    public static String replace(String aString, Object aBean){
        return replace(aString, ReflectionUtil.callMethodsByPrefix(aBean, "get", null));
    }

    /**
     * <p>replace.</p>
     *
     * @param aPlaceholderPrefix a {@link java.lang.String} object.
     * @param aPlaceholderSuffix a {@link java.lang.String} object.
     * @param aString a {@link java.lang.String} object.
     * @param aValueMap a {@link java.util.Map} object.
     * @return a {@link java.lang.String} object.
     */
    public static String replace(String aPlaceholderPrefix, String aPlaceholderSuffix, String aString, Map aValueMap) {
        if(aValueMap != null){
            for(Map.Entry<Object,Object> value : (Set<Map.Entry<Object,Object>>) aValueMap.entrySet()){
                aString = replace(aPlaceholderPrefix, aPlaceholderSuffix, aString, value.getKey()+"", value.getValue()+"");
            }
        }
        return aString;
    }

    /**
     * Replace a single key-value pair with #{aPlaceholder}-aValue
     *
     * @param aString a {@link java.lang.String} object.
     * @param aPlaceholder a {@link java.lang.String} object.
     * @param aValue a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String replace(String aString, String aPlaceholder, String aValue){
        return replace(PLACEHOLDER_PREFIX, PLACEHOLDER_SUFFIX, aString, aPlaceholder, aValue);
    }

    /**
     * <p>replace.</p>
     *
     * @param aPlaceholderPrefix a {@link java.lang.String} object.
     * @param aPlaceholderSuffix a {@link java.lang.String} object.
     * @param aString a {@link java.lang.String} object.
     * @param aPlaceholder a {@link java.lang.String} object.
     * @param aValue a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String replace(String aPlaceholderPrefix, String aPlaceholderSuffix, String aString, String aPlaceholder, String aValue) {
        if(!StringUtil.isEmpty(aString) && aString.contains(aPlaceholderPrefix)){
            aString = StringUtil.replaceAll(aString, aPlaceholderPrefix + aPlaceholder + aPlaceholderSuffix, aValue);
        }
        return aString;
    }
    
    /**
     * Replace the properties of the {@link DRAVANIXSystem} in a string that may contain placeholders
     *
     * @param aString a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public static String replaceBySystemProperties(String aString) {
        if(aString.contains(PLACEHOLDER_PREFIX)){
            return PlaceholderUtil.replace(aString, DRAVANIXSystem.getProperties());
        }else{
            return aString;
        }
    }

}
