/*
 * Holds the custom permission string this app declares for JPush messages.
 */
package com.example.fubaagent;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.example.fubaagent.permission.JPUSH_MESSAGE";
  }
}
