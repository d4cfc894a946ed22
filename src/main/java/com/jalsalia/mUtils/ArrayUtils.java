/*
 * Array helpers built on `List` views of the arrays.
 */
package com.jalsalia.mUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils
{
    public static <T> T[] concat(T[] first, T[] second)
    {
        List<T> list = new ArrayList<T>(Arrays.asList(first));
        list.addAll(Arrays.asList(second));
        // `copyOf` creates an array of `first`'s runtime type, sized to both lengths, so `toArray`
        // fills it. For example, [a,b] and [c] give length 3.
        return list.toArray(Arrays.copyOf(first, list.size()));
    }

    /**
     * Matches with `equals` and returns -1 when the object is not found.
     */
    public static int indexOf(Object object, Object[] objects)
    {
        List<Object> list = Arrays.asList(objects);

        return list.indexOf(object);
    }
}
