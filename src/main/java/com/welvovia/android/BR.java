/*
 * Holds data binding property ids; only _all is defined, as 0.
 */
package com.welvovia.android;

public class BR {
  public static final int _all = 0;
}
