/*
 * One ranking row: name, img and heat_value strings plus an int rank_num.
 */
package com.fenravik.fenravik.beans;

public class HeatRanklistBean {
    private String name;
    private String img;
    private String heat_value;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getRank_num() {
        return rank_num;
    }

    public void setRank_num(int rank_num) {
        this.rank_num = rank_num;
    }

    /**
     * rank_num is declared after its accessors, which does not affect them, and it reads 0 until
     * setRank_num is called.
     */
    private int rank_num;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeat_value() {
        return heat_value;
    }

    public void setHeat_value(String heat_value) {
        this.heat_value = heat_value;
    }
}
