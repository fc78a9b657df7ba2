/*
 * One offer record with an id, a member id, an amount and a date. id, MemberId and offeredAmount
 * are boxed, so each may be null; MemberId keeps its capitalized name.
 */
package com.lantatix.login.hadia.model;

public class HafOffer {
    public Integer id;
    public Integer MemberId;
    public Double offeredAmount;
    public String offeredDate;

    public Integer getId() {
        return id;
    }

    public Integer getMemberId() {
        return MemberId;
    }

    public Double getOfferedAmount() {
        return offeredAmount;
    }

    public String getOfferedDate() {
        return offeredDate;
    }

}
