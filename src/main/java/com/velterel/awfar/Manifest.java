/*
 * Holds the app's custom permission names as string constants inside a nested permission class.
 */
package com.velterel.awfar;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.velterel.awfar.permission.C2D_MESSAGE";
    public static final java.lang.String MAPS_RECEIVE="com.velterel.awfar.permission.MAPS_RECEIVE";
  }
}
