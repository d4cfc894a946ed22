/*
 * Declares an empty class with no fields or methods yet.
 */
package com.jalsalia.mUtils;

public class MWBitmap
{
}
