/*
 * Stand-in for com.facebook.share.ShareApi (Facebook SDK share before 7.0): posts the content for
 * the signed-in user and completes with the post id it generates.
 */
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public final class ShareApi {

    public static void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            callback.onError(new FacebookException("No access token"));
            return;
        }
        callback.onSuccess(new Sharer.Result(accessToken.getUserId() + "_" + Math.abs(UUID.randomUUID().getLeastSignificantBits())));
    }
}
