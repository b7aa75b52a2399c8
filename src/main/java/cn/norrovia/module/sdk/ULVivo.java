/*
 * Routes the game's /c/userLogin call to the VivoSdk singleton, and at init registers the account
 * callback and the missed-order handler with it. No other command is handled.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULModuleBaseSdk;

import com.eclipsesource.json.JsonObject;

/**
 * vivo渠道模块
 */
public class ULVivo extends ULModuleBaseSdk {
    private final static String LOG_TAG = "ULVivo";

    /**
     * 接收到JsonRpc的调用
     *
     * @param param 参数
     * @return 返回值
     */
    @Override
    public String dispatchRpc(final String param) {
        JsonObject paramJson = JsonObject.readFrom(param);
        // Throws if param is not JSON or has no cmd. Any other cmd falls through to the null
        // return.
        switch (paramJson.get("cmd").asString()) {
            case "/c/userLogin": {
                // set overwrites any fromGame value the game sent with true. The rest of data,
                // such as userData or force, is passed on as it came.
                JsonObject data = paramJson.get("data").asObject().set("fromGame", true);
                VivoSdk.getInstance().login(NorroViaManager.getActivity(), data);
            }
            break;
        }
        // Always null, so NorroViaManager goes on to offer the same call to the next module.
        return null;
    }

    @Override
    public void init() {
        Logger.info(LOG_TAG, "init");
        // NorroViaManager.init stores the activity before it initialises the modules, so this call
        // gets the current activity.
        VivoSdk.getInstance().registerAccountCallback(NorroViaManager.getActivity());
        VivoSdk.getInstance().registerMissOrderHandler();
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
