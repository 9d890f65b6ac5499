/*
 * Pairs a login token with its UserProfile.
 */
package com.jalmelio.mxauth.entity;

public class UserAuthData {
    public String token;
    public UserProfile user;
}
