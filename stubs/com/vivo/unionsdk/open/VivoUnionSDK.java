/*
 * Stand-in for the vivo union SDK, a sign-in and billing service that can't be had here. It plays
 * the device's side: no account is signed in and no order waits until signIn / addMissOrder are
 * called (by tests, the example or a try); it takes no payment.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VivoUnionSDK {
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderHandler;
    private static String[] account;
    private static boolean realName;
    private static int age;
    private static final List<OrderResultInfo> orders = new ArrayList<>();

    /** Device side: an account signs in; the next login answers with it. */
    public static void signIn(String userName, String openId, String authToken, boolean isRealName, int userAge) {
        account = new String[]{userName, openId, authToken};
        realName = isRealName;
        age = userAge;
    }

    /** Device side: the account signs out and the game is told. */
    public static void signOut(int code) {
        account = null;
        accountCallback.onVivoAccountLogout(code);
    }

    /** Device side: an order of that account that the store holds as unhandled. */
    public static void addMissOrder(String openId, String cpOrderNumber, String transNo) {
        orders.add(new OrderResultInfo(openId, cpOrderNumber, transNo));
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (account == null) {
            accountCallback.onVivoAccountLoginCancel();
        } else {
            accountCallback.onVivoAccountLogin(account[0], account[1], account[2]);
        }
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        if (account == null) {
            callback.onGetRealNameInfoFailed();
        } else {
            callback.onGetRealNameInfoSucc(realName, age);
        }
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    public static void queryMissOrderResult(String openId) {
        List<OrderResultInfo> list = new ArrayList<>();
        for (OrderResultInfo order : orders) {
            if (order.openId.equals(openId)) {
                list.add(order);
            }
        }
        missOrderHandler.process(list);
    }

    public static void reportOrderComplete(List<String> transNos, boolean complete) {
        orders.removeIf(order -> transNos.contains(order.getTransNo()));
    }
}
