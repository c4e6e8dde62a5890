package com.milera.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagePluginTest extends PluginTestBase {

    @Test
    public void sendMessageReachesThePluginsAndTheActivity() throws Exception {
        final List<String> received = new ArrayList<String>();
        webView.getPluginManager().addService(new PluginEntry("Listener", new CordovaPlugin() {
            @Override
            public Object onMessage(String id, Object data) {
                received.add(id + "|" + data);
                return null;
            }
        }));
        assertTrue(execute("MessagePlugin", "sendMessage", "downloaded"));
        assertEquals("downloaded|", received.get(0));
        assertFalse(app.get().isFinishing());

        assertTrue(execute("MessagePlugin", "sendMessage", "exit"));
        assertEquals("exit|", received.get(1));
        assertTrue(app.get().isFinishing());
    }

    @Test
    public void noArgumentOrOtherActionAnswersFalse() throws Exception {
        assertFalse(execute("MessagePlugin", "sendMessage"));
        assertFalse(execute("MessagePlugin", "exit", "exit"));
        assertFalse(app.get().isFinishing());
    }
}
