/*
 * Coordinates login, real-name checks and recovery of unfinished payments with the union SDK,
 * keeping login state in static fields shared with AccountCallback. login either reports success
 * at once from existing state or starts an SDK login whose result arrives in AccountCallback,
 * which then runs the real-name check and reissueOrders. reissueOrders asks the SDK for missed
 * orders, and the registered handler passes them to handleMissOrders. Orders with a local payment
 * cache entry are shown to the player, then re-delivered to the game, reported and removed from
 * the cache on confirmation. Those without one are reported as complete straight away.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.Logger;
import cn.norrovia.utils.CacheStore;
import cn.norrovia.utils.DialogHelper;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;
import sdkcore.common.account.LoginInfo;
import sdkcore.common.event.EventBus;

/**
 * vivo联运SDK的登录、实名认证与补单处理
 */

public class VivoSdk {

    /**
     * Config key whose object maps each payId to product details, read here for proName and price.
     */
    public static final String PAY_INFO_KEY = "o_sdk_pay_vivo_pay_info";
    /**
     * Cache group holding one payment entry per merchant order number, written by savePayCache and
     * read when recovering orders.
     */
    private static final String PAY_CACHE_KEY = "payCacheInfo";
    static final String TAG = "ULWeiVoSdk";

    /**
     * Empty means logged out; AccountCallback sets it on login and clears it on cancel or logout.
     */
    public static String openId = "";
    public static String authToken = "";
    private static VivoSdk instance;
    static JsonObject loginData;
    /**
     * Once any login request carries fromGame, the flag stays set until notifyLoginSuccess sends
     * the result back through JsonRpc and clears it.
     */
    private static boolean fromGame = false;
    /**
     * Prevents a second SDK login while one is pending; AccountCallback clears it on success or
     * cancel.
     */
    static boolean loggingIn;
    static LoginInfo loginInfo;

    /**
     * 私有化构造函数实现单例
     */
    private VivoSdk() {

    }

    /**
     * Orders without a cache entry are reported complete at once with nothing delivered to the
     * game, while those with an entry wait for the player's confirmation. Example: of three orders
     * where only the second has cached info, two transaction numbers go into one reportOrders call
     * and the dialog lists one order.
     */
    private void handleMissOrders(List<OrderResultInfo> orders) {
        if (orders == null || orders.isEmpty()) {
            return;
        }
        List<String> normalOrder = new ArrayList<>();
        final List<OrderResultInfo> missOrder = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            OrderResultInfo orderResultInfo = orders.get(i);
            String info = getPayCache(NorroViaManager.getActivity(), orderResultInfo.getCpOrderNumber());
            if (TextUtils.isEmpty(info)) {
                normalOrder.add(orderResultInfo.getTransNo());
            } else {
                missOrder.add(orderResultInfo);
            }
        }
        reportOrders(normalOrder);
        if (missOrder.size() > 0) {
            StringBuilder sb = new StringBuilder("您有以下订单未处理，点击确定将为您处理：");
            for (OrderResultInfo orderResultInfo : missOrder) {
                String cpOrderNumber = orderResultInfo.getCpOrderNumber();
                String orderInfo = getPayCache(NorroViaManager.getActivity(), cpOrderNumber);
                JsonObject orderJson = null;
                try {
                    orderJson = JsonObject.readFrom(orderInfo);
                } catch (Exception e) {
                    //缓存内容无法解析时按空订单信息处理
                }
                String payId = ULTool.getString(orderJson, "payId", "");
                // Product details come from the pay info config, looked up by the payId stored in
                // the cached entry.
                JsonObject json = ULTool.getJsonObject(ULModuleBaseSdk.getConfigObject(PAY_INFO_KEY), payId, null);
                String proName = ULTool.getString(json, "proName", "");
                sb.append(String.format("\n订单号【%s】\n商品名【%s】", cpOrderNumber, proName));
            }
            DialogHelper.getInstance().showConfirmDialog(
                    NorroViaManager.getActivity(),
                    sb.toString(),
                    "确定",
                    new DialogHelper.OnConfirmListener() {
                        @Override
                        public void onConfirm(View view) {
                            // Runs only after the player confirms, and rereads each cache entry at
                            // that point.
                            for (OrderResultInfo orderResultInfo : missOrder) {
                                String cpOrderNumber = orderResultInfo.getCpOrderNumber();
                                String orderInfo = getPayCache(NorroViaManager.getActivity(), cpOrderNumber);
                                try {
                                    JsonObject orderJson = JsonObject.readFrom(orderInfo);
                                    String payId = ULTool.getString(orderJson, "payId", "");
                                    String userData = ULTool.getString(orderJson, "userData", "");
                                    JsonObject json = ULTool.getJsonObject(ULModuleBaseSdk.getConfigObject(PAY_INFO_KEY), payId, null);
                                    // The configured price is divided by 100, so "600" is reported
                                    // as 6.0 in the account task event.
                                    float price = Float.parseFloat(ULTool.getString(json, "price", "0")) / 100f;
                                    JsonObject callBack = new JsonObject();
                                    callBack.add("userData", userData);
                                    callBack.add("payId", payId);
                                    callBack.add("code", 1);
                                    callBack.add("msg", "补发成功");
                                    Logger.info(TAG, "补发成功");
                                    // Tells the game the purchase succeeded, echoing the userData
                                    // and payId saved with the order.
                                    NorroViaManager.JsonRpcCall("/c/prePayResult", callBack);
                                    EventBus.getInstance().post("eventULAccountTask",
                                            ULTool.buildAccountTaskData(
                                                    String.valueOf(2),
                                                    ULVivo.class.getSimpleName(),
                                                    "",
                                                    String.valueOf(price),
                                                    "success",
                                                    payId,
                                                    orderResultInfo.getTransNo(),
                                                    cpOrderNumber));
                                    // Reported with a false flag, unlike reportOrders, which
                                    // passes true; the cache entry is then removed so the order is
                                    // not offered again.
                                    VivoSdk.reportOrderComplete(orderResultInfo.getTransNo());
                                    VivoSdk.removePayCache(NorroViaManager.getActivity(), orderResultInfo.getCpOrderNumber());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
    }

    public static LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized VivoSdk getInstance() {
        if (instance == null) {
            instance = new VivoSdk();
        }
        return instance;
    }

    public static String getPayCache(Activity activity, String orderId) {
        return CacheStore.getInstance().getString(activity, PAY_CACHE_KEY, orderId, "");
    }

    public static void queryMissOrders() {
        // Results arrive later through the handler set by registerMissOrderHandler, not as a
        // return value.
        VivoUnionSDK.queryMissOrderResult(openId);
    }

    public static void removePayCache(Activity activity, String orderId) {
        CacheStore.getInstance().remove(activity, PAY_CACHE_KEY, orderId);
    }

    public static void reportOrderComplete(String transNo) {
        reportOrder(transNo, false);
    }

    /**
     * An empty transaction number is ignored; otherwise a one-item list is sent with the given
     * flag.
     */
    public static void reportOrder(String transNo, boolean complete) {
        if (TextUtils.isEmpty(transNo)) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(transNo);
        VivoUnionSDK.reportOrderComplete(list, complete);
    }


    public static void reportOrders(List<String> normalOrder) {
        if (normalOrder != null && !normalOrder.isEmpty()) {
            VivoUnionSDK.reportOrderComplete(normalOrder, true);
        }
    }

    /**
     * Stored per merchant order id; handleMissOrders later parses the string as JSON and reads
     * payId and userData from it.
     */
    public static void savePayCache(Activity activity, String cpOrderId, String cacheInfo) {
        CacheStore.getInstance().putString(activity, PAY_CACHE_KEY, cpOrderId, cacheInfo);
    }

    public static void onPayFailed(String msg) {
        Logger.error(TAG + "vivo pay failed:" + msg);
        EventBus.getInstance().post("eventOpenVivoPayCallBack", msg);
    }

    /**
     * 展示重新登录的提示框
     *
     * @param activity 活动
     */
    public void showRelogDialog(final Activity activity) {
        ULModuleBaseSdk.showReloginDialog(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retries with the last request data, including its force and fromGame
                        // flags.
                        VivoSdk.this.login(activity, loginData);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NorroViaManager.exitGame();
                    }
                });
    }

    public void checkRealName(final Activity activity) {
        VivoUnionSDK.getRealNameInfo(activity, new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                Logger.log("isRealName:" + isRealName + ";age:" + age);
                // A false isRealName is reported as "skip" whatever the age; only the failure
                // callback reports "fail".
                if (isRealName) {
                    ULModuleBase.notifyRealNameResult("succ");
                } else {
                    ULModuleBase.notifyRealNameResult("skip");
                }
            }

            @Override
            public void onGetRealNameInfoFailed() {
                Logger.log(TAG + ":onGetRealNameInfoFailed");
                ULModuleBase.notifyRealNameResult("fail");
            }
        });
    }

    public boolean hasOpenId() {
        return !TextUtils.isEmpty(openId);
    }

    /**
     * vivo登录
     *
     * @param activity 活动
     * @param param    参数
     */
    public void login(final Activity activity, JsonObject param) {
        loginData = param;
        // The OR keeps an earlier fromGame request pending even if this call omits the flag.
        fromGame = fromGame || ULTool.getBoolean(param, "fromGame", false);
        //非强制登录且已有登录信息、未登出时直接通知登录成功
        if (!ULTool.getBoolean(loginData, "force", false) && loginInfo != null && hasOpenId()) {
            notifyLoginSuccess();
            return;
        }
        // A repeated request during a pending SDK login still replaces loginData above, so the
        // eventual success reports the latest userData.
        if (loggingIn) {
            Logger.info(TAG, "login:登录中...");
            return;
        }
        loggingIn = true;
        VivoUnionSDK.login(activity);
    }

    /**
     * 通知登录成功
     */
    public void notifyLoginSuccess() {
        //接口调用结果
        String userData = ULTool.getString(loginData, "userData", "");
        JsonObject data = new JsonObject();
        data.set("userData", userData);
        data.set("code", 1);
        data.set("msg", "登录成功");
        // This local variable shadows the static loginData, which was already read for userData
        // above.
        JsonObject loginData = new JsonObject();
        loginData.set("gameId", ULConfig.getGameId());
        loginData.set("channel", "vivo");
        // Taken from the manager, which AccountCallback updates before calling this, rather than
        // from the static openId.
        loginData.set("openId", NorroViaManager.getOpenId());
        loginData.set("token", authToken);
        data.set("loginData", loginData);

        //抛出登录成功的事件
        EventBus.getInstance().post("eventOnUserLoginCallback", data);
        // The bus event fires on every success, but the JsonRpc reply to the game goes out only
        // while fromGame is set.
        if (fromGame) {
            fromGame = false;
            NorroViaManager.JsonRpcCall("/c/userLoginResult", data);
        }
    }

    public void registerAccountCallback(final Activity activity) {
        // Each call builds a new callback bound to the given activity, which it then uses for
        // retry dialogs and the real-name check.
        VivoAccountCallback callback = new AccountCallback(this, activity);
        VivoUnionSDK.registerAccountCallback(activity, callback);
    }

    public void registerMissOrderHandler() {
        // Registered with the application context; when handling orders, the code reads the
        // current activity from the manager.
        VivoUnionSDK.registerMissOrderEventHandler(ULApplication.getContext(), new MissOrderEventHandler() {
            @Override
            public void process(List<OrderResultInfo> list) {
                Logger.log("接收未处理订单\n" + list.toString());
                handleMissOrders(list);
            }
        });
    }

    public void reissueOrders() {
        // Only starts the query; the orders are handled when the SDK invokes the registered
        // miss-order handler.
        Logger.log(TAG + "补单");
        queryMissOrders();
    }
}
