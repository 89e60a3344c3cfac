/*
 * Serializable holder for one examination entry: user and club identifiers, a timestamp string and
 * a set of measurement values. Every value except id is kept as a String exactly as it was set, so
 * callers parse numbers themselves, and each field has a plain getter and setter with no checks.
 */
package com.fenravik.fenravik.beans;

import java.io.Serializable;

public class BodyExamination implements Serializable {
    /**
     * The fixed serialVersionUID keeps earlier serialized instances readable after compatible
     * changes; altering it makes old streams fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 3140942000134692236L;

    /**
     * Every field except id is a String and starts as null; no setter validates or parses, so
     * empty or non-numeric text passes through unchanged.
     */
    private String clubno;
    private String totScore;
    private String ismm;
    /**
     * wt, iwt and pwt are one of several plain, i- and p-prefixed name triples, and bmi, smm, pbf
     * and bfm follow the same layout; the class treats each member on its own and does not relate
     * them.
     */
    private String wt;
    private String bmi;
    private String bfm;
    private String username;
    private String pwt;
    private String psmm;
    private String pbfm;
    private String smm;
    private String pbmi;
    /**
     * Date and time are held together as one unparsed string, in whatever format the setter
     * received.
     */
    private String datetimes;
    private String ibmi;
    private String pbf;
    private String tel;
    private String iwt;
    private String ibfm;
    private String ipbf;
    private String inbodyType;
    private String userid;
    private String height;
    private String clubname;
    /**
     * Boxed Integer, so an entry with no id assigned reports null rather than 0, and unboxing it
     * into an int while unset throws NullPointerException.
     */
    private Integer id;

    public String getClubno() {
        return clubno;
    }

    public void setClubno(String clubno) {
        this.clubno = clubno;
    }

    public String getClubname() {
        return clubname;
    }

    public void setClubname(String clubname) {
        this.clubname = clubname;
    }

    public String getDatetimes() {
        return datetimes;
    }

    public void setDatetimes(String datetimes) {
        this.datetimes = datetimes;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getInbodyType() {
        return inbodyType;
    }

    public void setInbodyType(String inbodyType) {
        this.inbodyType = inbodyType;
    }

    public String getTotScore() {
        return totScore;
    }

    public void setTotScore(String totScore) {
        this.totScore = totScore;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeight() {
        return height;
    }

    /**
     * Height is text as well, so any arithmetic needs a parse, which can throw
     * NumberFormatException on bad input.
     */
    public void setHeight(String height) {
        this.height = height;
    }

    public String getWt() {
        return wt;
    }

    public void setWt(String wt) {
        this.wt = wt;
    }

    public String getIwt() {
        return iwt;
    }

    public void setIwt(String iwt) {
        this.iwt = iwt;
    }

    public String getPwt() {
        return pwt;
    }

    public void setPwt(String pwt) {
        this.pwt = pwt;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    public String getIbmi() {
        return ibmi;
    }

    public void setIbmi(String ibmi) {
        this.ibmi = ibmi;
    }

    public String getPbmi() {
        return pbmi;
    }

    public void setPbmi(String pbmi) {
        this.pbmi = pbmi;
    }

    public String getSmm() {
        return smm;
    }

    public void setSmm(String smm) {
        this.smm = smm;
    }

    public String getIsmm() {
        return ismm;
    }

    public void setIsmm(String ismm) {
        this.ismm = ismm;
    }

    public String getPsmm() {
        return psmm;
    }

    public void setPsmm(String psmm) {
        this.psmm = psmm;
    }

    public String getPbf() {
        return pbf;
    }

    public void setPbf(String pbf) {
        this.pbf = pbf;
    }

    public String getIpbf() {
        return ipbf;
    }

    public void setIpbf(String ipbf) {
        this.ipbf = ipbf;
    }

    public String getBfm() {
        return bfm;
    }

    public void setBfm(String bfm) {
        this.bfm = bfm;
    }

    public String getIbfm() {
        return ibfm;
    }

    public void setIbfm(String ibfm) {
        this.ibfm = ibfm;
    }

    public String getPbfm() {
        return pbfm;
    }

    public void setPbfm(String pbfm) {
        this.pbfm = pbfm;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
