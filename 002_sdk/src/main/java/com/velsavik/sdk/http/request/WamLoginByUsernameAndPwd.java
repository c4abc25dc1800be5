/*
 * Login body signed at construction: one millisecond clock reading becomes timestamp and, with the
 * key, name, password and inherited gameCode and platForm, feeds the uppercased MD5 signature.
 */
package com.velsavik.sdk.http.request;

import com.velsavik.sdk.common.utils.Crypts;

public class WamLoginByUsernameAndPwd extends WamReqBody {

    public String loginName;
    public String loginPwd;

    public WamLoginByUsernameAndPwd(String loginName, String loginPwd) {
        long clientTimeStamp = System.currentTimeMillis();
        this.timestamp = String.valueOf(clientTimeStamp);
        this.loginName = loginName;
        this.loginPwd = loginPwd;
        this.signature = Crypts.md5("YOUR_WAM_SIGN_KEY" + clientTimeStamp + loginName + loginPwd + gameCode + platForm).toUpperCase();
    }
}
