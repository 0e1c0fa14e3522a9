package com.dravanix;

import com.dravanix.util.Assert;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentSkipListMap;

public class DRAVANIXSystem {

  /**
   * Holds the read-only overrides. The skip-list map is thread-safe and rejects null keys, so
   * clearProperty and setProperty throw NullPointerException for a null name.
   */
  private static final Map<String,String> INIT_PARAMETERS = new ConcurrentSkipListMap<>();

  private DRAVANIXSystem() {}

  /**
   * Gets a system property considering also properties set using addReadonlyProperty method.
   * @param name The name of the property.
   * @return The property value.
   */
  public static String getProperty(String name) {
    Assert.notNull(name, "Property name must not be null");
    // Read-only values take precedence over a JVM system property of the same name.
    String retVal = INIT_PARAMETERS.get(name);
    if (retVal == null)
      retVal = System.getProperty(name);
    return retVal;
  }

  /**
   * Adds a read only property to the system. If a property is already set, then the value will not be added.
   * @param name The name of the property.
   * @param value The value of the property.
   */
  public static void addReadonlyProperty(String name, String value) {
    Assert.notNull(name, "Property name must not be null");
    Assert.notNull(value, "Property value must not be null");
    // The first value wins and later adds of the same name are ignored. A name already set with
    // setProperty can still be added here, and it then shadows that value in getProperty.
    if (!INIT_PARAMETERS.containsKey(name)) {
      INIT_PARAMETERS.put(name, value);
    } 
  }

  /**
   * Clears the property if previously added. If the property does not exitst or has been set using setProperty, nothing is done.
   * @param name The name of the property.
   * @return The previous value or <code>null</code> if the property did not exist.
   */
  public static String clearProperty(String name) {
    // Once removed, the name can again be overwritten through setProperty.
    return INIT_PARAMETERS.remove(name);
  }
  
  /**
   * Gets a system property considering also properties set using addReadonlyProperty method.
   * @param name The name of the property.
   * @param defaultValue The default value of the property. This value is returned if the property does not exist.
   * @return The property value or the default value if the property did not exist.
   */
  public static String getProperty(String name, String defaultValue) {
    String retVal = getProperty(name);
    return retVal != null ? retVal : defaultValue;
  }

  /**
   * Gets the system properties, including properties set using addReadonlyProperty.
   * NOTE: the returned value must not be altered as, otherwise, changes to the properties
   * may be missed.
   * @return The system properties, including properties set using addReadonlyProperty.
   */
  public static Properties getProperties() {
    // A copy: the read-only values must not land in the live JVM properties, where they would
    // outlast clearProperty.
    Properties retVal = new Properties();
    retVal.putAll(System.getProperties());
    for (String key : INIT_PARAMETERS.keySet()) {
      retVal.put(key, INIT_PARAMETERS.get(key));
    }
    return retVal;
  }
  
  /**
   * Sets a system property.
   * @param name The name of the property.
   * @param value The value of the property.
   * @return the previous value of the property.
   * @throws IllegalArgumentException if the property has already been set using addReadonlyProperty.
   */
  public static String setProperty(String name, String value) {
    if (INIT_PARAMETERS.containsKey(name)) {
      throw new IllegalArgumentException("Property " + name + " cannot be overwriten since it has been added using addReadonlyProperty.");
    }
    return System.setProperty(name, value);
  }

}
