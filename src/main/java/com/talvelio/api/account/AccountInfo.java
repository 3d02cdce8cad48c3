package com.talvelio.api.account;

import android.content.Context;
import android.content.SharedPreferences;

/** The owner account the door keys belong to, kept in the SDK's preferences ("account_id"). */
public class AccountInfo {
    private static AccountInfo instance;
    private final SharedPreferences prefs;

    private AccountInfo(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("lling_account", Context.MODE_PRIVATE);
    }

    public static synchronized AccountInfo getInstance(Context context) {
        if (instance == null) {
            instance = new AccountInfo(context);
        }
        return instance;
    }

    public String getAccountId() {
        return prefs.getString("account_id", null);
    }
}
