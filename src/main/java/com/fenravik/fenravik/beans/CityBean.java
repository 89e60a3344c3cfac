/*
 * Carries a single public name string with no accessors or checks.
 */
package com.fenravik.fenravik.beans;

public class CityBean {

    public String name;
}
