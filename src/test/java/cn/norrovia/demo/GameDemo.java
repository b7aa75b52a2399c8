package cn.norrovia.demo;

import android.app.Activity;

import cdkserver.CdkServer;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ULTool;

import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, run under Robolectric: logs in and redeems a CDK code, printing what the game
 * gets. Its name is kept out of surefire's test patterns; run it with -Dtest=GameDemo.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDemo {

    @Test
    public void run() throws Exception {
        final CountDownLatch cdkReply = new CountDownLatch(1);
        // The lambda plays the game's listener; the latch waits only for the useCdkey reply, not
        // the login ones.
        NorroViaManager.init(Robolectric.buildActivity(Activity.class).setup().get(), json -> {
            System.out.println("game got: " + json);
            if (json.contains("\"/c/useCdkey\"")) {
                cdkReply.countDown();
            }
        });
        // The account must be signed in before /c/userLogin, or login ends in a cancel.
        VivoUnionSDK.signIn("demo", "demo-open-id", "demo-token", true, 30);
        // Port 0 lets the system choose a free port; getUrl reports it and the config is pointed
        // there.
        CdkServer server = new CdkServer(0, "WELCOME 2026");
        ULTool.getConfigJson().set("s_sdk_common_cdk_url", server.getUrl());

        send("{\"cmd\":\"/c/userLogin\",\"data\":{\"userData\":\"demo\"}}");
        send("{\"cmd\":\"/c/useCdkey\",\"data\":{\"userId\":\"demo-open-id\",\"cdkStr\":\"WELCOME 2026\",\"gameVersion\":\"3.2.9\"}}");
        // If no reply comes in 5 s, the demo still ends.
        cdkReply.await(5, TimeUnit.SECONDS);
        server.stop();
    }

    private static void send(String call) {
        System.out.println("game sends: " + call);
        NorroViaManager.dispatchRpc(call);
    }
}
