/*
 * Login callbacks (success with uid and token, failure, close, logout) plus email-bind results.
 */
package com.zaldenia.sdk.model.listener;

public interface ILoginListener extends IEmailBindResult {
    void loginSuccess(String uid, String token);

    void loginFail();

    void loginClose();

    void logOut();
}
