/*
 * Adds a config lookup and a relogin prompt for channel SDK modules.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * 渠道SDK模块基类
 */
public abstract class ULModuleBaseSdk extends ULModuleBase {

    /**
     * 配置中key对应的对象,没有时为null
     */
    public static JsonObject getConfigObject(String key) {
        // A key that holds something other than an object makes asObject throw, so the null
        // default covers only a missing key.
        return ULTool.getJsonObject(ULTool.getConfigJson(), key, null);
    }

    /**
     * 提示玩家重新登录,只能选择重试或退出
     */
    public static void showReloginDialog(Activity activity, DialogInterface.OnClickListener retry,
                                         DialogInterface.OnClickListener exit) {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // player must choose one of the two buttons and one of the two listeners always runs.
        new AlertDialog.Builder(activity)
                .setMessage("登录未完成,请重新登录")
                .setCancelable(false)
                .setPositiveButton("重新登录", retry)
                .setNegativeButton("退出游戏", exit)
                .show();
    }
}
