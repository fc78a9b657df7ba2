/*
 * Two public fields and no methods. hasPermission is a boxed Boolean, so it can be null as well as
 * true or false.
 */
package com.lantatix.login.hadia.model;

public class HafPermission {
    public Boolean hasPermission;
    public int memberId;

}
