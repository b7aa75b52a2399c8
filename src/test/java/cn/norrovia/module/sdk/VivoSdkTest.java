/*
 * Robolectric tests of the vivo login, real-name, missed-order and pay-failure flows. The game
 * side is driven through NorroViaManager and the device side through VivoUnionSDK's signIn,
 * signOut and addMissOrder. Each test collects the game's {cmd,data} calls in a queue and checks
 * them in order with next, which fails on an empty queue or a different command.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.norrovia.base.NorroViaManager;

import com.eclipsesource.json.JsonObject;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import sdkcore.common.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class VivoSdkTest {
    /**
     * The tests poll without waiting, so they expect each flow to have called the game back by the
     * time control returns to the test, apart from the dialog clicks, which idle the main looper
     * first.
     */
    private final LinkedBlockingQueue<JsonObject> calls = new LinkedBlockingQueue<>();
    private Activity activity;

    @Before
    public void setUp() {
        // VivoSdk keeps its login in a static field that outlives each test. Clearing it stops an
        // earlier test's login from answering this one.
        VivoSdk.loginInfo = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh init builds new modules, so the account callback and the missed-order handler
        // are registered again, this time with this test's activity.
        NorroViaManager.init(activity, json -> calls.add(JsonObject.readFrom(json)));
    }

    /** The next call the game got, as {cmd, data}. */
    private JsonObject next(String cmd) {
        JsonObject call = calls.poll();
        assertEquals(cmd, call.get("cmd").asString());
        return call.get("data").asObject();
    }

    private void userLogin(String data) {
        NorroViaManager.dispatchRpc("{\"cmd\":\"/c/userLogin\",\"data\":" + data + "}");
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void loginAnswersTheGameThenForceLogsInAgain() {
        // The account signs in with isRealName true and age 20, and the test expects succ as the
        // real-name result after the login reply.
        VivoUnionSDK.signIn("player", "open-1", "token-1", true, 20);
        userLogin("{\"userData\":\"u1\"}");
        JsonObject result = next("/c/userLoginResult");
        assertEquals("u1", result.get("userData").asString());
        assertEquals(1, result.get("code").asInt());
        JsonObject loginData = result.get("loginData").asObject();
        assertEquals("31", loginData.get("gameId").asString());
        assertEquals("vivo", loginData.get("channel").asString());
        assertEquals("open-1", loginData.get("openId").asString());
        assertEquals("token-1", loginData.get("token").asString());
        assertEquals("succ", next("/c/realNameResult").get("result").asString());

        // The device now has a different account, yet a login without force still answers with the
        // cached open-1 and sends no second real-name result.
        VivoUnionSDK.signIn("other", "open-2", "token-2", false, 15);
        userLogin("{}");
        assertEquals("open-1", next("/c/userLoginResult").get("loginData").asObject().get("openId").asString());
        assertNull(calls.poll());

        // force makes the module log in again, so the new account answers. The test expects skip
        // for it; it signed in with isRealName false and age 15.
        userLogin("{\"force\":true}");
        assertEquals("open-2", next("/c/userLoginResult").get("loginData").asObject().get("openId").asString());
        assertEquals("skip", next("/c/realNameResult").get("result").asString());
    }

    @Test
    public void cancelShowsReloginDialogWhoseButtonsRetryOrExit() {
        // With no account signed in, the login is cancelled: the relogin dialog appears and the
        // game gets nothing.
        VivoUnionSDK.signOut(0);
        userLogin("{}");
        assertNull(calls.poll());
        // The account signs in before retry is pressed, so the retried login succeeds.
        VivoUnionSDK.signIn("player", "open-3", "token-3", true, 20);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted, before the result is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("open-3", next("/c/userLoginResult").get("loginData").asObject().get("openId").asString());

        VivoUnionSDK.signOut(0);
        // A forced login also shows the dialog when no account is signed in.
        userLogin("{\"force\":true}");
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // isFinishing shows that the exit button reached activity.finish().
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginAfterLogoutSignsInAgain() {
        VivoUnionSDK.signIn("player", "open-4", "token-4", true, 20);
        userLogin("{}");
        assertTrue(VivoSdk.getInstance().hasOpenId());
        // signOut with code 1 reaches the account callback, and VivoSdk then reports no openId.
        VivoUnionSDK.signOut(1);
        assertFalse(VivoSdk.getInstance().hasOpenId());
        // clear drops the first login's calls, so next sees only the second login's reply.
        calls.clear();
        VivoUnionSDK.signIn("other", "open-4b", "token-4b", true, 20);
        // After a logout, a plain login asks the SDK again instead of reusing open-4.
        userLogin("{}");
        assertEquals("open-4b", next("/c/userLoginResult").get("loginData").asObject().get("openId").asString());
    }

    @Test
    public void realNameCheckWithoutAccountTellsFail() {
        VivoUnionSDK.signOut(0);
        // With no account signed in, the real-name query fails and the game is told fail.
        VivoSdk.getInstance().checkRealName(activity);
        assertEquals("fail", next("/c/realNameResult").get("result").asString());
    }

    /** Orders the vivo stand-in still holds for openId. */
    private List<String> waitingOrders(String openId) {
        // Swaps in a handler that records the trans numbers of the orders still held for openId
        // and runs the query, which fills the list before it returns. It then calls
        // VivoSdk.registerMissOrderHandler again so VivoSdk handles missed orders for the rest of
        // the test.
        List<String> transNos = new ArrayList<>();
        VivoUnionSDK.registerMissOrderEventHandler(activity, list -> {
            for (OrderResultInfo order : list) {
                transNos.add(order.getTransNo());
            }
        });
        VivoUnionSDK.queryMissOrderResult(openId);
        VivoSdk.getInstance().registerMissOrderHandler();
        return transNos;
    }

    @Test
    public void cachedMissedOrderIsReissuedAfterConfirm() {
        List<Object> accountTasks = new ArrayList<>();
        EventBus.Subscriber subscriber = (event, data) -> accountTasks.add(data);
        EventBus.getInstance().subscribe("eventULAccountTask", subscriber);
        // Only cp-1 has a cached pay entry. After login, cp-2's trans-2 is no longer held, while
        // cp-1 is still held and is shown in a dialog.
        VivoSdk.savePayCache(activity, "cp-1", "{\"payId\":\"1\",\"userData\":\"u9\"}");
        // The VivoUnionSDK order list is static and not reset between tests, so each test uses its
        // own openId to keep its orders apart from the other tests' orders.
        VivoUnionSDK.addMissOrder("open-5", "cp-1", "trans-1");
        VivoUnionSDK.addMissOrder("open-5", "cp-2", "trans-2");
        VivoUnionSDK.signIn("player", "open-5", "token-5", true, 20);
        userLogin("{}");
        assertEquals("[trans-1]", waitingOrders("open-5").toString());
        assertTrue(shadowOf(latestDialog()).getMessage().toString().endsWith("\n订单号【cp-1】\n商品名【60钻石】"));

        calls.clear();
        // Confirming reissues the order. The game gets /c/prePayResult built from the cached
        // userData and payId, an eventULAccountTask is posted, the cache entry reads back empty
        // and the order is no longer held.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unsubscribed straight away because EventBus is a process-wide singleton.
        EventBus.getInstance().unsubscribe("eventULAccountTask", subscriber);
        JsonObject result = next("/c/prePayResult");
        assertEquals("u9", result.get("userData").asString());
        assertEquals("1", result.get("payId").asString());
        assertEquals(1, result.get("code").asInt());
        assertEquals("6.0", ((JsonObject) accountTasks.get(0)).get("price").asString());
        assertEquals("", VivoSdk.getPayCache(activity, "cp-1"));
        assertTrue(waitingOrders("open-5").isEmpty());
    }

    @Test
    public void unreadableCacheIsListedWithoutNameAndKept() {
        // A cache entry that is not JSON still has its order listed, with an empty product name.
        VivoSdk.savePayCache(activity, "cp-6", "not json");
        VivoUnionSDK.addMissOrder("open-6", "cp-6", "trans-6");
        VivoUnionSDK.signIn("player", "open-6", "token-6", true, 20);
        userLogin("{}");
        assertTrue(shadowOf(latestDialog()).getMessage().toString().endsWith("订单号【cp-6】\n商品名【】"));
        calls.clear();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming such an order sends the game nothing and leaves the raw cache entry in place.
        assertNull(calls.poll());
        assertEquals("not json", VivoSdk.getPayCache(activity, "cp-6"));
    }

    @Test
    public void payFailurePostsTheMessage() {
        List<Object> posted = new ArrayList<>();
        EventBus.Subscriber subscriber = (event, data) -> posted.add(data);
        EventBus.getInstance().subscribe("eventOpenVivoPayCallBack", subscriber);
        // onPayFailed posts its message unchanged to eventOpenVivoPayCallBack subscribers.
        VivoSdk.onPayFailed("余额不足");
        EventBus.getInstance().unsubscribe("eventOpenVivoPayCallBack", subscriber);
        assertEquals("[余额不足]", posted.toString());
    }
}
