package com.chad.library;

/**
 * BaseRecyclerViewAdapterHelper has no data-binding layouts of its own: a mapper that maps none.
 */
public class DataBinderMapperImpl extends com.dralatro.eventbus.DataBinderMapperImpl {
}
