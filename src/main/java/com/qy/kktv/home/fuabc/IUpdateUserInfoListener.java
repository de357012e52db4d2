/*
 * Reports whether a user-info update succeeded, with the new info, or failed.
 */
package com.qy.kktv.home.fuabc;

import com.qy.kktv.home.utils.UserInfo;

public interface IUpdateUserInfoListener {

    void onSuccess(UserInfo userInfo);

    void onFail();
}
