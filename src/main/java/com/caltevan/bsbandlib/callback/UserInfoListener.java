/*
 * Callback delivering a UserProfile, named userInfo, with its status; constant tag 10007.
 */
package com.caltevan.bsbandlib.callback;

import com.caltevan.bsbandlib.sdk.CommandStatus;
import com.caltevan.bsbandlib.sdk.UserProfile;

public interface UserInfoListener {

    void onGetUserInfo(CommandStatus status, UserProfile userInfo);

    public static final int COMMAND_ID = 10007;
}
