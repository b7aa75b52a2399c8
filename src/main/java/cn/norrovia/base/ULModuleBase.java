/*
 * Contract that every module implements, plus a shared helper that reports a real-name result to
 * the game as a /c/realNameResult call through NorroViaManager.
 */
package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * 模块基类,游戏的JsonRpc调用由NorroViaManager交给每个模块
 */
public abstract class ULModuleBase {

    /**
     * A non-null return stops NorroViaManager from offering the call to later modules.
     */
    public abstract String dispatchRpc(String param);

    public abstract void init();

    public abstract String parseInput(String input);

    public abstract void release();

    public abstract JsonObject onMessage(JsonObject msgParam);

    /**
     * 通知游戏实名认证结果
     *
     * @param result succ、skip或fail
     */
    public static void notifyRealNameResult(String result) {
        NorroViaManager.JsonRpcCall("/c/realNameResult", new JsonObject().add("result", result));
    }
}
