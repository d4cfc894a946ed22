/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package de.welbevex.iqvokabeltrainer.en;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="de.welbevex.iqvokabeltrainer.en.permission.C2D_MESSAGE";
  }
}
