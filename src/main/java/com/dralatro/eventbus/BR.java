/*
 * Integer ids for bindable variables: _all (0) is the catch-all id and app_info is 1.
 */
package com.dralatro.eventbus;

public class BR {
  public static final int _all = 0;

  public static final int app_info = 1;
}
