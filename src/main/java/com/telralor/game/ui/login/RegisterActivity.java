/*
 * Shows a new RegisterFragment as its page through the base class's createFragment hook.
 */
package com.telralor.game.ui.login;

import android.support.v4.app.Fragment;

import com.telralor.game.roots.TitlebarActivityRoot;

/**
 * 注册(regtype_key 1)或重置登录密码(regtype_key 2), 参数在Intent中
 */
public class RegisterActivity extends TitlebarActivityRoot {

    @Override
    protected Fragment createFragment() {
        return new RegisterFragment();
    }
}
