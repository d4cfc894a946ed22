/*
 * Runtime checks, by reflection on an object's class, for whether a method or field exists, and a
 * way to set a double field by name.
 */
package com.jalsalia.mUtils;

import java.lang.reflect.Field;

@SuppressWarnings("unused")
public class ReflexionUtils
{

    /**
     * getMethod finds only public methods, including inherited ones, whose parameter types match
     * exactly.
     */
    public static boolean methodExists(Object object, String methodName, Class<?>... parameters)
    {
        boolean existing = false;
        try
        {
            object.getClass().getMethod(methodName, parameters);
            existing = true;
        }
        catch (NoSuchMethodException e)
        {
        }

        return existing;
    }

    public static boolean methodExists(Object object, String methodName)
    {
        return methodExists(object, methodName, new Class<?>[0]);
    }

    /**
     * Wraps a single parameter type in an array, so this overload takes precedence over the
     * varargs one for one argument.
     */
    public static boolean methodExists(Object object, String methodName, Class<?> parameters)
    {
        return methodExists(object, methodName, new Class<?>[]{parameters});
    }


    /**
     * getField sees only public fields, including inherited ones.
     */
    public static boolean fieldExists(Object object, String fieldname)
    {

        boolean existing = false;
        try
        {
            object.getClass().getField(fieldname);
            existing = true;
        }
        catch (NoSuchFieldException e)
        {
        }

        return existing;
    }

    /**
     * getDeclaredField looks only at fields declared by the object's own class, not at inherited
     * ones. Any failure, such as a missing field, no access, or a type that cannot take a double,
     * returns false.
     */
    public static boolean setField(Object object, String fieldname, double value)
    {
        boolean success = false;
        try
        {
            Field field = object.getClass().getDeclaredField(fieldname);
            field.setDouble(object, value);
            success = true;
        }
        catch (Exception ignored)
        {
        }

        return success;
    }

}
