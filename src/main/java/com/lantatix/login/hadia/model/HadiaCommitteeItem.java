/*
 * A committee's id and name, both set by the constructor, plus cDate, which the constructor leaves
 * null and only direct field access can set.
 */
package com.lantatix.login.hadia.model;

public class HadiaCommitteeItem {
    public int id;
    public String committeName;
    public String cDate;

    public HadiaCommitteeItem(int id, String committeName) {
        this.id = id;
        this.committeName = committeName;
    }

    public int getId() {
        return id;
    }

    public String getCommitteName() {
        return committeName;
    }

    public String getcDate() {
        return cDate;
    }
}
