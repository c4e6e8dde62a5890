package com.milera.ias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;

import com.milera.iasnative.IasPlugin;
import com.milera.plugins.engine.SharedEngine;
import com.milera.plugins.loading.LoadingPlugin;
import com.milera.plugins.message.MessagePlugin;
import com.milera.plugins.notification.NoticePlugin;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebView;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xwalk.core.XWalkPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String LAUNCH_URL = "https://localhost/index.html";

    /** The Cordova web view of the running app, reached through its engine's view (id 100). */
    public static CordovaWebView webView(Activity activity) {
        return ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();
    }

    @Test
    public void startRegistersThePluginsAndTheSharedEngine() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView webView = webView(activity);
        String[][] features = {
                {"IasPlugin", IasPlugin.class.getName()}, {"LoadingPlugin", LoadingPlugin.class.getName()},
                {"NoticePlugin", NoticePlugin.class.getName()}, {"MessagePlugin", MessagePlugin.class.getName()}};
        for (String[] feature : features) {
            CordovaPlugin plugin = webView.getPluginManager().getPlugin(feature[0]);
            assertEquals(feature[1], plugin.getClass().getName());
            assertTrue(plugin.cordova.getActivity() == activity);
            assertTrue(plugin.webView == webView);
        }
        assertTrue(webView.getEngine() instanceof SharedEngine);
        assertTrue(webView.getEngine().getView() instanceof SystemWebView);
        assertEquals(LAUNCH_URL, webView.getUrl());
    }

    @Test
    public void crosswalkIsUsedWhenItsPackageIsInstalled() {
        PackageInfo info = new PackageInfo();
        info.packageName = "org.xwalk.core";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebViewEngine engine = webView(activity).getEngine();
        assertTrue(engine instanceof SharedEngine);
        assertTrue(engine.getView().getClass().getEnclosingClass() == XWalkWebViewEngine.class);
        assertEquals(LAUNCH_URL, engine.getUrl());
        engine.loadUrl("about:blank", false);
        assertEquals("about:blank", engine.getUrl());

        // remote debugging only in a debuggable build
        assertFalse(XWalkPreferences.getValue(XWalkPreferences.REMOTE_DEBUGGING));
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        new SharedEngine(activity, null);
        assertTrue(XWalkPreferences.getValue(XWalkPreferences.REMOTE_DEBUGGING));
    }

    @Test
    public void checkApkInstallAnswersFalseForNoPackage() {
        SharedEngine engine = new SharedEngine(RuntimeEnvironment.getApplication(), null);
        assertFalse(engine.checkApkInstall(RuntimeEnvironment.getApplication(), null));
        assertFalse(engine.checkApkInstall(RuntimeEnvironment.getApplication(), ""));
        assertFalse(engine.checkApkInstall(RuntimeEnvironment.getApplication(), "org.example.none"));
        assertNotNull(engine.getView());
    }
}
