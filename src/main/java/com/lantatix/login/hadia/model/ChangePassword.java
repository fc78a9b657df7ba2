/*
 * Two-string request body; the constructor copies both passwords unchanged into the capitalised
 * public fields.
 */
package com.lantatix.login.hadia.model;

/**
 * Request body of login/changePassword.
 */
public class ChangePassword {
    public String OldPassword;
    public String NewPassword;

    public ChangePassword(String oldPassword, String newPassword) {
        OldPassword = oldPassword;
        NewPassword = newPassword;
    }
}
