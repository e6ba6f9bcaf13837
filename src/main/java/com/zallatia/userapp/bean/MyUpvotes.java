/*
 * Records one upvote entry: a timestamp, a bid value, a police district and name, and a comment.
 * With no empty constructor, every instance comes from the five-argument constructor, and setters
 * may change fields afterwards.
 */
package com.zallatia.userapp.bean;

public class MyUpvotes {
    /**
     * time is a boxed Long and may be null; unboxing it to long would then throw
     * NullPointerException.
     */
    private Long time;
    private String bid,psbDistrict,comment;
    private String psbName;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getPsbDistrict() {
        return psbDistrict;
    }

    public void setPsbDistrict(String psbDistrict) {
        this.psbDistrict = psbDistrict;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getPsbName() {
        return psbName;
    }

    public void setPsbName(String psbName) {
        this.psbName = psbName;
    }

    /**
     * Parameter order is time, bid, psbDistrict, psbName, comment, which puts psbName before
     * comment, unlike the field declarations; callers must keep this order.
     */
    public MyUpvotes(Long time, String bid, String psbDistrict, String psbName, String comment) {
        this.bid = bid;
        this.comment = comment;
        this.psbDistrict = psbDistrict;
        this.psbName = psbName;
        this.time = time;
    }
}
