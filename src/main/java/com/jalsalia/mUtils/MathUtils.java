/*
 * Rounding helpers that return int.
 */
package com.jalsalia.mUtils;

@SuppressWarnings("unused")
public class MathUtils
{
    public static int ceil(double value, double base)
    {
        // Example: ceil(7, 2) = ceil(3.5) = 4.
        return (int) Math.ceil(value / base);
    }

    public static int round(double value)
    {
        return (int) Math.round(value);
    }
}
