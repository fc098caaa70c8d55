/*
 * Holds a conversion ratio, -1 until set so an absent ratio stands apart from 0, and validitytime
 * kept as text.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;

public class PointsConvertResultBean extends BaseResultBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int ratio = -1;
    /**
     * Stored as a String with no format check, so a caller must parse it.
     */
    private String validitytime;

    public int getRatio() {
        return ratio;
    }

    public String getValiditytime() {
        return validitytime;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setValiditytime(String validitytime) {
        this.validitytime = validitytime;
    }
}
