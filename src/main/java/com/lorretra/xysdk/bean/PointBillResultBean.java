/*
 * Holds a point history: a count and a list of Record entries, each with changed points, creation
 * time, event type and resulting points.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

public class PointBillResultBean extends BaseResultBean implements Serializable{

    private static final long serialVersionUID = 1L;

    private int count;
    private List<Record> data;

    public int getCount() {
        return count;
    }

    public List<Record> getData() {
        return data;
    }

    /**
     * Record fields are package-private and have only getters, so they are filled by reflection or
     * by code in this package; changepoints and finalpoints are Strings, while createtime is a
     * long.
     */
    public static class Record implements Serializable{

        private static final long serialVersionUID = 1L;

        String changepoints;
        long createtime;
        String eventtype;
        String finalpoints;

        public String getChangepoints() {
            return changepoints;
        }

        public long getCreatetime() {
            return createtime;
        }

        public String getEventtype() {
            return eventtype;
        }

        public String getFinalpoints() {
            return finalpoints;
        }
    }

}
