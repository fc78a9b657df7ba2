/*
 * Offer and payment state for one member: the offered amount and date alongside the amount paid.
 * Both amounts are boxed Doubles and may be null.
 */
package com.lantatix.login.hadia.model;

public class HafStatus {
    public int memberId;
    public String offeredDate;
    public Double offeredAmount;

    public Double paidAmount;

    public int getMemberId() {
        return memberId;
    }

    public String getOfferedDate() {
        return offeredDate;
    }

    public Double getOfferedAmount() {
        return offeredAmount;
    }

    public Double getPaidAmount() {
        return paidAmount;
    }

}
