/*
 * One collection entry: a boxed amount that may be null and the date it was collected, stored as a
 * string.
 */
package com.lantatix.login.hadia.model;

public class HafCollectionItem {
    public Double collectedAmount;
    public String collectedDate;

    public Double getCollectedAmount() {
        return collectedAmount;
    }

    public String getCollectedDate() {
        return collectedDate;
    }
}
