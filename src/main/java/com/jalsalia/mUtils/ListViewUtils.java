/*
 * Scrolls a ListView smoothly to a position when that method is present at runtime, otherwise
 * jumps there with setSelection.
 */
package com.jalsalia.mUtils;

import android.widget.ListView;

@SuppressWarnings({"unused", "SameParameterValue"})
public class ListViewUtils
{
    public static void smoothScrollToPosition(ListView listView, int position)
    {
        // The check looks for a public smoothScrollToPosition(int), and setSelection is used only
        // when none is found.
        if (ReflexionUtils.methodExists(listView, "smoothScrollToPosition", int.class))
        {
            listView.smoothScrollToPosition(position);
        }
        else
        {
            listView.setSelection(position);
        }
    }
}
