/*
 * The user-center entry points a game calls (implemented by SDKBase): the GoatID login screen and
 * the profile screen.
 */
package com.velsavik.sdk.ucenter;

import android.app.Activity;

import com.velsavik.sdk.bean.GoatRole;
import com.velsavik.sdk.bean.GoatUser;
import com.velsavik.sdk.bean.None;
import com.velsavik.sdk.common.interfaces.GoatIDispatcher;

public interface UserCenterApi {

    void signInWithGoatID(Activity activity, GoatIDispatcher<GoatUser> dispatcher);

    void startProfile(Activity activity, GoatRole goatRole, GoatIDispatcher<GoatUser> onChangeAccount,
            GoatIDispatcher<GoatUser> onBindSdkSuccess, GoatIDispatcher<None> onLogout);
}
