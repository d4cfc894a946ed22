/*
 * Reports whether the context is an Activity that is finishing; any other kind of context counts
 * as not finishing.
 */
package com.jalsalia.mUtils;

import android.app.Activity;
import android.content.Context;

@SuppressWarnings("unused")
public class ContextUtils
{

    public static boolean isFinishingActivity(Context context)
    {

        if (context instanceof Activity)
        {
            return ((Activity) context).isFinishing();
        }
        else
        {
            return false;
        }

    }

}
