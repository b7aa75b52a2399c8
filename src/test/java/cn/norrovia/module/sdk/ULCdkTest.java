/*
 * Robolectric tests that send /c/useCdkey through NorroViaManager to a local CdkServer started
 * with a single code, and read the game's replies from a queue filled by the listener. The helper
 * waits up to 2 seconds for a reply and treats silence as no reply.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import cdkserver.CdkServer;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkcore.common.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ULCdkTest {
    /**
     * The code holds a space and an ampersand. The server splits the query on & and then decodes
     * each value, so the code comes back whole only if it was URL-encoded when sent.
     */
    private static final String CODE = "gift 1&2";
    private final LinkedBlockingQueue<JsonObject> calls = new LinkedBlockingQueue<>();
    private CdkServer server;

    @Before
    public void setUp() throws Exception {
        server = new CdkServer(0, CODE);
        // The server binds to port 0, so its real URL is written into the shared, cached config
        // before init and every later config read sees it.
        ULTool.getConfigJson().set("s_sdk_common_cdk_url", server.getUrl());
        NorroViaManager.init(Robolectric.buildActivity(Activity.class).setup().get(),
                json -> calls.add(JsonObject.readFrom(json)));
    }

    @After
    public void tearDown() {
        // Stopping the server frees its port. The config keeps the old URL until the next setUp
        // overwrites it.
        server.stop();
    }

    /** Sends the code as the game does and returns the reply the game gets, or null within 2 s. */
    private JsonObject useCdkey() throws InterruptedException {
        NorroViaManager.dispatchRpc(new JsonObject().add("cmd", "/c/useCdkey").add("data",
                new JsonObject().add("userId", "u 7").add("cdkStr", CODE).add("gameVersion", "3.2.9")).toString());
        // poll returns null after 2 seconds with no call; the second test relies on this to show
        // that nothing was sent.
        JsonObject call = calls.poll(2, TimeUnit.SECONDS);
        if (call == null) {
            return null;
        }
        assertEquals("/c/useCdkey", call.get("cmd").asString());
        return call.get("data").asObject();
    }

    @Test
    public void codeRedeemsOnceAndArrivesIntact() throws Exception {
        JsonObject reply = useCdkey();
        assertEquals(1, reply.get("code").asInt());
        assertEquals(CODE, reply.get("cdkStr").asString());
        assertEquals("u 7", reply.get("userId").asString());
        // Sent a second time, the same code comes back with code 0, because the server removes a
        // code on its first use.
        assertEquals(0, useCdkey().get("code").asInt());
    }

    @Test
    public void anotherModuleTakingTheEventStopsTheRequest() throws Exception {
        // Returning true claims eventUseCdkey, and the test then expects no reply to reach the
        // game.
        EventBus.Subscriber otherModule = (event, data) -> true;
        EventBus.getInstance().subscribe("eventUseCdkey", otherModule);
        try {
            assertNull(useCdkey());
        } finally {
            // Unsubscribing in finally stops this subscriber from reaching later tests through the
            // shared EventBus singleton, even if the assertion fails.
            EventBus.getInstance().unsubscribe("eventUseCdkey", otherModule);
        }
        // Code 1 here shows that the claimed request never reached the server, because the code is
        // still unused.
        assertEquals(1, useCdkey().get("code").asInt());
    }
}
