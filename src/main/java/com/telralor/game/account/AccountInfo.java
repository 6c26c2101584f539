/*
 * Maps one row of the login_accountinfo table to an object for ORMLite, keyed by account id, with
 * password, user header and nickname as plain string columns.
 */
package com.telralor.game.account;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "login_accountinfo")
public class AccountInfo {
    /**
     * Column names are kept as constants so query code can use the same names the field
     * annotations use.
     */
    public static final String ACCOUNT_ID = "accountid";
    public static final String PASSWORD = "password";
    public static final String USER_HEADER = "userheader";
    public static final String NICKNAME = "nickname";

    /**
     * The account id is the primary key; useGetSet makes ORMLite read and write each column
     * through the matching getter and setter rather than through the field directly.
     */
    @DatabaseField(columnName = ACCOUNT_ID, id = true, useGetSet = true)
    private String accountId;

    @DatabaseField(columnName = PASSWORD, useGetSet = true)
    private String password;

    @DatabaseField(columnName = USER_HEADER, useGetSet = true)
    private String userHeader;

    @DatabaseField(columnName = NICKNAME, useGetSet = true)
    private String nickname;

    public String getAccountId() {
        return accountId;
    }

    public String getPassword() {
        return password;
    }

    public String getUserHeader() {
        return userHeader;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAccountId(String accoutId) {
        this.accountId = accoutId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
