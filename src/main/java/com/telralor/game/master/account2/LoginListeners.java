/*
 * Holds the callback type that LoginManager uses to report a login's result code, user and
 * message.
 */
package com.telralor.game.master.account2;

import com.telralor.game.master.account.UserInfo2;

public class LoginListeners {

    public interface LoginCallback {
        void onLoginResult(int result, UserInfo2 info, String message);
    }
}
