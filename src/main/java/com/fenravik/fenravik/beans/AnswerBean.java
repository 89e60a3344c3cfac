/*
 * Holds an id, a title and an array of option strings as public fields.
 */
package com.fenravik.fenravik.beans;

public class AnswerBean {

    public int id;
    public String[] options;
    public String title;

}
