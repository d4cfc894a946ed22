package de.welbevex.iqvokabeltrainer.en;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
