/*
 * Pairs a member id with that member's display name; both fields are public and also have getters.
 */
package com.lantatix.login.hadia.model;

public class ChapterCommitteeMember {
    public int memberId;
    public String memberName;

    public int getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }
}
