/*
 * Hosts the Unity player and bridges it to GoatPlatform. onCreate initialises GoatPlatform before
 * anything else runs, then checks the expansion file and sets the cutout mode. The public methods
 * forward requests to GoatPlatform with shared callback fields. Each callback answers with
 * UnityPlayer.UnitySendMessage to the "GameApp" object, using a separate method name for each
 * outcome. The two login callbacks store the signed-in user in goatUserEntity, and bindSocial
 * reads it, so social binding does nothing until a login has succeeded. Activity results and
 * destruction are passed on to GoatPlatform.
 */
package com.velsavik.sdk.unitysdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.velsavik.sdk.GoatPlatform;
import com.velsavik.sdk.callback.GoatAnnounceCallback;
import com.velsavik.sdk.callback.GoatBindCallback;
import com.velsavik.sdk.callback.GoatLoginCallback;
import com.velsavik.sdk.callback.GoatPayCallback;
import com.velsavik.sdk.callback.GoatResetPasswordCallback;
import com.velsavik.sdk.callback.GoatSendEmailCallback;
import com.velsavik.sdk.entity.GoatPayEntity;
import com.velsavik.sdk.entity.GoatTrackingEventEntity;
import com.velsavik.sdk.entity.GoatUserEntity;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

/**
 * Android和Unity通信
 */
public class UnityToAndroidActivity extends UnityPlayerActivity {

    /**
     * Set only by the two login callbacks' onSuccess; it stays null until the first successful
     * login.
     */
    private GoatUserEntity goatUserEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before OBBVerify, because the tracking calls made there go through
        // GoatPlatform.
        GoatPlatform.gtInit(this, false);
        OBBVerify();//obb包验证
        SetNotchView();
    }

    @Override
    protected void onDestroy() {
        // GoatPlatform is torn down before the Activity's own onDestroy runs.
        GoatPlatform.onDestroy();
        super.onDestroy();
    }

    /**
     * 设置刘海屏渲染
     *
     */
    @TargetApi(Build.VERSION_CODES.P)
    private void SetNotchView() {
        boolean passNotch = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            passNotch = true;
        }
        if (passNotch) {
            // On API 28 and higher, short-edges mode lets the window draw into the cutout area.
            // PassNotchParam then reports the margins Unity needs in order to keep UI clear of the
            // cutout.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 判断操作系统是否高于P
     *
     */
    public void IsAndroidP() {
        // Sends "1" on API 28 or higher and "0" otherwise.
        UnityPlayer.UnitySendMessage("GameApp", "OnReceiveAndroidType",
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? "1" : "0");
    }

    /**
     * 刘海屏参数回调
     *
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void PassNotchParam() {
        boolean passNotch = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            passNotch = true;
        }
        int marginTop = 0;
        int marginBottom = 0;
        int marginLeft = 0;
        int marginRight = 0;
        if (passNotch) {
            // getRootWindowInsets can be null before the view is attached; in that case the
            // margins stay 0 while the flag still reads "1".
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null && windowInsets.getDisplayCutout() != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                List<Rect> rects = displayCutout.getBoundingRects();
                // Insets are read only when the cutout has at least one bounding rect; a device
                // without a cutout reports zeros.
                if (rects != null && rects.size() != 0) {
                    marginTop = displayCutout.getSafeInsetTop();
                    marginBottom = displayCutout.getSafeInsetBottom();
                    marginLeft = displayCutout.getSafeInsetLeft();
                    marginRight = displayCutout.getSafeInsetRight();
                }
            }
        }
        // The message format is flag_top_bottom_left_right. For example, a device on API 28 with
        // an 80 px top cutout sends "1_80_0_0_0", and a device below API 28 sends "0_0_0_0_0".
        UnityPlayer.UnitySendMessage("GameApp", "OnReceiveNotchedParam",
                (passNotch ? "1" : "0") + "_" + marginTop + "_" + marginBottom + "_" + marginLeft + "_" + marginRight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to GoatPlatform so that flows it started from this Activity, such as
        // social login or payment, can finish.
        GoatPlatform.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 默认登录
     */
    @SuppressWarnings("unused")
    public void defaultLogin() {
        // Reports through defaultLoginCallback, so Unity receives the OnDefaultLogin messages
        // rather than the OnChangeLogin ones.
        GoatPlatform.gtLogin(defaultLoginCallback);
    }

    /**
     * 账号登录
     *
     * @param account  账号
     * @param password 密码
     */
    @SuppressWarnings("unused")
    public void accountLogin(String account, String password) {
        // Uses changeLoginCallback, the same callback as socialLogin, so Unity cannot tell from
        // the message which login path succeeded.
        GoatPlatform.gtAccountLogin(account, password, changeLoginCallback);
    }

    /**
     * 社交登录
     *
     * @param platform 1 google  其他 facebook
     */
    @SuppressWarnings("unused")
    public void socialLogin(int platform) {
        // Only 1 selects "google"; any other value, such as 0 or 2, selects "facebook".
        if (platform == 1) {
            GoatPlatform.gtSocialLogin(this, "google", changeLoginCallback);
        } else {
            GoatPlatform.gtSocialLogin(this, "facebook", changeLoginCallback);
        }
    }

    /**
     * 社交绑定
     *
     * @param socialType 1 google  其他 facebook
     */
    @SuppressWarnings("unused")
    public void bindSocial(int socialType) {
        // Binding is requested only when a user has signed in and is not yet bound. Otherwise
        // nothing is called and Unity gets no message.
        if (goatUserEntity != null && !goatUserEntity.isBound()) {
            // The same mapping applies as in socialLogin: 1 means "google" and any other value
            // means "facebook".
            if (socialType == 1) {  //google
                GoatPlatform.gtBindingSocial("google", bindCallback);
            } else {    //facebook
                GoatPlatform.gtBindingSocial("facebook", bindCallback);
            }
        }
    }

    /**
     * 账号绑定
     *
     * @param name     账号昵称
     * @param password 密码
     */
    @SuppressWarnings("unused")
    public void bindAccount(String name, String password, String email) {
        // Unlike bindSocial, this method does not check goatUserEntity before calling, and the
        // email is passed along with the name and password.
        GoatPlatform.gtBindingAccount(name, password, email, bindCallback);
    }

    /**
     * 发送邮件
     *
     * @param account 账号
     */
    @SuppressWarnings("unused")
    public void sendEmail(String account) {
        GoatPlatform.gtSendEmail(account, new GoatSendEmailCallback() {
            @Override
            public void onSuccess(String msg) {
                UnityPlayer.UnitySendMessage("GameApp", "OnSendMailSuccess", msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only the message reaches Unity; the failure code is dropped.
                UnityPlayer.UnitySendMessage("GameApp", "OnSendMailFailed", msg);

            }
        });
    }

    /**
     * 重置密码
     *
     * @param account     账号
     * @param code        验证码
     * @param newPassword 密码
     */
    @SuppressWarnings("unused")
    public void resetPassword(String account, String code, String newPassword) {

        // Shares resetPasswordCallback with changePassword, so both flows answer with the
        // OnResetPassword messages.
        GoatPlatform.gtResetPassword(account, code, newPassword, resetPasswordCallback);
    }

    /**
     * 修改密码
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    public void changePassword(String oldPassword, String newPassword) {
        GoatPlatform.gtChangePassword(oldPassword, newPassword, resetPasswordCallback);
    }

    /**
     * 客服中心
     *
     * @param roleID      角色ID
     * @param roleName    角色名称
     * @param roleLevel   角色等级
     * @param serverID    区服ID
     * @param serverName: 区服名称
     */
    @SuppressWarnings("unused")
    public void customerService(String roleID,
                                String roleName,
                                int roleLevel,
                                int serverID,
                                String serverName) {
        GoatPlatform.gtCustomService(this, roleID, roleName, roleLevel, serverID, serverName);

    }

    /**
     * 注销
     */
    @SuppressWarnings("unused")
    public void logout() {
        GoatPlatform.gtLogOut();
    }

    /**
     * 设置令牌
     *
     * @param token 令牌
     */
    @SuppressWarnings("unused")
    public void setUserInfo(String token) {
        GoatPlatform.gtSetUserInfo(token);
    }

    /**
     * 支付
     *
     * @param json 支付信息
     */
    @SuppressWarnings("unused")
    public void pay(String json) {
        // Gson maps the JSON keys onto GoatPayEntity fields by name, so the keys sent from Unity
        // must match those field names.
        GoatPayEntity entity = new Gson().fromJson(json, GoatPayEntity.class);
        Log.e("velsavik", entity.getCpOrderId());
        GoatPlatform.gtPay(this, entity, payCallback);

    }

    /**
     * 绑定角色
     *
     * @param severId    区服ID
     * @param roleID     角色id
     * @param roleName   角色名字
     * @param roleLevel: 角色等级
     */
    @SuppressWarnings("unused")
    public void bindRole(int severId, String roleID, String roleName, String roleLevel) {
        Log.e("velsavik", "serverID:" + severId);


        // roleLevel arrives as a String here, while trackEvent and customerService take it as an
        // int.
        GoatPlatform.gtBindRole(severId, roleID, roleName, roleLevel);
    }

    /**
     * 打点行为
     *
     * @param eventName         打点名称
     * @param eventChannels     渠道
     * @param roleID            角色ID
     * @param roleName          角色名称
     * @param roleLevel         角色等级
     * @param serverID          区服ID
     * @param serverName        区服名称
     * @param moneyNum          货币数量
     * @param roleCreateTime    创建角色时间   （时间戳）
     * @param vip               VIP等级
     */
    @SuppressWarnings("unused")
    public void trackEvent(String eventName, String eventChannels, String roleID, String roleName, int roleLevel, int serverID, String serverName, int moneyNum, long roleCreateTime, String vip) {

        // Copies all ten arguments into one tracking entity before sending it.
        GoatTrackingEventEntity entity = new GoatTrackingEventEntity();
        entity.setEventName(eventName);
        entity.setEventChannel(eventChannels);
        entity.setRoleID(roleID);
        entity.setRoleName(roleName);
        entity.setRoleLevel(roleLevel);
        entity.setServerID(serverID);
        entity.setServerName(serverName);
        entity.setMoneyNum(moneyNum);
        entity.setRoleCreateTime(roleCreateTime);
        entity.setVip(vip);
        Log.e("velsavik", "serverID:" + entity.getServerID());
        GoatPlatform.gtTrackEvent(this, entity);

    }

    /**
     * 登录打点事件
     *
     * @param channel   渠道
     * @param eventName 打点名称
     */
    @SuppressWarnings("unused")
    public void trackLoginEvent(String channel, String eventName) {

        // Sets only the event name and channel; every other field of the entity keeps its default.
        // OBBVerify also uses this method for its events.
        GoatTrackingEventEntity entity = new GoatTrackingEventEntity();
        entity.setEventName(eventName);
        entity.setEventChannel(channel);
        Log.e("velsavik", "trackLoginEvent:" + eventName);

        GoatPlatform.gtTrackEvent(this, entity);
    }

    /**
     * 获取公告
     */
    @SuppressWarnings("unused")
    public void getAnnoucement() {
        Log.e("velsavik", "getAnnoucement");
        GoatPlatform.gtAnnouncement(this, new GoatAnnounceCallback() {
            @Override
            public void onSuccess(JSONArray data) {
                Log.e("velsavik", data.toString());
                // The whole announcement array goes to Unity as JSON text; on failure only the
                // message is sent.
                UnityPlayer.UnitySendMessage("GameApp", "OnAnnouncementSuccessCallback", data.toString());

            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("velsavik", "code:" + code + "\nmsg:" + msg);
                UnityPlayer.UnitySendMessage("GameApp", "OnAnnouncementFailedCallback", msg);

            }
        });
    }

    @SuppressWarnings("unused")
    public void exitGame() {
        this.finish();
        // System.exit ends the process right after finish(), so onDestroy and any pending
        // callbacks may never run.
        System.exit(0);
    }

    /**
     * 账户切换的回调
     */
    private GoatLoginCallback changeLoginCallback = new GoatLoginCallback() {
        @Override
        public void onSuccess(GoatUserEntity entity) {
            // Both login callbacks store the user here; bindSocial reads it to decide whether
            // binding is allowed.
            goatUserEntity = entity;
            // Unity receives the text of the user's data object, not the whole entity.
            String jsonStr = entity.getData().toString();
            Log.e("VelsaVik", "jsonStr: " + jsonStr);

            UnityPlayer.UnitySendMessage("GameApp", "OnChangeLoginSuccessCallback", jsonStr);
        }


        @Override
        public void onFailure(int code, String msg) {
            Log.e("VelsaVik", "login failed: " + msg);

            UnityPlayer.UnitySendMessage("GameApp", "OnChangeLoginFailedCallback", msg);
        }
    };

    /**
     * 默认渠道登录的回调
     */
    private GoatLoginCallback defaultLoginCallback = new GoatLoginCallback() {
        @Override
        public void onSuccess(GoatUserEntity entity) {
            // Stores the user exactly as changeLoginCallback does; only the Unity method names
            // differ.
            goatUserEntity = entity;
            String jsonStr = entity.getData().toString();
            Log.e("VelsaVik", "jsonStr: " + jsonStr);

            UnityPlayer.UnitySendMessage("GameApp", "OnDefaultLoginSuccessCallback", jsonStr);
        }


        @Override
        public void onFailure(int code, String msg) {
            Log.e("VelsaVik", "login failed: " + msg);

            UnityPlayer.UnitySendMessage("GameApp", "OnDefaultLoginFailedCallback", msg);
        }
    };
    /**
     * 支付回调接口
     */
    private GoatPayCallback payCallback = new GoatPayCallback() {
        @Override
        public void onSuccess(String msg) {
            Log.e("VelsaVik", "支付成功msg: " + msg);

            // The success message is forwarded to Unity unchanged; failures send only the message
            // and log the code.
            UnityPlayer.UnitySendMessage("GameApp", "OnPaySuccessCallback", msg);
        }

        @Override
        public void onFailure(int code, String msg) {
            Log.e("VelsaVik", "支付失败 code: " + code + "\nmsg: " + msg);
            UnityPlayer.UnitySendMessage("GameApp", "OnPayFailedCallback", msg);
        }
    };

    /**
     * 修改密码回调
     */
    private GoatResetPasswordCallback resetPasswordCallback = new GoatResetPasswordCallback() {
        @Override
        public void onSuccess(String msg) {
            Log.e("Goat", "修改密码成功 msg: " + msg);
            // Serves both resetPassword and changePassword.
            UnityPlayer.UnitySendMessage("GameApp", "OnResetPasswordSuccess", msg);

        }

        @Override
        public void onFailure(int code, String msg) {
            Log.e("Goat", "修改密码失败 msg: " + msg);
            UnityPlayer.UnitySendMessage("GameApp", "OnResetPasswordFailed", msg);

        }
    };


    /**
     * 绑定账号回调
     */
    private GoatBindCallback bindCallback = new GoatBindCallback() {
        @Override
        public void onSuccess(GoatUserEntity entity) {
            Log.e("MainActivity", "绑定成功 GoatUserEntity: " + entity.toString());
            // Sends the bound user's data as text. goatUserEntity is left as it is here.
            UnityPlayer.UnitySendMessage("GameApp", "OnBindSuccessCallBack", entity.getData().toString());
        }

        @Override
        public void onFailure(int code, String msg) {
            Log.e("MainActivity", "绑定失败 code: " + code + "\nmsg: " + msg);
            UnityPlayer.UnitySendMessage("GameApp", "OnBindFailedCallBack", msg);
        }
    };

    /**
     * 判断OBB文件是否存在
     */
    private void OBBVerify(){
        boolean fileExist;
        Context context=this;
        // The "obb" event is sent on every start. "obb_fail" follows only when the main expansion
        // file for the current version code is missing.
        trackLoginEvent("ADJUST","obb");
        // For example, version code 12 and package com.example.game check <external
        // storage>/Android/obb/com.example.game/main.12.com.example.game.obb.
        fileExist = isFileExist(context, getExpansionAPKFileName(context, true, getVersionCode()));
        if (!fileExist) {
          trackLoginEvent("ADJUST","obb_fail");
        }
    }

    private int getVersionCode() {
        int version = 0;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, the version code stays 0, and the check then looks for
            // a main.0 file.
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private boolean isFileExist(Context context, String fileName) {
        boolean result = false;
        File file = new File(generateSaveFileName(context, fileName));
        // Checks only that the path exists, not its size or whether it can be read.
        result = file.exists();
        return result;
    }

    private String getExpansionAPKFileName(Context context, boolean main, int versionCode) {
        // main=true gives the "main." prefix and false gives "patch."; this class only passes
        // true.
        String fileName = (main ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
        return fileName;
    }

    private String generateSaveFileName(Context context, String fileName) {
        return getSaveFilePath(context) + File.separator + fileName;
    }

    private String getSaveFilePath(Context context) {
        /*获取OBB文件在用户手机里的路径*/
        return Environment.getExternalStorageDirectory().toString() + File.separator
                + "Android" + File.separator +
                "obb" + File.separator + context.getPackageName();
    }

}
