/*
 * Stand-in for com.facebook.share.widget.GameRequestDialog (Facebook SDK share): sends a game
 * request; the result comes back through the host's activity result (request code 64210) and
 * carries a request id the dialog generates and the ids of the friends picked in the dialog (the
 * string list extra "to" of the dialog activity's result; none when it has no such list).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public GameRequestDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode());
    }

    @Override
    protected Result createResult(Intent data) {
        List<String> to = data == null ? null : data.getStringArrayListExtra("to");
        return new Result(String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits())), to == null ? new ArrayList<String>() : to);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        private Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }
    }
}
