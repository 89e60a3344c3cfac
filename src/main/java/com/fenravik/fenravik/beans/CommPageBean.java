/*
 * Holds one content item entirely as public Strings, including numeric-looking id, sortOrder and
 * timestamps, which callers must parse.
 */
package com.fenravik.fenravik.beans;

public class CommPageBean {
    public String url;
    public String ctime;
    public String memo;
    public String folder;
    public String isdel;
    public String groupName;
    public String groupId;
    public String title;
    public String id;
    public String sortOrder;
    public String content;
    public String mtime;
}
