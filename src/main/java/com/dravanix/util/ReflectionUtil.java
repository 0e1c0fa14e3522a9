package com.dravanix.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Util class for reflection
 */
public class ReflectionUtil {

  public static final String GET_PREFIX = "get";

  public static final String IS_PREFIX = "is";
  
  private static final String SET_PREFIX = "set";

  private ReflectionUtil() {

  }

  public static void setFieldValue(final Object object, final String fieldName, final Object value) {
    try {
      // A field declared in any superclass is found too. The "not found" exception thrown here is
      // caught and wrapped again by the catch below.
      final Field field = findField(object.getClass(), fieldName);
      if (field == null) {
        throw new RuntimeException("Could not find field '" + fieldName + "' on object '" + object + "'!");
      }
      field.setAccessible(true);
      field.set(object, value);
    } catch (final Exception e) {
      e.printStackTrace();
      throw new RuntimeException("Could not set value '" + value + "' on field '" + fieldName + "' at instance of class '" + object.getClass().getName()
          + "'! See further stacktrace, why.", e);
    }
  }

  /**
   * The subclass is searched before its superclasses, so a field hides a same-named field further
   * up. Any visibility and static fields are included. Returns null when no class in the hierarchy
   * declares the name.
   */
  public static Field findField(final Class<?> clazz, final String fieldName) {
    final Field[] declaredFields = clazz.getDeclaredFields();
    Field field;
    for (int i = 0; i < declaredFields.length; i++) {
      field = declaredFields[i];
      if (field.getName().equals(fieldName)) {
        return field;
      }
    }
    final Class<?> superclass = clazz.getSuperclass();
    return superclass == null ? null : findField(superclass, fieldName);
  }

  /**
   * Parameter types come from the runtime classes of args, so no element may be null. A method
   * declared with a primitive or a supertype parameter (int, or Object for a String argument) will
   * not match.
   */
  public static Object invokeMethod(final Object obj, final String name, final Object[] args) throws Exception {
    final Class<?>[] paramTypes = new Class<?>[args.length];
    for (int i = 0; i < args.length; i++) {
      paramTypes[i] = args[i].getClass();
    }
    return invokeMethod(obj, name, paramTypes, args);
  }
  
  
  /**
   * Parameter types must match exactly, with no widening or boxing. Interfaces use getMethods,
   * which includes public inherited members. Classes use getDeclaredMethods and walk up
   * superclasses. Methods of Object itself are never returned. Null paramTypes means a no-argument
   * method.
   */
  public static Method findMethod(final Class<?> clazz, final String name, Class<?>[] paramTypes) {
    Assert.notNull(clazz, "Class must not be null");
    Assert.notNull(name, "Method name must not be null");
    if (paramTypes == null) {
      paramTypes = new Class<?>[0];
    }
    Class<?> searchType = clazz;
    while (!Object.class.equals(searchType) && searchType != null) {
      final Method[] methods = (searchType.isInterface() ? searchType.getMethods() : searchType.getDeclaredMethods());
      for (int i = 0; i < methods.length; i++) {
        final Method method = methods[i];
        if (name.equals(method.getName()) && Arrays.equals(paramTypes, method.getParameterTypes())) {
          return method;
        }
      }
      searchType = searchType.getSuperclass();
    }
    return null;
  }

  public static Object invokeMethod(final Object obj, final String name, final Class<?>[] paramTypes, final Object[] args) throws Exception {
    final Method method = findMethod(obj.getClass(), name, paramTypes);
    if (method == null) {
      throw new RuntimeException("Cannot find method '" + obj.getClass().getSimpleName() + "#" + name + "(" + Arrays.toString(paramTypes) + ")!");
    }
    return invokeMethod(obj, method, args);
  }

  /**
   * Invokes the given method on the given object parameter via reflection.
   * 
   * @param invokingObject The object to invoke the method on.
   * @param args The arguments to pass to the method.
   * @return Returns a possible result object.
   */
  public static Object invokeMethod(final Object invokingObject, final Method method, final Object... args) throws Exception {
    final boolean isAccessible = method.isAccessible();
    method.setAccessible(true);
    final Object result = method.invoke(invokingObject, args);
    method.setAccessible(isAccessible);
    return result;
  }

  /**
   * Proxy class names look like com.x.Foo$$EnhancerByCGLIB$$1a2b. Everything from the first "$" on
   * is cut, leaving com.x.Foo, which must be loadable by Class.forName.
   */
  public static Class<?> getRealClass(final Class<?> clazz) {
    String className = clazz.getCanonicalName();

    // Check if this class is enhanced by CGLIB
    if (className != null && className.contains("EnhancerByCGLIB")) {
      className = className.substring(0, className.indexOf("$"));
      try {
        return Class.forName(className);
      } catch (final ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
    }
    return clazz;
  }

  /**
   * Finds all fields by prefix, including fields in superclasses.
   */
  public static Set<Field> findAllFieldsByPrefix(final Class<?> clazz, final String prefix) {
    // A HashSet, so iteration order is unspecified.
    final Set<Field> fields = new HashSet<Field>();
    findAllFieldsByPrefix(clazz, prefix, fields);
    return fields;
  }

  /**
   * Synthetic fields are skipped. An empty prefix matches every field. Fields hidden by a subclass
   * field of the same name are still added, since they are distinct Field objects.
   */
  private static void findAllFieldsByPrefix(final Class<?> clazz, final String prefix, final Set<Field> input) {
    final Field[] declaredFields = clazz.getDeclaredFields();
    for (int i = 0; i < declaredFields.length; i++) {
      final Field field = declaredFields[i];

      // Add fields
      if (!field.isSynthetic() && field.getName().startsWith(prefix)) {
        input.add(field);
      }
    }
    final Class<?> superclass = clazz.getSuperclass();
    if (superclass != null) {
      findAllFieldsByPrefix(superclass, prefix, input);
    }
  }

  public static Object getFieldValue(final Field field, final Object instance) {
    final boolean accessible = field.isAccessible();
    field.setAccessible(true);

    try {
      final Object value = field.get(instance);
      field.setAccessible(accessible);
      return value;
    } catch (final Exception e) {
      throw new RuntimeException("Could not get field value from field [" + field + "] on instance [" + instance + "]!", e);
    }
  }

  public static Object getFieldValue(final Object object, final String fieldName) {
    try {
      final Field field = findField(object.getClass(), fieldName);
      if (field == null) {
        throw new RuntimeException("Could not find field [" + fieldName + "] in object or its subtypes [" + object.getClass() + "]!");
      }
      final boolean accessible = field.isAccessible();
      field.setAccessible(true);
      final Object value = field.get(object);
      field.setAccessible(accessible);
      return value;
    } catch (final Exception e) {
      throw new RuntimeException("Could not get value for field '" + fieldName + "' from object '" + object + "'!", e);
    }
  }

  public static Object getStaticFieldValue(final Class<?> clazz, final String fieldName) {
    try {
      final Field field = findField(clazz, fieldName);
      if (field == null) {
        throw new RuntimeException("Could not find static field [" + fieldName + "] in type or its subtypes [" + clazz + "]!");
      }
      final boolean accessible = field.isAccessible();
      field.setAccessible(true);
      // Passing null as the instance works only for static fields. An instance field found by name
      // makes get throw, and that is rewrapped below.
      final Object value = field.get(null);
      field.setAccessible(accessible);
      return value;
    } catch (final Exception e) {
      throw new RuntimeException("Could not get value for static field '" + fieldName + "' from class '" + clazz + "'!", e);
    }
  }

  /**
   * Returns the static field value with the given path.
   */
  public static Object getStaticFieldValue(final String fullyQualifiedPathToField) {
    final int index = fullyQualifiedPathToField.lastIndexOf(".");
    if (index == -1) {
      throw new IllegalArgumentException("Static path is not a fully qualified path: " + fullyQualifiedPathToField);
    }
    final String className = fullyQualifiedPathToField.substring(0, index);
    final String fieldName = fullyQualifiedPathToField.substring(index + 1);
    // Try to load the class
    Class<?> clazz;
    try {
      clazz = Class.forName(className);
    } catch (final ClassNotFoundException e) {
      throw new RuntimeException("Cannot find class '" + className + "'!", e);
    }
    return ReflectionUtil.getStaticFieldValue(clazz, fieldName);
  }

  /**
   * Sets a field value on the given instance.
   */
  public static void setFieldValue(final Object instance, final Field field, final Object value) {
    final boolean accessible = field.isAccessible();
    field.setAccessible(true);
    try {
      field.set(instance, value);
      field.setAccessible(accessible);
    } catch (final Exception e) {
      throw new RuntimeException("Could not set field value of field [" + field + "] on instance [" + instance + "]!", e);
    }
  }

  /**
   * Finds all methods with the given prefix (recursively) in the given class (superclasses too).
   * 
   * @param clazz The class to search.
   * @param prefix The prefix to search for.
   */
  public static Set<Method> findAllMethodsByPrefix(final Class<?> clazz, final String prefix) {
    return findAllMethodsByPrefix(clazz, prefix, true);
  }

  /**
   * When filterDuplicateNames is true, methods count as duplicates if they share name and return
   * type, even with different parameters. Subclasses are searched before superclasses, so an
   * override shadows the inherited method.
   */
  public static Set<Method> findAllMethodsByPrefix(final Class<?> clazz, final String prefix, final boolean filterDuplicateNames) {
    final Set<Method> methods = new HashSet<Method>();
    findAllMethodsByPrefix(clazz, null, prefix, methods, filterDuplicateNames);
    return methods;
  }
  
  public static Set<Method> findAllMethodsByPrefixAndReturnType(final Class<?> clazz, final String prefix, final Class<?> returnType) {
    final Set<Method> methods = new HashSet<Method>();
    findAllMethodsByPrefix(clazz, returnType, prefix, methods, true);
    return methods;
  }
  
  /**
   * Finds all methods with the given prefix (recursively) in the given class (superclasses too).
   * 
   * @param clazz The class to search.
   * @param prefix The prefix to search for.
   * @param methods The set where the methods are put in.
   * @param filterDuplicateNames If this is set to true, a method is skipped when a method with the same name and return type was already collected.
   */
  private static void findAllMethodsByPrefix(final Class<?> clazz, final Class<?> returnType, final String prefix, final Set<Method> methods, final boolean filterDuplicateNames) {
    final Method[] declaredMethods = clazz.getDeclaredMethods();
    for (int i = 0; i < declaredMethods.length; i++) {
      final Method method = declaredMethods[i];

      // Add methods
      if (!method.isSynthetic() && method.getName().startsWith(prefix)) {
        
        if (filterDuplicateNames) {
          // The check runs only against methods already collected. With a returnType filter, a
          // method rejected for its return type never blocks a later one of the same name.
          boolean filter = false;
          for (final Method filterMethod : methods) {
            if (filterMethod.getName().equals(method.getName()) && filterMethod.getReturnType() == method.getReturnType()) {
              filter = true;
              break;
            }
          }
          // Filter
          if (filter) {
            continue;
          }
        }
        
        if (returnType != null) {
          if (method.getReturnType() == returnType) {
            methods.add(method);
          }
        } else {
          methods.add(method);
        }
      }
    }
    final Class<?> superclass = clazz.getSuperclass();
    if (superclass != null) {
      findAllMethodsByPrefix(superclass, returnType, prefix, methods, filterDuplicateNames);
    }
  }

  /**
   * As with invokeMethod, types come from the runtime classes of args, so null arguments are not
   * allowed and primitive constructor parameters do not match.
   */
  public static <T> T newInstance(Class<T> clazz, Object... args) {
    final Class<?>[] types = new Class<?>[args.length];
    for (int i = 0; i < args.length; i++) {
      types[i] = args[i].getClass();
    }
    return newInstanceWithType(clazz, args, types);
  }

  /**
   * Creates a new instance of the given class via reflection by calling the constructor with the given arguments and argument types.
   */
  public static <T> T newInstanceWithType(Class<T> clazz, Object[] args, Class<?>[] types) {
    Assert.notNull(clazz, "Type may not be null!");
    Assert.notNull(types, "Types array may not be null!");
    Assert.notNull(args, "Args arry may not be null!");
    Assert.isTrue(args.length == types.length, "Args arry length must match types array length!");
    final Constructor<T> constructor;
    try {
      // getDeclaredConstructor matches only constructors declared on clazz itself, with exactly
      // these types in order.
      constructor = clazz.getDeclaredConstructor(types);
    } catch (final Exception e) {
      throw new RuntimeException("Could not find constructor for arguments " + Arrays.toString(types) + " on type [" + clazz + "]!");
    }

    final boolean accessible = constructor.isAccessible();
    try {
      constructor.setAccessible(true);
      final T newObject = constructor.newInstance(args);
      return newObject;
    } catch (final Exception e) {
      throw new RuntimeException("Could not instantiate [" + clazz + "] via reflection!", e);
    } finally {
      // Runs on success and on failure, so the constructor's accessible flag is always put back.
      constructor.setAccessible(accessible);
    }
  }

  /**
   * New instance.
   * 
   * @param type the type
   * @return the new instance
   */
  public static Object newInstance(final Class<?> type) {
    try {
      final Constructor<?>[] constructors = type.getDeclaredConstructors();

      Constructor<?> defaultConstructor = null;

      // Go through all available constructors
      for (int i = 0; i < constructors.length; i++) {
        // Is the current constructor the default constructor
        if (constructors[i].getParameterTypes().length == 0) {
          defaultConstructor = constructors[i];
          break;
        }
      }
      // Check if there was a default constructor
      if (defaultConstructor == null) {
        throw new RuntimeException("No default constructor found for type '" + type.getName() + "'!");
      }
      // Allow access to restricted constructor
      defaultConstructor.setAccessible(true);

      // Create a new instance
      final Object instance = defaultConstructor.newInstance();

      return instance;
    } catch (final Exception e) {
      throw new RuntimeException("Could not create instance of '" + type + "'!", e);
    }
  }

  /**
   * New instance.
   * 
   * @param typeName the type name
   * @return the Object
   */
  public static Object newInstance(final String typeName) {
    try {
      return newInstance(Class.forName(typeName));
    } catch (final ClassNotFoundException e) {
      throw new RuntimeException("Could not create new instance from '" + typeName + "'!", e);
    }
  }

  /**
   * Find all static fields declared in the given class.
   */
  public static List<Field> findAllStaticFields(final Class<?> clazz) {
    final Field[] declaredFields = clazz.getDeclaredFields();
    final List<Field> staticFields = new ArrayList<Field>();
    for (int i = 0; i < declaredFields.length; i++) {

      // Add fields
      Field field = declaredFields[i];
      if (!field.isSynthetic() && Modifier.isStatic(field.getModifiers())) {
        staticFields.add(field);
      }
    }
    return staticFields;
  }
  
  /**
   * Find all non-static fields declared in the given class.
   */
  public static List<Field> findAllNonStaticFields(Class<?> clazz) {
    final Field[] declaredFields = clazz.getDeclaredFields();
    final List<Field> nonStaticFields = new ArrayList<Field>();
    for (int i = 0; i < declaredFields.length; i++) {

      Field field = declaredFields[i];
      if (!field.isSynthetic() && !Modifier.isStatic(field.getModifiers())) {
        nonStaticFields.add(field);
      }
    }
    return nonStaticFields;
  }

  public static Method findGetterByProperty(final String property, final Class<?> clazz) {
    // Only the "get" prefix is tried, so boolean "is" getters are not found. A null type array
    // means a no-argument method.
    return ReflectionUtil.findMethod(clazz, "get" + StringUtil.firstCharToUpperCase(property), null);
  }

  public static Method findSetterByProperty(final String property, final Class<?> clazz) {
    final String setterName = "set" + StringUtil.firstCharToUpperCase(property);
    for (final Method method : ReflectionUtil.findAllMethodsByPrefix(clazz, setterName, false)) {
      if (method.getName().equals(setterName) && method.getParameterTypes().length == 1) {
        return method;
      }
    }
    return null;
  }

  /**
   * Calls all methods in the class of the type of the given object instance with the given prefix and the given return type. <br>
   * It is expected that the methods have no arguments, since they're not invoked with any arguments.
   */
  public static Map<String, Object> callMethodsByPrefix(final Object handler, final String getMethodPrefix, final Class<?> returnType) {
    final Class<?> clazz = handler.getClass();
    final Iterator<Method> im = findAllMethodsByPrefixAndReturnType(clazz, getMethodPrefix, returnType).iterator();
    final Map<String, Object> foundValues = new HashMap<String, Object>();
    while (im.hasNext()) {
      final Method method = im.next();

      // This method is here only for methods with no arguments
      if (method.getParameterTypes().length <= 0) {

        // Then set the method with the prefix removed
        String keyName = method.getName().substring(getMethodPrefix.length());

        // Have the first char lower
        keyName = StringUtil.firstCharToLowerCase(keyName);

      
        // Try to call method
        try {
          // A null argument array is treated by Method.invoke as no arguments.
          Object val = invokeMethod(handler, method, (Object[]) null);
          foundValues.put(keyName, val);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }
    return foundValues;
  }
  
  /**
   * Calls a getter by property name on the given object and returns the result.
   */
  public static Object callGetterByProperty(Object object, String pathToValue) {
    Assert.notNull(object, pathToValue);
    String[] properties = pathToValue.split("\\.");
    int i = 0;
    Object latestObject = object;
    for (String property : properties) {
      // The proxy class is resolved to its real class before the getter lookup.
      Class<?> latestClass = ReflectionUtil.getRealClass(latestObject.getClass());
      Method getter = ReflectionUtil.findGetterByProperty(property, latestClass);
      if (getter == null) {
        throw new RuntimeException("Could not load property [" + pathToValue + "] from object [" + object + "]: Class [" + latestClass.getCanonicalName() + "] doesn't contain a getter for property [" + property + "]!");
      }
      try {
        boolean oldValue = getter.isAccessible();
        getter.setAccessible(true);
        Object result = getter.invoke(latestObject, (Object[]) null);
        getter.setAccessible(oldValue);
        latestObject = result;
      } catch (Exception e) {
        throw new RuntimeException("Could not load property [" + pathToValue + "] from object [" + object + "]!", e);
      }
      // Null is checked only before the last segment, so the final value may be null.
      if (i + 1 != properties.length && latestObject == null) {
        throw new RuntimeException("Could not load property [" + pathToValue + "] from object [" + object + "]: Return value was null!");             
      }
      i++;
    }
    return latestObject;
  }

  /**
   * Recursively finds all interfaces of a type and all its superclasses.
   */
  public static Set<Class<?>> findAllImplementedInterfaces(final Class<?> clazz) {
    final Set<Class<?>> interfaces = new HashSet<Class<?>>();
    findAllImplementedInterfacesRecursively(clazz, interfaces);
    return interfaces;
  }

  /**
   * Superinterfaces are added via recursion on each interface. The set removes interfaces reached
   * along several paths.
   */
  private static void findAllImplementedInterfacesRecursively(final Class<?> clazz, final Set<Class<?>> interfaces) {
    // Add all interfaces and search them recursively
    final Class<?>[] theseInterfaces = clazz.getInterfaces();
    for (int i = 0; i < theseInterfaces.length; i++) {
      final Class<?> theInterface = theseInterfaces[i];
      interfaces.add(theInterface);
      findAllImplementedInterfacesRecursively(theInterface, interfaces);
    }

    // Check the superclass
    final Class<?> superclass = clazz.getSuperclass();
    if (superclass != null) {
      findAllImplementedInterfacesRecursively(superclass, interfaces);
    }
  }

  /**
   * Find all getters in a class recursively.
   */
  public static Set<Method> findAllGetters(final Class<?> clazz) {
    return ReflectionUtil.findAllMethodsByPrefix(clazz, GET_PREFIX);
  }

  /**
   * Finds all setters in the given type hierarchy.
   */
  public static Set<Method> findAllSetters(final Class<?> clazz) {
    Assert.notNull(clazz, "Class may not be null!");
    // Because of the name/return-type duplicate filter, overloaded void setters such as
    // setFoo(int) and setFoo(String) collapse to one, and which one is kept is unspecified.
    final Set<Method> setters = ReflectionUtil.findAllMethodsByPrefix(clazz, SET_PREFIX);
    for (final Iterator<Method> iterator = setters.iterator(); iterator.hasNext();) {
      final Method setter = iterator.next();
      // Filter non-setters that have the setter prefix
      if (setter.getParameterTypes().length != 1) {
        iterator.remove();
        continue;
      }
      // Check for non-void return type
      if (!setter.getReturnType().equals(Void.TYPE)) {
        iterator.remove();
        continue;
      }
    }
    return setters;
  }

  /**
   * Finds all types of a class: its superclasses and all interfaces of the class and its superclasses. The class itself is not included.
   */
  public static Set<Class<?>> findAllTypes(Class<? extends Object> instance) {
    Assert.notNull(instance, "Class may not be null!");
    final Set<Class<?>> allTypes = new HashSet<Class<?>>();
    // All superclasses
    allTypes.addAll(findAllSuperClasses(instance));
    // Find all interfaces (of the class itself and it's superclasses too)
    allTypes.addAll(findAllImplementedInterfaces(instance));
    return allTypes;
  }

  /**
   * Recursively finds all superclasses of a type.
   * 
   * @param clazz The class to introspect.
   */
  public static Set<Class<?>> findAllSuperClasses(final Class<?> clazz) {
    Assert.notNull(clazz, "Class may not be null!");
    final Set<Class<?>> classes = new HashSet<Class<?>>();
    findAllSuperClasses(clazz, classes);
    return classes;
  }

  /**
   * Stops when getSuperclass returns null, which happens at Object, interfaces, primitives and
   * void.
   */
  private static void findAllSuperClasses(final Class<?> clazz, final Set<Class<?>> superclasses) {
    final Class<?> superclass = clazz.getSuperclass();
    if (superclass != null) {
      superclasses.add(superclass);
      findAllSuperClasses(superclass, superclasses);
    }
  }

  /**
   * Searches a method by parameter type and returns the parameter index.
   * 
   * @return Returns the index of the last found parameter of that type or -1 if none was found.
   */
  public static int findIndexOfParameter(final Method method, final Class<?> parameterType) {
    Assert.notNull(method, "Method may not be null!");
    Assert.notNull(parameterType, "Param type may not be null!");
    final Class<?>[] parameterTypes = method.getParameterTypes();

    // Default is index -1
    int index = -1;

    int i = 0;

    for (final Class<?> clazz : parameterTypes) {
      // Find the paramerter index
      if (parameterType == clazz) {
        index = i;
      }
      i++;
    }
    return index;
  }

  /**
   * Find all annotations definitions related to this method <i>parameter type</i>.
   * 
   * @param parameterType The parameter type to search for.
   * @param method The method to search in.
   * @return Returns a set <b>NEVER</b> null.
   */
  public static Set<Annotation> findAnnotationsByParameterType(final Method method, final Class<?> parameterType) {
    Assert.notNull(method, "Method may not be null!");
    Assert.notNull(parameterType, "Param type may not be null!");
    final int index = findIndexOfParameter(method, parameterType);
    if (index == -1) {
      // Return emtpy list of annotations
      return Collections.emptySet();
    }
    return findAnnotationsByParameterIndex(method, index);
  }

  /**
   * Find all annotations definitions related to a <i>parameter at a specific index</i>.
   * 
   * @param index The index to search for.
   * @param method The method to search in.
   * @return Returns a set <b>NEVER</b> null.
   */
  public static Set<Annotation> findAnnotationsByParameterIndex(final Method method, final int index) {
    Assert.notNull(method, "Method may not be null!");
    Assert.notNegative(index, "Param index may not be negative!");
    final Set<Annotation> result = new HashSet<Annotation>();

    // 2D array, the index holds the annotations relevant for each parameter
    final Annotation[][] annotationsPerParameter = method.getParameterAnnotations();

    // Check if index is out of bounds
    if ((index + 1) > annotationsPerParameter.length) {
      throw new IndexOutOfBoundsException("Parameter index [" + index + "] is out of bounds, since there are only [" + annotationsPerParameter.length
          + "] parameters declared on method [" + method.getDeclaringClass().getSimpleName() + "#" + method.getName() + "]!");
    }
    // Add all annotations of this parameter (index)
    int i = 0;
    for (final Annotation[] annotations : annotationsPerParameter) {
      if (i == index) {
        for (final Annotation annotation : annotations) {
          result.add(annotation);
        }
        // We found it
        break;
      }
      i++;
    }

    // Return the fetched annotations
    return result;
  }

  /**
   * Reflection toString method. Returns all property names and values
   * 
   * @param instance the instance
   * @return the string representation
   */
  public static String reflectiontoString(final Object instance) {
    // Find all fields
    final Set<Field> fields = findAllFieldsByPrefix(instance.getClass(), "");
    final StringBuffer buf = new StringBuffer();

    buf.append(instance.toString() + ", Properties: ");

    try {
      for (final Field field : fields) {
        final boolean accessible = field.isAccessible();
        field.setAccessible(true);
        final Object value = field.get(instance);
        buf.append(field.getName());
        field.setAccessible(accessible);
        buf.append("=");
        buf.append(value);
        buf.append(" ");
      }
    } catch (final Exception e) {
      throw new RuntimeException(e);
    }
    return buf.toString();
  }

  /**
   * Extracts the field name from a getter method name.
   */
  public static String extractFieldNameFromGetterName(final String getterName) {
    String fieldName = null;
    if (getterName.startsWith(GET_PREFIX) || getterName.startsWith(IS_PREFIX)) {
      // "getName" yields "name" and "isActive" yields "active". Returns null for names with
      // neither prefix. A name equal to a prefix, such as "get", makes substring(0, 1) throw
      // StringIndexOutOfBoundsException.
      int startIndex = GET_PREFIX.length();
      if (getterName.startsWith(IS_PREFIX)) {
        startIndex = IS_PREFIX.length();
      }
      final String newFieldName = getterName.substring(startIndex);
      fieldName = newFieldName.substring(0, 1).toLowerCase() + newFieldName.substring(1);
    }
    return fieldName;
  }

  /**
   * Checks if a getter exists for the given property name.
   */
  public static boolean existsGetterForPropertyName(final String propertyName, final Class<?> type) {
    return findGetterByProperty(propertyName, type) != null;
  }
  
  /**
   * Returns all fields of the type, including superclass fields.
   */
  public static List<Field> findAllFields(Class<?> type) {
    List<Field> fields = new ArrayList<Field>();
    Field[] declaredFields = type.getDeclaredFields();
    for (Field field : declaredFields) {
      fields.add(field);
    }
    if (type.getSuperclass() != null) {
      fields.addAll(findAllFields(type.getSuperclass()));
    }
    return fields;
  }
  
  public static Set<Method> findDeclaredMethods(Class<?> type) {
    final Method[] methods = type.getDeclaredMethods();
    Set<Method> result = new HashSet<Method>();
    for (Method method : methods) {
      if (method.isSynthetic()) {
        // Filter synthetic methods
        continue;
      }
      result.add(method);
    }
    return result;
  }
}
