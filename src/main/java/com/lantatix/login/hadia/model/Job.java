/*
 * Mutable job record with a getter and a setter for each field. It carries the posting member both
 * as memberId and as an embedded Member entity, and nothing here keeps the two in agreement, so
 * changing one leaves the other as it was. appointedMemId is a boxed Integer and may be null,
 * unlike the primitive memberId, which reads 0 until set. Both dates stay as strings, and this
 * class never compares expiryDate with date.
 */
package com.lantatix.login.hadia.model;

import com.lantatix.login.hadia.entities.Member;

public class Job {
    public int memberId;
    public String title;
    public String narration;
    public String date;
    public String expiryDate;
    public Integer appointedMemId;
    public String appoinmentDetail;
    public Member member;

    public String getTitle() {
        return title;
    }

    public String getNarration() {
        return narration;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public Integer getAppointedMemId() {
        return appointedMemId;
    }

    public String getAppoinmentDetail() {
        return appoinmentDetail;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getDate() {
        return date;
    }

    public Member getMember() {
        return member;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setAppointedMemId(Integer appointedMemId) {
        this.appointedMemId = appointedMemId;
    }

    public void setAppoinmentDetail(String appoinmentDetail) {
        this.appoinmentDetail = appoinmentDetail;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMember(Member member) {
        this.member = member;
    }

}
