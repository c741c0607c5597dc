package com.dralatro.adblock;

/**
 * The Trigger Class for data binding.
 */
public class DataBindingTriggerClass {
}
