/*
 * Shares either a link-and-picture post or a single bitmap photo through a share dialog, and
 * reports "success" or a failure message to a ShareCallback. share picks the path from the runtime
 * type of SharePicture: link pictures go to shareLinkPicture, while local and screenshot pictures
 * become one-photo content for shareLocalPhotoImpl. Both paths register their handler on one
 * lazily created callback manager fed by onActivityResult, so the host activity must forward its
 * results or no outcome is reported. The link path reports through the callback field that share
 * sets; the photo path uses the callback passed in as an argument.
 */
package com.velsavik.sdk.facebook.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.velsavik.sdk.common.utils.Toaster;
import com.velsavik.sdk.share.ShareCallback;
import com.velsavik.sdk.share.ShareLinkPicture;
import com.velsavik.sdk.share.ShareLocalPicture;
import com.velsavik.sdk.share.SharePicture;
import com.velsavik.sdk.share.ShareScreenshotPicture;

import java.util.ArrayList;
import java.util.List;

public class FacebookShare {

    public static final int SHARE = 3685;

    private static volatile FacebookShare instance;

    private CallbackManager callbackManager;

    private ShareCallback callback;

    private FacebookShare() {

    }

    public static FacebookShare getInstance() {
        if (instance == null) {
            instance = new FacebookShare();
        }
        return instance;
    }

    /**
     * Returns true only when a current access token exists and the collection from
     * getPermissions() contains "publish_actions". With no token it returns false.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * Results go to the callback field, so the most recent share call's callback is the one
     * notified.
     */
    private void shareLinkPicture(Activity activity, ShareLinkPicture shareLinkPicture) {
        FacebookCallback callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                // 用户取消分享
                if (FacebookShare.this.callback != null) {
                    FacebookShare.this.callback.onFailure("Cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (error != null) {
                    Log.d("plugin-facebook", "onError:" + error.getMessage());
                }

                // 无法分享因为一些错误
                if (FacebookShare.this.callback != null) {
                    FacebookShare.this.callback.onFailure(error.getMessage());
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("plugin-facebook", "onSuccess");

                if (result != null) {
                    String postId = result.getPostId();
                    Log.d("plugin-facebook", "onSuccess,post id:" + postId);
                }

                if (FacebookShare.this.callback != null) {
                    FacebookShare.this.callback.onSuccess("success");
                }

            }
        };

        ShareDialog shareDialog = new ShareDialog(activity);
        // The manager is created on first use by either share path and reused afterwards.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        shareDialog.registerCallback(callbackManager, callback);

        ShareLinkContent.Builder sharePhotoBuilder = new ShareLinkContent.Builder();
        sharePhotoBuilder.setContentTitle(shareLinkPicture.shareCaption);
        sharePhotoBuilder.setContentDescription(shareLinkPicture.shareDescription);
        // Null or empty URLs are skipped rather than parsed, so a post with only a caption and
        // description still builds.
        if (!TextUtils.isEmpty(shareLinkPicture.shareLinkUrl)) {
            sharePhotoBuilder.setContentUrl(Uri.parse(shareLinkPicture.shareLinkUrl));
        }
        if (!TextUtils.isEmpty(shareLinkPicture.sharePictureUrl)) {
            sharePhotoBuilder.setImageUrl(Uri.parse(shareLinkPicture.sharePictureUrl));
        }
        ShareLinkContent shareContent = sharePhotoBuilder.build();

        // When ShareDialog.canShow(ShareLinkContent.class) is false, nothing is shown, an error
        // is logged and the callback field receives a failure.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(shareContent);
        } else {
            Log.e("plugin-facebook", "shareDialog.show return false!");
            if (this.callback != null) {
                this.callback.onFailure("shareDialog cannot show ShareLinkContent");
            }
        }

    }

    /**
     * Null content fails at once with "SharePhotoContent is null". Otherwise three routes are
     * tried in order: the dialog when ShareDialog.canShow(SharePhotoContent.class) holds, then
     * ShareApi.share when the token has publish_actions, and finally a toast plus a failure.
     */
    private void shareLocalPhotoImpl(Activity activity, final ShareCallback callback, SharePhotoContent sharePhotoContent) {
        if (sharePhotoContent == null) {
            if (callback != null) {
                callback.onFailure("SharePhotoContent is null");
            }
            return;
        }

        FacebookCallback shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                // 用户取消分享
                Log.d("plugin-facebook", "onCancel");
                if (callback != null) {
                    callback.onFailure("Cancel");
                }
            }

            @Override
            public void onError(FacebookException error) {
                // 无法分享因为一些错误
                Log.d("plugin-facebook", "onError");
                if (error != null) {
                    Log.d("plugin-facebook", "onError:" + error.getMessage());
                    error.printStackTrace();
                }

                if (callback != null) {
                    callback.onFailure(error.getMessage());
                }
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                //用户成功地分享的内容
                Log.d("plugin-facebook", "onSuccess");
                if (result != null) {
                    String postId = result.getPostId();
                    Log.d("plugin-facebook", "postId:" + postId);
                }
                if (callback != null) {
                    callback.onSuccess("success");
                }
            }
        };

        ShareDialog shareDialog = new ShareDialog(activity);

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // 回调注册分享处理、显示结果
        shareDialog.registerCallback(callbackManager, shareCallback);

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            // Facebook应用程序安装在设备上，显示分享对话框
            shareDialog.show(sharePhotoContent);
        } else if (hasPublishPermission()) {
            // Facebook应用程序不安装在设备上，但是用户的有发布图片的权限
            ShareApi.share(sharePhotoContent, shareCallback);
        } else {
            // The toast is posted with runOnUiThread so it shows on the main thread. The failure
            // callback below runs on the calling thread right away.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toaster.show(activity, "facebook app is not installed");
                }
            });
            if (callback != null) {
                callback.onFailure("facebook app is not installed and no publish_actions permission");
            }
        }

    }

    /**
     * 要添加到接收登录结果的Activity中
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The null check lets results be forwarded before any share has started. requestCode is
        // not filtered here.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void share(Activity activity, SharePicture sharePicture, ShareCallback callback) {
        // The field is overwritten before branching, so only the link path reads it, and always
        // with this call's callback.
        this.callback = callback;

        if (sharePicture instanceof ShareLinkPicture) {
            ShareLinkPicture shareLinkPicture = (ShareLinkPicture) sharePicture;
            shareLinkPicture(activity, shareLinkPicture);
            return;
        }

        // photoBitmap stays null for any other SharePicture subtype, or when toBitmap or the
        // drawing cache yields null. Either case ends as the "SharePhotoContent is null" failure.
        Bitmap photoBitmap = null;
        if (sharePicture instanceof ShareLocalPicture) {
            ShareLocalPicture shareLocalPicture = (ShareLocalPicture) sharePicture;
            photoBitmap = shareLocalPicture.toBitmap();
        } else if (sharePicture instanceof ShareScreenshotPicture) {
            // 先开启RootView的绘图缓存，再去截屏
            activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
            // The decor view's drawing cache serves as the screenshot, and it is left enabled
            // after this call.
            photoBitmap = activity.getWindow().getDecorView().getDrawingCache();
        }

        if (photoBitmap != null) {
            // The content always holds exactly one photo built from the bitmap.
            List<SharePhoto> sharePhotoList = new ArrayList<>();
            SharePhoto.Builder sharePhotoBuilder = new SharePhoto.Builder();
            sharePhotoBuilder.setBitmap(photoBitmap);
            SharePhoto sharePhoto = sharePhotoBuilder.build();
            sharePhotoList.add(sharePhoto);

            SharePhotoContent.Builder sharePhotoContentBuilder = new SharePhotoContent.Builder();
            sharePhotoContentBuilder.setPhotos(sharePhotoList);
            SharePhotoContent sharePhotoContent = sharePhotoContentBuilder.build();
            shareLocalPhotoImpl(activity, callback, sharePhotoContent);
        } else {
            shareLocalPhotoImpl(activity, callback, null);
        }

    }

}
