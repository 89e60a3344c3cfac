/*
 * Three int settings, missedcall, incomingcall and social, each with a getter and setter and each
 * defaulting to 0.
 */
package com.fenravik.fenravik.beans;

public class SmartRemind {

    /**
     * The setters store any int unchecked; the class does not limit values to 0 or 1.
     */
    private int missedcall;
    private int incomingcall;
    private int social;

    public int getIncomingcall() {
        return incomingcall;
    }

    public void setIncomingcall(int incomingcall) {
        this.incomingcall = incomingcall;
    }

    public int getSocial() {
        return social;
    }

    public void setSocial(int social) {
        this.social = social;
    }

    public int getMissedcall() {
        return missedcall;
    }

    public void setMissedcall(int missedcall) {
        this.missedcall = missedcall;
    }
}
