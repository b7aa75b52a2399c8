/*
 * Static hub between the game and its modules: init stores the activity and the game's listener,
 * builds the module list and initialises each module. dispatchRpc offers a game call to the
 * modules in turn, and JsonRpcCall wraps a module's result as {"cmd","data"} JSON for the
 * listener. All state is static and shared by every caller, so init must run first; until it has,
 * JsonRpcCall and exitGame throw NullPointerException.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.os.Process;

import cn.norrovia.module.sdk.ULCdk;
import cn.norrovia.module.sdk.ULVivo;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏与各模块之间的连接:游戏的JsonRpc调用交给模块,模块的结果交给游戏的监听
 */
public class NorroViaManager {

    /**
     * 游戏接收模块调用的监听
     */
    public interface Listener {
        void onCall(String json);
    }

    private static Activity activity;
    private static Listener listener;
    private static String openId = "";
    private static final List<ULModuleBase> modules = new ArrayList<>();

    /**
     * 游戏启动时调用,创建并初始化各模块
     */
    public static void init(Activity gameActivity, Listener gameListener) {
        activity = gameActivity;
        listener = gameListener;
        // Clearing first means a repeated init, as each test's setUp does, replaces the modules
        // instead of adding a second set.
        modules.clear();
        modules.add(new ULVivo());
        modules.add(new ULCdk());
        for (ULModuleBase module : modules) {
            module.init();
        }
    }

    /**
     * 游戏的调用,格式为{"cmd":…,"data":…}
     */
    public static String dispatchRpc(String param) {
        // The loop stops at the first non-null result. ULVivo always returns null, so every call
        // also reaches ULCdk, which comes after it.
        for (ULModuleBase module : modules) {
            String result = module.dispatchRpc(param);
            if (result != null) {
                return result;
            }
        }
        // Null when no module gives a result, including when init has not run and the list is
        // empty.
        return null;
    }

    public static void JsonRpcCall(String cmd, JsonValue data) {
        listener.onCall(new JsonObject().add("cmd", cmd).add("data", data).toString());
    }

    public static Activity getActivity() {
        return activity;
    }

    public static String getOpenId() {
        return openId;
    }

    public static void setOpenId(String id) {
        openId = id;
    }

    public static void exitGame() {
        activity.finish();
        Process.killProcess(Process.myPid());
    }
}
