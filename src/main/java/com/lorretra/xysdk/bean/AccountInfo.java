/*
 * Holds a login name and password pair; isValid tells callers whether both parts are present
 * before the pair is used.
 */
package com.lorretra.xysdk.bean;

import android.text.TextUtils;

/**
 * 登陆账号信息实体类
 */
public class AccountInfo {

    private String name;
    private String password;

    public AccountInfo() {

    }

    public AccountInfo(String name, String password) {
        super();
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    /**
     * True only when both fields are non-null and non-empty, so ("user", "") or (null, "pw") give
     * false, while a single space still counts as present.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(password);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
