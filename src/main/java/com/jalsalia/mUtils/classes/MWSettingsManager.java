/*
 * Keeps process-wide settings in one lazily created instance that the first static accessor loads
 * from a serialized file. Each setValue writes it back through FileUtils while autosave is true,
 * and both loading and saving use MWActivity.getCurrentRunningActivity as the context.
 */
package com.jalsalia.mUtils.classes;

import com.jalsalia.mUtils.FileUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public class MWSettingsManager implements Serializable {
	private static final long serialVersionUID = 1004122038093642300L;
	private static MWSettingsManager instance = null;
	/**
	 * The file name embeds serialVersionUID, so changing that constant makes load and save use a
	 * different file.
	 */
	private static String saveFileName = MWSettingsManager.class.getSimpleName() + serialVersionUID + ".dat";
	private Map<String, Object> settings;
	private boolean autosave;

	public MWSettingsManager() {
		// A TreeMap keeps keys sorted, so getSettings iterates them alphabetically.
		settings = new TreeMap<String, Object>();
		autosave = true;
	}

	public static void setValue(String key, Object value) {
		if (instance == null) {
			instance = load();
		}
		instance.settings.put(key, value);
		autosave();
	}

	public static Object getValue(String key) {
		if (instance == null) {
			instance = load();
		}
		return instance.settings.get(key);
	}

	public static Map<String, Object> getSettings() {
		if (instance == null) {
			instance = load();
		}
		return instance.settings;
	}

	public static boolean getBool(String key) {
		// A missing key yields false; a stored value that is not a Boolean makes the cast throw
		// ClassCastException.
		return getValue(key) != null ? ((Boolean) getValue(key)).booleanValue() : false;
	}

	private static void autosave() {
		if (instance.autosave) {
			save();
		}
	}

	public static void save() {
		FileUtils.serialize(instance, saveFileName, MWActivity.getCurrentRunningActivity());
	}

	public static MWSettingsManager load() {
		Object deSerialized = FileUtils.deSerialize(saveFileName, MWActivity.getCurrentRunningActivity());
		if (deSerialized != null) {
			return (MWSettingsManager) deSerialized;
		} else {
			// A fresh manager has autosave on and reaches disk only on the next setValue or save.
			return new MWSettingsManager();
		}
	}
}
