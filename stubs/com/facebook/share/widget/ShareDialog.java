/*
 * Stand-in for com.facebook.share.widget.ShareDialog (Facebook SDK share): shows link and photo
 * posts; the result comes back through the host's activity result (request code 64207) and
 * carries a post id the dialog generates.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public final class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {

    public ShareDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode());
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    @Override
    protected Sharer.Result createResult(Intent data) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        String postId = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
        return new Sharer.Result(accessToken == null ? postId : accessToken.getUserId() + "_" + postId);
    }
}
