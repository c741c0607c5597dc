package com.dralatro.adblock;

/**
  * A data binding compile-time generated resource class with the resource IDs from the application context.
  * Generated during compilation of the Data Binding Library.
  */
public class BR {
    /**
     * These values must stay equal to the ids in DataBinderMapperImpl.InnerBrLookup.
     */
    public static final int _all = 0;
    public static final int app_info = 1;
}
