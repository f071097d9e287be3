/*
 * Declares an empty public class with no fields or methods.
 */
package com.bravoro.helper.tthree;

public class DataBindingTriggerClass {
}
