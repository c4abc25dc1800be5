/*
 * Answers JavaScript alert, confirm and prompt calls with native AlertDialogs titled by the
 * goat_web_view_hint string. Before it builds any dialog, it checks that the WebView's context is
 * a live Activity. If that check fails, the script call is cancelled at once and reported as
 * handled, so the page is not left blocked. Alert confirms its result straight away, while confirm
 * and prompt settle the result only from their buttons or a cancel. Every other override defers to
 * the platform, and subclasses such as the one in WebViewDialog can replace them.
 */
package com.velsavik.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.velsavik.sdk.internal.GoatSdk;
import com.velsavik.sdk.util.Logger;
import com.velsavik.sdk.util.ResUtils;

public class DialogChromeClient extends WebChromeClient {

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }


    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }


    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
    }


    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // A finished or non-Activity host cannot carry the dialog, so the result is cancelled and
        // true is returned to mark the call as handled.
        if (isHostGone(view)) {
            result.cancel();
            return true;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

        // The title is passed as a string resource id looked up by name through ResUtils.
        builder.setTitle(ResUtils.getStringResId(GoatSdk.getInstance().getAppContext(), "goat_web_view_hint"))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        // Returning true consumes every key, including back, so only the OK button closes this
        // alert.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                Logger.info("onJsAlert", "keyCode==" + keyCode + "event="
                        + event);
                return true;
            }
        });
        builder.setCancelable(false);
        builder.create().show();
        // Confirming right after show() lets the script continue without waiting for the user; the
        // OK button has no listener of its own.
        result.confirm();
        return true;
    }


    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }


    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (isHostGone(view)) {
            result.cancel();
            return true;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(ResUtils.getStringResId(GoatSdk.getInstance().getAppContext(), "goat_web_view_hint"))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK confirms and Cancel cancels, and the cancel listener below settles
                        // the result for any cancel that does not come from a button.
                        result.confirm();
                    }
                }).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });

        // As with the alert, every key is consumed, so back does not dismiss the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                Logger.info("onJsConfirm", "keyCode==" + keyCode + "event="
                        + event);
                return true;
            }
        });
        builder.create().show();
        return true;
    }


    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        if (isHostGone(view)) {
            result.cancel();
            return true;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(ResUtils.getStringResId(GoatSdk.getInstance().getAppContext(), "goat_web_view_hint"));
        // A single-line field pre-filled with defaultValue is the prompt's input; OK returns its
        // current text to the script.
        final EditText input = new EditText(view.getContext());
        input.setSingleLine();
        input.setText(defaultValue);
        builder.setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        result.confirm(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                result.cancel();
                            }
                        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                Logger.info("onJsPrompt", "keyCode==" + keyCode + "event="
                        + event);
                return true;
            }
        });
        builder.create().show();
        return true;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }


    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }


    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }

    /**
     * Returns true when the context is not an Activity or the Activity is finishing; in either
     * case no dialog should be attached to it.
     */
    private boolean isHostGone(View view) {
        final Context context = view.getContext();
        return !(context instanceof Activity) || ((Activity) context).isFinishing();
    }
}
