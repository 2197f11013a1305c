/*
 * success tells whether the logout request got a successful answer.
 */
package com.torravio.coke.login.model;

/**
 * Told by LogoutManager when the logout request has ended.
 */
public interface OnLogoutCompleted {

    void onLogout(boolean success);
}
