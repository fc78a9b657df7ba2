/*
 * Holds the data for creating a group, including its member ids, and declares no constructor or
 * accessors.
 */
package com.lantatix.login.hadia.model;

import java.util.List;

public class CreateGroup {
    String groupName;
    String description;
    String image;
    Integer openOrClosed;
    List<Integer>members;
}
