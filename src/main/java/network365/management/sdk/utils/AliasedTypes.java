package network365.management.sdk.utils;

import java.util.HashMap;

/**
 * This class knows how to decode string values to objects, and how to encode objects to string values.
 */
public class AliasedTypes
{

  // This string constants and varables are used by the static initializer below
  protected static final String JAVA_LANG_STRING = String.class.getName();
  protected static final String JAVA_LANG_INTEGER = Integer.class.getName();
  protected static final String JAVA_LANG_BOOLEAN = Boolean.class.getName();
  protected static final String JAVA_LANG_CHARACTER = Character.class.getName();
  protected static final String JAVA_LANG_DOUBLE = Double.class.getName();
  protected static final String JAVA_LANG_FLOAT = Float.class.getName();
  protected static final String JAVA_LANG_LONG = Long.class.getName();
  protected static final String JAVA_LANG_SHORT = Short.class.getName();

  // Our static string-to-alias map and vice versa
  protected static HashMap aliasToFullType = new HashMap();
  /**
   * Holds one canonical alias per type, so round trips normalise: getFullType("Integer") gives
   * java.lang.Integer, and getAliasType of that gives "int".
   */
  protected static HashMap fullTypeToAlias;

  /**
   * Signature used to find a public single-String constructor for types that are neither aliases
   * nor built-in wrappers; if the class or constructor is missing, decodeStringValue throws the
   * reflection exception.
   */
  protected static Class[] stringCtorSignature;

  static
  {
    // Add the aliases to the alias-map
    aliasToFullType.put("string", JAVA_LANG_STRING);
    aliasToFullType.put("String", JAVA_LANG_STRING);

    aliasToFullType.put("int", JAVA_LANG_INTEGER);
    aliasToFullType.put("integer", JAVA_LANG_INTEGER);
    aliasToFullType.put("Integer", JAVA_LANG_INTEGER);

    aliasToFullType.put("bool", JAVA_LANG_BOOLEAN);
    aliasToFullType.put("boolean", JAVA_LANG_BOOLEAN);
    aliasToFullType.put("Boolean", JAVA_LANG_BOOLEAN);

    aliasToFullType.put("char", JAVA_LANG_CHARACTER);
    aliasToFullType.put("Char", JAVA_LANG_CHARACTER);
    aliasToFullType.put("character", JAVA_LANG_CHARACTER);
    aliasToFullType.put("Character", JAVA_LANG_CHARACTER);

    aliasToFullType.put("double", JAVA_LANG_DOUBLE);
    aliasToFullType.put("Double", JAVA_LANG_DOUBLE);

    aliasToFullType.put("float", JAVA_LANG_FLOAT);
    aliasToFullType.put("Float", JAVA_LANG_FLOAT);

    aliasToFullType.put("long", JAVA_LANG_LONG);
    aliasToFullType.put("Long", JAVA_LANG_LONG);

    aliasToFullType.put("short", JAVA_LANG_SHORT);
    aliasToFullType.put("Short", JAVA_LANG_SHORT);

    // Add the full types to the reverse map
    fullTypeToAlias = new HashMap();

    fullTypeToAlias.put(JAVA_LANG_STRING, "string");
    fullTypeToAlias.put(JAVA_LANG_INTEGER, "int");
    fullTypeToAlias.put(JAVA_LANG_BOOLEAN, "boolean");
    fullTypeToAlias.put(JAVA_LANG_CHARACTER, "char");
    fullTypeToAlias.put(JAVA_LANG_DOUBLE, "double");
    fullTypeToAlias.put(JAVA_LANG_FLOAT, "float");
    fullTypeToAlias.put(JAVA_LANG_LONG, "long");
    fullTypeToAlias.put(JAVA_LANG_SHORT, "short");

    stringCtorSignature = new Class[]{String.class};
  }

  /**
   * This class is never for more than just holding the alias-related methods in a namespace.
   */
  protected AliasedTypes()
  {
  }

  /**
   * Checks if a given class name is aliased.
   *
   * @return true if the specified type is an alias.
   */
  public static boolean isAliasType(String type)
  {
    // Lookup is case-sensitive, so "INT" is not an alias.
    return aliasToFullType.get(type) != null;
  }


  /**
   * Given an alias-type (e.g., string), this method returns the concrete class name that the
   * alias maps to (e.g., java.lang.String).  If the type supplied is not an alias, then the
   * same type is returned, assuming that it is in fact a concrete type name.
   *
   * @return the fully qualified type.
   */
  public static String getFullType(String type)
  {
    // Names with no alias pass through unchanged, e.g. "java.util.Date".
    String mapped = (String) aliasToFullType.get(type);
    if (mapped != null)
      type = mapped;
    return type;
  }


  /**
   * Given a concrete type name (e.g. "java.lang.String"), this method returns the alias (e.g. "string")
   * that maps to that type.  If there is no alias for the specified type, then the same type
   * is returned, which better be a concrete type name.
   *
   * @return the aliased type.
   */
  public static String getAliasType(String type)
  {
    String mapped = (String) fullTypeToAlias.get(type);
    if (mapped != null)
      type = mapped;
    return type;
  }

  /**
   * Decodes the specified string value into an object instance of the specified type.
   *
   * @param attrType can be a data type such as an int or String, a class name (such as
   *                 "java.lang.String"), or an alias such as "string"
   * @param value    a String representation of the value to decode into the specified type.
   * @return the decoded value.
   * @throws Exception thrown if the value cannot be decoded.
   */
  public static Object decodeStringValue(String attrType, String value) throws Exception
  {

    // A null attrType stays null here, so the equals call below throws NullPointerException.
    String type = getFullType(attrType);

    if (type.equals(JAVA_LANG_STRING))
    {
      return new String(value);
    }
    else if (type.equals(JAVA_LANG_INTEGER))
    {
      // Malformed text such as "12a" throws NumberFormatException.
      return new Integer(value);
    }
    else if (type.equals(JAVA_LANG_BOOLEAN))
    {
      // Never throws: only "true" in any letter case gives true, and anything else, null included,
      // gives false.
      return new Boolean(value);
    }
    else if (type.equals(JAVA_LANG_CHARACTER))
    {
      // Empty or longer strings are rejected rather than truncated; a null value throws
      // NullPointerException here.
      if (value.length() != 1)
      {
        throw new Exception("Character string should have length 1");
      }

      return new Character(value.charAt(0));
    }
    else if (type.equals(JAVA_LANG_DOUBLE))
    {
      return new Double(value);
    }
    else if (type.equals(JAVA_LANG_FLOAT))
    {
      return new Float(value);
    }
    else if (type.equals(JAVA_LANG_LONG))
    {
      return new Long(value);
    }
    else if (type.equals(JAVA_LANG_SHORT))
    {
      // Values outside -32768..32767, such as "40000", throw NumberFormatException.
      return new Short(value);
    }
    else
    {
      /** This assumes that the value can be constructed using a String param */
      return Class.forName(type).getConstructor(stringCtorSignature).newInstance(new Object[]{value});
    }
  }


  /**
   * @return the string representation of this object.
   */
  public static String encodeStringValue(String attrType, Object value) throws Exception
  {
    // attrType is not used; a null value throws NullPointerException.
    return value.toString();
  }

}//eof class AliasedTypes
