/*
 * Reads feature switches for the branded build from string resources. Each switch goes through one
 * shared parser, so only the text true, in any letter case, turns a switch on.
 */
package com.jalsalia.utils;

import android.content.Context;

import de.welbevex.iqvokabeltrainer.core.R;

public class BrandingConfig
{
	private BrandingConfig()
	{
	}

	/**
	 * @param ctx current application context, must not be null
	 * @return if application should display advertisements
	 */
	public static boolean shouldDisplayAdvertisements(final Context ctx)
	{
		return isTrue(R.string.CONST_shouldDisplayAdvertisements, ctx);
	}

	/**
	 * @param ctx current application context, must not be null
	 * @return if application should support unlocking in addition to purchase
	 */
	public static boolean shouldSupportUnlockInAdditionToPurchase(final Context ctx)
	{
		return isTrue(R.string.CONST_shouldSupportUnlockInAdditionToPurchase, ctx);
	}

	/**
	 * Any other value yields false, so "yes", "1" or an empty resource all leave the feature off.
	 */
	private static boolean isTrue(final int stringResourceId, final Context ctx)
	{
		final String value = ctx.getResources().getString(stringResourceId);

		boolean result = false;

		if (value != null)
		{
			try
			{
				result = Boolean.parseBoolean(value);
			}
			catch (Exception ignore)
			{
			}
		}

		return result;
	}
}
