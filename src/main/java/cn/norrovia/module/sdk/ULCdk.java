/*
 * Redeems a gift code by sending a request built from the caller's fields and configuration
 * values, then forwards the server's JSON reply to the game through a JsonRpc call on the same
 * command path. Requests arrive through dispatchRpc, which only acts on the "/c/useCdkey" command.
 * The redemption is skipped when posting the redemption event reports that another module has
 * taken it over.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.Logger;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.HttpClient;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import sdkcore.common.event.EventBus;

/**
 * CDK兑换模块
 */
public class ULCdk extends ULModuleBase {
    /**
     * 日志Tag
     */
    private final static String LOG_TAG = "ULCdk";
    private final static String USE_CDK_URL = "https://api.example/cdk/usecdkv8";

    public static void useCdkey(final JsonValue param) {
        //有其他模块接管了cdk兑换事件时,本模块不处理
        if (EventBus.getInstance().post("eventUseCdkey", null)) {
            Logger.warn(LOG_TAG, "检测到有其他模块的cdk兑换,本模块兑换功能不予以使用.");
            return;
        }

        Logger.debug(LOG_TAG, "useCdkey -----> " + param.toString());

        final JsonObject paramJson = param.asObject();
        // Missing fields fall back to placeholder strings such as "000", so a request is still
        // sent rather than failing here.
        String userId = ULTool.getString(paramJson, "userId", "000");
        String cdkStr = ULTool.getString(paramJson, "cdkStr", "000");
        String gameVersion = ULTool.getString(paramJson, "gameVersion", "0");
        // Channel and project ids come from app configuration, not from the caller, and they are
        // not passed through the encoder below.
        String cop_channel_id = ULTool.getString(ULTool.getConfigJson(), "cop_channel_id", "0");
        String s_prj_id = ULTool.getString(ULTool.getConfigJson(), "s_prj_id", "2");

        //用户输入的参数拼入查询串前先编码
        try {
            userId = URLEncoder.encode(userId, "UTF-8");
            cdkStr = URLEncoder.encode(cdkStr, "UTF-8");
            gameVersion = URLEncoder.encode(gameVersion, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        final String urlFormat = "%s?platform=android&userId=%s&cdkStr=%s&gameId=%s&channelId=%s&gameVersion=%s";
        // A configured URL replaces the built-in default endpoint.
        String s_sdk_common_cdk_url = ULTool.getString(ULTool.getConfigJson(), "s_sdk_common_cdk_url", USE_CDK_URL);
        // Arguments follow the placeholders: base URL, userId, cdkStr, then s_prj_id as gameId,
        // cop_channel_id as channelId, and gameVersion. Example: with no config and userId "u 1",
        // the query holds userId=u+1, gameId=2 and channelId=0.
        String url = String.format(urlFormat, s_sdk_common_cdk_url, userId, cdkStr, s_prj_id, cop_channel_id, gameVersion);
        Logger.debug(LOG_TAG, "useCdkey -----> requsturl: " + url);
        HttpClient.send(new HttpClient.Request(url), new HttpClient.Callback.JsonCallback() {
            @Override
            public void onResult(JsonValue result) {
                Logger.info(LOG_TAG, "useCdkey:onResult:" + result);
                // The server reply is passed to the game unchanged; the error path below only
                // logs, so the game gets no reply for a failed request.
                NorroViaManager.JsonRpcCall("/c/useCdkey",result);
                Logger.warn(LOG_TAG, "useCdkey -----> finish1! ");
            }

            @Override
            public void onError(String err) {
                Logger.warn(LOG_TAG, "onError:" + err);
            }
        });
    }

    /**
     * 接收到JsonRpc的调用
     *
     * @param param 参数
     * @return 返回值
     */
    @Override
    public String dispatchRpc(final String param) {
        JsonObject paramJson = JsonObject.readFrom(param);
        // Any other command falls through, and the method returns null for every command, handled
        // or not.
        switch (paramJson.get("cmd").asString()) {
            case "/c/useCdkey": {
                useCdkey(paramJson.get("data"));
            }
            break;
        }
        return null;
    }

    @Override
    public void init() {
        Logger.info(LOG_TAG, "init");
    }

    @Override
    public String parseInput(String input) {
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public JsonObject onMessage(JsonObject msgParam) {
        return null;
    }
}
