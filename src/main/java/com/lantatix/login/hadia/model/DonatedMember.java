/*
 * Mutable record of one member's donation, with a getter and a setter for each field. offer is a
 * boxed Double and may be null, while memberId is a primitive int that reads 0 if it is never set.
 */
package com.lantatix.login.hadia.model;

public class DonatedMember {
    int memberId;
    String memberName;
    String memberPhoto;
    Double offer;

    public int getMemberId() {
        return memberId;
    }

    public String getMemberPhoto() {
        return memberPhoto;
    }

    public String getMemberName() {
        return memberName;
    }

    public Double getOffer() {
        return offer;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setMemberPhoto(String memberPhoto) {
        this.memberPhoto = memberPhoto;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setOffer(Double offer) {
        this.offer = offer;
    }
}
