/*
 * Receives account events from the union SDK and mirrors them into the static login state kept on
 * VivoSdk. A login stores the open id, token and a new or reused LoginInfo. It then reports
 * success, clears the in-progress flag, starts the real-name check and queries missed orders. A
 * cancel clears the id and offers retry or exit, and a logout only clears the id, so the next
 * non-forced login goes to the SDK again.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.DialogInterface;

import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.Logger;

import com.vivo.unionsdk.open.VivoAccountCallback;
import sdkcore.common.account.LoginInfo;

/**
 * vivo账号登录、取消登录与登出的回调
 */
class AccountCallback implements VivoAccountCallback {

    /**
     * Held so the login handler can call instance methods such as notifyLoginSuccess,
     * reissueOrders and login for a retry.
     */
    final VivoSdk vivoSdk;
    final Activity activity;

    AccountCallback(VivoSdk vivoSdk, Activity activity) {
        this.vivoSdk = vivoSdk;
        this.activity = activity;
    }

    @Override
    public void onVivoAccountLogin(String userName, String openId, String authToken) {
        Logger.log(VivoSdk.TAG + "onVivoAccountLogin:userName=" + userName + ";openId=" + openId);
        if (VivoSdk.loginInfo == null) {
            VivoSdk.loginInfo = new LoginInfo();
        }
        VivoSdk.loginInfo.setOpenId(openId);
        VivoSdk.loginInfo.setUserName(userName);
        VivoSdk.loginInfo.setState(0);
        VivoSdk.loginInfo.setExtra("");
        VivoSdk.openId = openId;
        VivoSdk.authToken = authToken;
        NorroViaManager.setOpenId(VivoSdk.openId);
        // Must come after the manager's open id is set, because notifyLoginSuccess reads the open
        // id back from the manager, not from the static field.
        vivoSdk.notifyLoginSuccess();
        // Cleared here so a later login call is no longer rejected as already in progress.
        VivoSdk.loggingIn = false;
        activity.onWindowFocusChanged(true);
        VivoSdk.getInstance().checkRealName(activity);
        vivoSdk.reissueOrders();
    }

    @Override
    public void onVivoAccountLoginCancel() {
        Logger.error(VivoSdk.TAG + "onVivoAccountLoginCancel");
        // An empty open id makes hasOpenId false, so the retry below calls the SDK instead of
        // reporting success from the stale LoginInfo.
        VivoSdk.openId = "";
        VivoSdk.loggingIn = false;
        ULModuleBaseSdk.showReloginDialog(activity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        vivoSdk.login(activity, VivoSdk.loginData);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NorroViaManager.exitGame();
                    }
                });
    }

    @Override
    public void onVivoAccountLogout(int logoutCode) {
        Logger.log(VivoSdk.TAG + "onVivoAccountLogout:logoutCode=" + logoutCode);
        VivoSdk.openId = "";
    }
}
