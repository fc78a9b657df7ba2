/*
 * One position in a chapter's committee: the position name, its chapter id, an optional sortOrder
 * that may be null, and the ChapterCommitteeMember entries that hold the position. Fields are
 * public and have matching getters.
 */
package com.lantatix.login.hadia.model;

import java.util.List;

public class CommitteeItem {
    public int id;
    public Integer sortOrder;
    public int chapterId;
    public String positionName;
    public List<ChapterCommitteeMember>memberList;

    public int getId() {
        return id;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getPositionName() {
        return positionName;
    }

    public List<ChapterCommitteeMember> getMemberList() {
        return memberList;
    }
}
