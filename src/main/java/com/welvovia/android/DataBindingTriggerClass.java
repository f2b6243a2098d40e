/*
 * Declares an empty class with all compiler warnings suppressed.
 */
package com.welvovia.android;

@SuppressWarnings({"ALL","unchecked"})
public class DataBindingTriggerClass {

}
