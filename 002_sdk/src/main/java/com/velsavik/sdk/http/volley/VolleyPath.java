/*
 * Holds the path of every backend endpoint, each appended by VolleyHttpApi to its base address.
 * Several paths are shared: the binding path serves bindWithUsernameAndPwd and onlyBindThird, the
 * verify path serves both receipt checks, and the user-account path serves getUserInfo by GET and
 * updateUserInfo by POST. Most sit under /api/v1, while the announcement, notification, unread,
 * open-message, log and IM paths use other prefixes.
 */
package com.velsavik.sdk.http.volley;

/**
 * These strings also decide how replies are handled: VolleyHttpApi looks for the logOut path to
 * clear the session, the config path to store configuration and a URL ending with the user-account
 * path to store user info. Renaming any of those three means changing the matching strings there
 * as well, and a new path that contains one of them would take that branch.
 */
public interface VolleyPath {
    
    /**
     * 绑定用户名密码
     */
    String bindWithUsernameAndPwd = "/api/v1/binding";
    /**
     * 用户修改密码
     */
    String changePassword = "/api/v1/changePassword";
    /**
     * 创建订单
     */
    String createOrder = "/api/v1/order";
    /**
     * 忘记密码，重置密码
     */
    String forgotPassword = "/api/v1/resetPassword";
    /**
     * 获取聊天UserSig
     */
    String generateImUserSig = "/im/api/v1/genUserSig";
    /**
     * 内宣位孔配置
     */
    String getAdPosition = "/api/v1/ad/positions";
    /**
     * 获取公告
     */
    String getAnnouncement = "/api/loadPost/client";
    /**
     * 获取公告详情
     */
    String getAnnouncementDetail = "/fe/notification/getDetail";
    /**
     * 获取公告列表
     */
    String getAnnouncementList = "/fe/notification/getList";
    /**
     * 获取虚拟头像列表
     */
    String getAvatarList = "/api/v1/userAccount/avatars";
    /**
     * 获取绑定状态
     */
    String getBindingStatus = "/api/v1/checkBind";
    /**
     * 游戲列表
     */
    String getPlayingGameList = "/api/v1/userAccount/gameList";
    /**
     * sdk配置
     */
    String getSdkConfig = "/api/v1/config";
    /**
     * sdk开关
     */
    String getSdkSwitch = "/api/v1/sdkSwitch";
    /**
     * 邮件未读
     */
    String getUnReadStatus = "/api/customerComment/getUnread";
    /**
     * 获取用户信息
     */
    String getUserInfo = "/api/v1/userAccount";
    /**
     * 输入用户名密码登录
     */
    String loginByUsernameAndPwd = "/api/v1/login";
    /**
     * 合作方登录
     */
    String loginByPartner = "/api/v1/partnerLogin";
    /**
     * WAM一键登录
     */
    String loginByWam = "/api/v1/wamLogin";
    /**
     * 注销登录
     */
    String logout = "/api/v1/logOut";
    /**
     * 仅绑定第三方账户
     */
    String onlyBindThird = "/api/v1/binding";
    /**
     * 仅仅登录第三方
     */
    String onlyLoginByThird = "/api/v1/socialiteLogin";
    /**
     * 上报内宣素材点击
     */
    String reportAdBehaviour = "/api/v1/ad/report";
    /**
     * 点击推送统计
     */
    String reportOpenNotification = "/tpApi/openMessages";
    /**
     * 发送验证码
     */
    String sendCaptchaToEmail = "/api/v1/sendEmail";
    /**
     * 设置云玩家存档
     */
    String setCloudCustomData = "/api/v1/userInfo";
    /**
     * 使用自己的token登录
     */
    String signInWithAccessToken = "/api/v1/tokenRefresh";
    /**
     * 绑定第三方账号并登陆
     */
    String signInWithBindThird = "/api/v1/third/login";
    /**
     * 游客登录
     */
    String signInWithVisitorId = "/api/v1/visitorLogin";
    /**
     * 更改用户信息
     */
    String updateUserInfo = "/api/v1/userAccount";
    /**
     * adjust数据上传
     */
    String uploadAdjustId = "/api/v1/adjust/upload";
    /**
     * 上传pushtoken
     */
    String uploadFirebaseToken = "/api/v1/firebase/upload";
    /**
     * 日志上传
     */
    String uploadLogs = "/sdklog/v1";
    /**
     * 更新用户角色信息
     */
    String uploadRoleInfo = "/api/v1/userRole";
    /**
     * 验证预注册订单
     */
    String verifyGooglePlayPreRegister = "/api/v1/preVerify";
    /**
     * 验证订单
     */
    String verifyReceiptData = "/api/v1/verify";
    /**
     * 带订单号验证订单
     */
    String verifyReceiptDataWithOrderId = "/api/v1/verify";
}
