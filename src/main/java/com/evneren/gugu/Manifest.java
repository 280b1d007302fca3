/*
 * Holds one custom permission name string as a compile-time constant.
 */
package com.evneren.gugu;

public final class Manifest {
  public static final class permission {
    public static final String app = "getui.permission.GetuiService.com.evneren.gugu.app";
  }
}
