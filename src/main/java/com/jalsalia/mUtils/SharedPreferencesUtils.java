/*
 * Stores key-value settings as one serialized HashMap in a private file. Each getter reads and
 * deserializes the whole file, and each setter reads it, changes one entry and writes the whole
 * map back through FileUtils.serialize, which uses a temporary file and a rename. A missing or
 * unreadable file acts as an empty map.
 */
package com.jalsalia.mUtils;

import android.content.Context;

import java.util.HashMap;

public class SharedPreferencesUtils
{
    /**
     * This number is used here only to build the storage file name.
     */
    private static final long serialVersionUID = 1764526027193647341L;
    private static final boolean usePerferencesFile = true;
    /**
     * File name made from the class's simple name, the number above and ".dat".
     */
    private static String saveFileName = SharedPreferencesUtils.class.getSimpleName() + serialVersionUID + ".dat";

    /**
     * Any result that is not a HashMap, including null from a missing or unreadable file, gives a
     * new empty map. A later save then overwrites the file.
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> getHashMap(Context context)
    {
        Object object = FileUtils.deSerialize(saveFileName, context);
        if (object instanceof HashMap)
        {
            return (HashMap<String, Object>) object;
        }

        return new HashMap<String, Object>();
    }

    private static void saveHashMap(Context context, HashMap<String, Object> map)
    {
        FileUtils.serialize(map, saveFileName, context);
    }

    /**
     * Each put reads the whole file and rewrites it, and the result of saving is not checked.
     */
    public static void putInt(Context context, String key, int value)
    {
        HashMap<String, Object> map = getHashMap(context);
        map.put(key, value);
        saveHashMap(context, map);
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        HashMap<String, Object> map = getHashMap(context);
        map.put(key, value);
        saveHashMap(context, map);
    }

    public static void putString(Context context, String key, String value)
    {
        HashMap<String, Object> map = getHashMap(context);
        map.put(key, value);
        saveHashMap(context, map);
    }

    public static void remove(Context context, String key)
    {
        HashMap<String, Object> map = getHashMap(context);
        map.remove(key);
        saveHashMap(context, map);
    }

    public static int getInt(Context context, String key, int defaultValue)
    {
        HashMap<String, Object> map = getHashMap(context);
        Object object = map.get(key);

        // A missing key, or a value stored with another type, for example a String under this key,
        // gives defaultValue.
        return object instanceof Integer ? (Integer) object : defaultValue;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue)
    {
        HashMap<String, Object> map = getHashMap(context);
        Object object = map.get(key);

        return object instanceof Boolean ? (Boolean) object : defaultValue;
    }

    public static String getString(Context context, String key, String defaultValue)
    {
        HashMap<String, Object> map = getHashMap(context);
        Object object = map.get(key);

        return object instanceof String ? (String) object : defaultValue;
    }

    /**
     * Example: with an absent key, default 5 and value 2, it saves and returns 7.
     */
    public static int increaseInt(Context context, String key, int defaultValue, int value)
    {

        int number = getInt(context, key, defaultValue) + value;
        putInt(context, key, number);
        return number;
    }

    /**
     * Is true for a key stored with a null value, even though the getters then return their
     * default.
     */
    public static boolean contains(Context context, String key)
    {
        HashMap<String, Object> map = getHashMap(context);
        return map.containsKey(key);
    }
}
