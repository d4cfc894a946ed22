/*
 * Holds the package-qualified custom permission name used for C2D messages.
 */
package de.welbevex.iqvokabeltrainer.core;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "de.welbevex.iqvokabeltrainer.core.permission.C2D_MESSAGE";
  }
}
