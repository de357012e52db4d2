/*
 * Serializable holder of three strings, ch, region and blockRegion, each starting empty rather
 * than null. PyResponse carries it as its model payload.
 */
package com.qy.kktv.home.d;

import java.io.Serializable;

public class PyModelConfig implements Serializable {
    private String ch = "";

    private String region= "";
    private String blockRegion="";

    public String getBlockRegion() {
        return blockRegion;
    }

    public void setBlockRegion(String blockRegion) {
        this.blockRegion = blockRegion;
    }

    public String getCh() {
        return ch;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }



    @Override
    public String toString() {
        // blockRegion is left out of this text, so two configs that differ only in blockRegion
        // print alike.
        return "PyModelConfig{" +
                "ch='" + ch + '\'' +
                ", region='" + region + '\'' +
                '}';
    }


}
