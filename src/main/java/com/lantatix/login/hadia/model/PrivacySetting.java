/*
 * Declares no fields or methods, so it carries only Object's behaviour.
 */
package com.lantatix.login.hadia.model;

public class PrivacySetting {
}
