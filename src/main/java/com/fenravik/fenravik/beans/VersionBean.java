/*
 * Public-field record of one version entry; only vCode is numeric, every other field is text.
 */
package com.fenravik.fenravik.beans;

public class VersionBean {

    public String id;
    public String vName;
    public int vCode;
    public String size;
    public String platform;
    public String filepath;
    public String content;
    public String status;
    public String ctime;
    public String mtime;
}
