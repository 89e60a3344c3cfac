/*
 * Declares an empty class with no fields or methods.
 */
package com.fenravik.fenravik.beans;

public class DynamicDetailsBean {
}
