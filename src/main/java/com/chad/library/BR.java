package com.chad.library;

/**
  * A data binding compile-time generated resource class with the resource IDs from the application context.
  * Generated during compilation of the Data Binding Library.
  */
public class BR {
    /**
     * Id 0, _all, stands for every bindable property; app_info is 1.
     */
    public static final int _all = 0;
    public static final int app_info = 1;
}
