/*
 * Public-field post record whose images travel inside it as a nested MainPostImages list; date
 * stays a string.
 */
package com.lantatix.login.hadia.model;

import java.util.List;

public class MainPosts {
    public int id;
    public int groupId;
    public int memberId;
    public String topic;
    public int type;
    public String date;
    public String voiceOnline;
    public String voiceOffline;
    public List<MainPostImages> postImages;
    public boolean following;
}
