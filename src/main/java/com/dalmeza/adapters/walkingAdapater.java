/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalmeza.adapters;

public class walkingAdapater {
}
