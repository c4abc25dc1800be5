/*
 * Builds a signed third-party login body for the WAM endpoint, either from an explicit user id and
 * channel or as an automatic re-login from the last login type. The base constructor runs first
 * and fills the device fields and gameCode, which setData then uses.
 */
package com.velsavik.sdk.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.common.utils.Crypts;
import com.velsavik.sdk.common.utils.Device;
import com.velsavik.sdk.common.utils.LifecycleCallback;
import com.velsavik.sdk.storage.WamStorage;

public class WamLoginByThird extends WamReqBody {

    public WamLoginByThird(String userId, String channel) {
        setData(userId, channel, false);
    }

    /**
     * Auto mode starts with an empty user id, and setData looks up the stored id for the channel.
     */
    public WamLoginByThird(String lastLoginType) {
        setData("", lastLoginType, true);
    }

    private void setData(String userId, String channel, boolean isAuto) {
        Context context = LifecycleCallback.CREATE.getApplicationContext();
        long clientTimeStamp = System.currentTimeMillis();
        this.timestamp = String.valueOf(clientTimeStamp);
        this.thirdPlate = channel;
        this.thirdId = userId;
        if (isAuto) {
            if ("google".equals(this.thirdPlate)) {

                this.thirdId = WamStorage.getGoogleUserId(context);
            } else if ("fb".equals(this.thirdPlate)) {

                this.thirdId = WamStorage.getFacebookUserId(context);
            } else if ("mac".equals(this.thirdPlate)) {

                // guest login: device id, falling back to the advertising id
                this.thirdId = Device.get(12);
                if (TextUtils.isEmpty(this.thirdId)) {
                    this.thirdId = this.advertisingId;
                }
            } else if ("efun".equals(this.thirdPlate)) {
                // "efun" cannot be replayed automatically and is rejected; any other channel not
                // listed keeps the empty thirdId.
                throw new IllegalArgumentException("Last Login Type is error");
            }
        }
        // Facebook business id and token are added for "fb" in both explicit and auto mode.
        if ("fb".equals(this.thirdPlate)) {
            this.apps = WamStorage.getFacebookBusinessId(context);
            this.unionId = WamStorage.getFacebookBusinessToken(context);
        }
        // The signature input runs key, timestamp, thirdId, thirdPlate, gameCode, platForm. The
        // same millisecond value is sent as timestamp, so both must come from one clock read, and
        // a null thirdId is joined in as "null".
        this.signature = Crypts.md5("YOUR_WAM_SIGN_KEY" + clientTimeStamp + thirdId + thirdPlate + gameCode + platForm).toUpperCase();
    }
}
