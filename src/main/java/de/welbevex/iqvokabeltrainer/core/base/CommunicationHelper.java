/*
 * Holds the selected category as process-wide static state and resolves it against
 * Vocables.getCategories.
 */
package de.welbevex.iqvokabeltrainer.core.base;

import com.jalsalia.mUtils.classes.LOG;

public class CommunicationHelper {
	private static String selectedCategory = null;

	public static String getSelectedCategory() {
		return selectedCategory;
	}

	public static void setSelectedCategory(String selectedCategory) {
		LOG.v(CommunicationHelper.class,"selected category == "+selectedCategory);
		CommunicationHelper.selectedCategory = selectedCategory;
	}

	/**
	 * Matches by position, ignoring case. Returns -1 when nothing matches, which includes a null
	 * selection.
	 */
	public static int getSelectedCategoryIndex() {
		for (int index = 0; index < Vocables.getCategories().length; index++) {
			String category = Vocables.getCategories()[index];
			if (category.equalsIgnoreCase(selectedCategory)) {
				return index;
			}
		}
		LOG.w(CommunicationHelper.class, "selected category is null, thus returning -1");
		return -1;
	}

	public static boolean selectedCategoryIsFavorites() {
		// Uses an exact, case-sensitive comparison with "Meine Favoriten", and a null selection
		// counts as not favorites.
		return selectedCategory != null ? selectedCategory.equals("Meine Favoriten") : false;
	}
}
