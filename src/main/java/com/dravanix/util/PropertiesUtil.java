package com.dravanix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * <p>PropertiesUtil class.</p>
 */
public class PropertiesUtil {
    
    
    /**
     * <p>Constructor for PropertiesUtil.</p>
     */
    private PropertiesUtil(){
        
    }
    
    /**
     * Find all key-value pairs of the newer properties object that were added or changed compared to the older one
     *
     * @param aOlder a {@link java.util.Properties} object.
     * @param aNewer a {@link java.util.Properties} object.
     * @return a {@link java.util.Properties} object.
     */
    public static Properties findChangedProperties(Properties aOlder, Properties aNewer){
        Properties changedProperties = new Properties();
        
        Set<Object> keys = new HashSet<Object>();
        keys.addAll(aNewer.keySet());
        keys.addAll(aOlder.keySet());
        for(Object key : keys){
            Object value1 = aOlder.get(key);
            Object value2 = aNewer.get(key);
            if(value1 == null && value2 != null){
                changedProperties.put(key, value2);
            }
             else if(value2 != null && !value1.equals(value2)){
                changedProperties.put(key, value2);
            }
        }
        return changedProperties;
    }

    /**
     * Find all deleted key-value pairs between the later properties object e.g newer [consider it as the newer version] and  the other e.g older
     * @see #findChangedProperties(Properties, Properties)
     * @param aOlder {@link Properties} e.g older version
     * @param aNewer {@link Properties} e.g newer version
     * @return the deleted properties e.g keys from among the older, which are not contained in the newer properties
     */
    public static Properties findRemovedProperties(Properties aOlder, Properties aNewer){
        Properties removedProperties = new Properties();
        if(aOlder.isEmpty() || aNewer.isEmpty()){
            // One of the parameters is empty, so no properties are reported as deleted
        }else{
            Set<Object> keys = new HashSet<Object>();
            keys.addAll(aNewer.keySet());
            keys.addAll(aOlder.keySet());
            for(Object key : keys){
                Object value1 = aOlder.get(key);
                Object value2 = aNewer.get(key);
                if(value1 != null && value2 == null){
                    removedProperties.put(key, value1);
                }
            }
        }
        return removedProperties;
    }

    /**
     * <p>loadPropertiesFromFile.</p>
     *
     * @param aFile a {@link java.io.File} object.
     * @return a {@link java.util.Properties} object.
     */
    public static Properties loadPropertiesFromFile(File aFile) {
        Properties properties = new Properties();
        FileInputStream fis = null;
        try{
            if(!aFile.exists()){
                if(aFile.getParentFile() != null){
                    aFile.getParentFile().mkdirs();
                }
                aFile.createNewFile();
            }else{
                fis = new FileInputStream(aFile);
                properties.load(fis);
            }
        }catch(Exception e){
            throw new RuntimeException("Could not load properties from file '" + aFile + "'!", e);
        }finally{
            IOUtils.closeQuietly(fis);
        }
        return properties;
    }

    /**
     * Write aProperties to aFile<br>
     * {@link Properties#store(java.io.OutputStream, String)} is used
     *
     * @param aProperties a {@link java.util.Properties} object.
     * @param aFile a {@link java.io.File} object.
     */
    public static void writePropertiesToFile(Properties aProperties, File aFile) {
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(aFile);
            aProperties.store(fos, "");
        }catch(Exception e){
            throw new RuntimeException("Could not save properties to file '" + aFile + "'!", e);
        }finally{
            IOUtils.closeQuietly(fos);
        }
    }
}
