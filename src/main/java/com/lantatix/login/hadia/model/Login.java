/*
 * The constructor sets these three strings once, but the fields are public and can also be read or
 * reassigned directly.
 */
package com.lantatix.login.hadia.model;

/**
 * Login request body: the credentials and the device key.
 */
public class Login {
    public Login(String username, String password, String deviceKey) {
        Username = username;
        Password = password;
        DeviceKey = deviceKey;
    }

    public String Username;
    public String Password;
    public String DeviceKey;

    public String getUsername() {
        return Username;
    }

    public String getPassword() {
        return Password;
    }

    public String getDeviceKey() {
        return DeviceKey;
    }
}
