/*
 * Holds the app's custom permission name as a string constant.
 */
package com.telbenix.wec;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.telbenix.wec.permission.JPUSH_MESSAGE";
  }
}
