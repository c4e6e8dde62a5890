package com.milera.plugins;

import com.milera.ias.MainActivity;
import com.milera.ias.MainActivityTest;

import java.util.function.Consumer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app and calls a plugin as Cordova's bridge does. */
public abstract class PluginTestBase {
    protected ActivityController<MainActivity> app;
    protected CordovaWebView webView;
    protected volatile PluginResult result;

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        webView = MainActivityTest.webView(app.get());
    }

    protected boolean execute(String feature, String action, Object... args) throws Exception {
        result = null;
        CordovaPlugin plugin = webView.getPluginManager().getPlugin(feature);
        return plugin.execute(action, new JSONArray(args), callback(pluginResult -> result = pluginResult));
    }

    /** A callback context as the bridge hands a plugin, answering to the given receiver. */
    protected CallbackContext callback(final Consumer<PluginResult> receiver) {
        return new CallbackContext("cb", webView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                receiver.accept(pluginResult);
            }
        };
    }
}
