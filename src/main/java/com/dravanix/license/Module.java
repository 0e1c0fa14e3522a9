package com.dravanix.license;

import com.dravanix.util.ReflectionUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Module model object used to describe modules inside the license, which can be activated/deactivated through properties.
 *
 */
public class Module implements Serializable {

    /**
     * Tells if a module is enabled. If set to false, the module is disabled.
     */
    public static final String SUFFIX_MODULE_ENABLED = ".enabled";

    /**
     * Constant value: "config.group".
     */
    public static final String PREFIX = "config.group";

    /**
     * Constant value: "config.group.secupass".
     */
    public static final String MODULE_SECUPASS = PREFIX + ".secupass";

    /**
     * Constant value: "config.group.layout".
     */
    public static final String MODULE_BRANDING = PREFIX + ".layout";

    /**
     * Constant value: "config.group.audit.logging".
     */
    public static final String MODULE_AUDIT_LOGGING = PREFIX + ".audit.logging";

    /**
     * Constant value: "config.group.reporting".
     */
    public static final String MODULE_REPORTING = PREFIX + ".reporting";

    /**
     * Constant value: "config.group.remoting".
     */
    public static final String MODULE_REMOTE_API = PREFIX + ".remoting";

    /**
     * Constant value: "config.group.ldap".
     */
    public static final String MODULE_LDAP = PREFIX + ".ldap";

    /**
     * Constant value: "config.group.scripting.server".
     */
    public static final String MODULE_SERVER_SCRIPTING = PREFIX + ".scripting.server";

    /**
     * Constant value: "config.group.datarooms".
     */
    public static final String MODULE_SHARES = PREFIX + ".datarooms";

    /**
     * Constant value: "config.group.secure.mail".
     */
    public static final String MODULE_SECURE_MAIL = PREFIX + ".secure.mail";

    /**
     * Constant value: "config.group.templating".
     */
    public static final String MODULE_TEMPLATING = PREFIX + ".templating";

    /**
     * Constant value: "config.group.policy".
     */
    public static final String MODULE_POLICY_MANAGEMENT = PREFIX + ".policy";

    /**
     * Modules which can be customized
     */
    public static final String[] CUSTOMIZABLE_MODULES = new String[] { MODULE_SHARES, MODULE_SECUPASS,
        MODULE_REMOTE_API, MODULE_REPORTING };

    /**
     * Lazily built cache of every MODULE_* value. It is static, so it is not part of the
     * serialized state.
     */
    private static Set<String> allModuleNames;

    private static final long serialVersionUID = -4126147733911358899L;

    private Map<String,Serializable> properties;
    private String name;

    public Module(String name, Map<String,Serializable> properties) {
        this.name = name;
        Map<String,Serializable> copy = new HashMap<String,Serializable>();
        // Copying means later changes to the caller's map do not reach this module. A null map
        // throws NullPointerException here.
        copy.putAll(properties);
        // getProperties() returns a read-only view; put or remove on it throws
        // UnsupportedOperationException.
        this.properties = Collections.unmodifiableMap(copy);
    }

    public Module(String name) {
        this(name, new HashMap<String,Serializable>());
    }

    public String getName() {
        return name;
    }

    public Map<String,Serializable> getProperties() {
        return properties;
    }

    public static Set<String> getAllModuleNames() {
        if (allModuleNames != null) {
            // Callers get a copy so they cannot alter the cache.
            return new HashSet<String>(allModuleNames);
        }
        // Collect the values of all static MODULE_* constants
        List<Field> fields = ReflectionUtil.findAllStaticFields(Module.class);
        allModuleNames = new HashSet<String>();
        for (Field f : fields) {
            // Any static field named MODULE_* is collected, so a new module constant is picked up
            // without further changes. PREFIX, SUFFIX_MODULE_ENABLED and CUSTOMIZABLE_MODULES are
            // excluded by name. For example, MODULE_LDAP contributes "config.group.ldap".
            if (f.getName().startsWith("MODULE_")) {
                // Appending "" converts the value to a String; a null value would become "null".
                allModuleNames.add(ReflectionUtil.getStaticFieldValue(Module.class, f.getName())+"");
            }
         }
        return new HashSet<String>(allModuleNames);
    }

    public String toString() {
        // Only the name is printed, so two modules with the same name but different properties
        // look identical.
        return name;
    }
}
