/*
 * Keeps a list of GPPay records under one preferences key, each identified by its receipt data.
 * Every change reloads the whole list through getLocalData, edits it in memory and writes the
 * entire list back, so nothing is held in memory between calls. The singleton uses the shared
 * SpOperator from Cache, and stored text that is empty or unreadable always reads as an empty
 * list.
 */
package com.velsavik.sdk.billing.storage;

import android.content.Context;
import android.text.TextUtils;

import com.velsavik.sdk.bean.GoatPay;
import com.velsavik.sdk.billing.bean.GPPay;
import com.velsavik.sdk.common.utils.Cache;
import com.velsavik.sdk.common.utils.SpOperator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储Google订单
 */
public class PurchaseStorage {

    private static final String KEY = "IN_APP_PURCHASE";

    private static PurchaseStorage INSTANCE;

    private SpOperator sharePreferenceOperator;
    private Gson gson;


    private PurchaseStorage() {
    }

    /**
     * Only the first call uses the context, taking its application context for the cache; later
     * calls return the same instance whatever context they pass.
     */
    public static PurchaseStorage getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PurchaseStorage.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PurchaseStorage();
                    INSTANCE.sharePreferenceOperator = Cache.getInstance().getFileCache(context.getApplicationContext());
                    INSTANCE.gson = new Gson();
                }
            }
        }
        return INSTANCE;
    }


    public void add(GPPay response) {
        if (response == null) {
            return;
        }
        change(response, true);
    }

    public void del(GPPay response) {
        if (response == null) {
            return;
        }
        change(response, false);
    }

    public void clear() {
        sharePreferenceOperator.writeString(KEY, "");
    }


    /**
     * Works as an upsert or a removal by receipt: the first stored entry with an equal receipt is
     * dropped, then pay is appended when isAdd is true. Re-adding an existing receipt therefore
     * moves it to the end instead of duplicating it. A failed write is only printed and leaves the
     * stored text unchanged.
     */
    public void change(GPPay pay, boolean isAdd) {
        List<GPPay> list = getLocalData();
        for (GoatPay response : list) {
            if (response.getReceiptData().equals(pay.getReceiptData())) {
                list.remove(response);
                break;
            }
        }
        if (isAdd) {
            list.add(pay);
        }

        try {
            sharePreferenceOperator.writeString(KEY, gson.toJson(list));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void delete(String receipt) {
        List<GPPay> list = getLocalData();
        for (GoatPay response : list) {
            if (response.getReceiptData().equals(receipt)) {
                list.remove(response);
                break;
            }
        }
        try {
            sharePreferenceOperator.writeString(KEY, gson.toJson(list));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Matches the argument against receipt data, not a user id, and returns a placeholder GPPay
     * rather than null when nothing matches.
     */
    public GPPay get(String userId) {
        List<GPPay> list = getLocalData();
        for (GPPay response : list) {
            if (response.getReceiptData().equals(userId)) {
                return response;
            }
        }
        return new GPPay("", new GoatPay());
    }

    public List<GPPay> getLocalData() {
        String jsonString = sharePreferenceOperator.readString(KEY);
        // With nothing stored, or after clear, this returns a fresh mutable list that callers may
        // edit.
        if (TextUtils.isEmpty(jsonString)) {
            return new ArrayList<>();
        } else {
            try {
                final Type type = new TypeToken<List<GPPay>>() {

                }.getType();
                return gson.fromJson(jsonString, type);
            } catch (Exception ex) {
                return new ArrayList<>();
            }
        }
    }
}
