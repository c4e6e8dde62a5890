/*
 * Chooses one of two Cordova web view engines when it is built and then acts as that engine. If a
 * package named org.xwalk.core is installed on the device, the Crosswalk engine is used; otherwise
 * the system WebView engine is used. The choice is made once in the constructor and never changes.
 * Every CordovaWebViewEngine method passes its arguments and result straight through to the chosen
 * engine, so callers see no difference between the two.
 */
package com.milera.plugins.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.ValueCallback;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.crosswalk.engine.XWalkWebViewEngine;
import org.xwalk.core.XWalkPreferences;

public class SharedEngine implements CordovaWebViewEngine {

    /**
     * True only when the constructor found the Crosswalk package. It is set once and read right
     * after, to pick the engine.
     */
    protected boolean isXWalk = false;
    
    /**
     * The delegate that every interface method forwards to. It is assigned in the constructor on
     * both branches, so it is never null once construction returns.
     */
    private CordovaWebViewEngine engine;

    public SharedEngine(Context context, CordovaPreferences preferences) {
        // Checking whether the package is installed is the only test, so an installed Crosswalk
        // package always wins over the system WebView.
        if (checkApkInstall(context, "org.xwalk.core")) {
            isXWalk = true;
        }
        if (isXWalk) {
            this.engine = new XWalkWebViewEngine(context, preferences);
            // Remote debugging follows the build, on only when the app is debuggable; the system
            // WebView engine does the same for itself.
            XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING,
                    (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } else {
            this.engine = new SystemWebViewEngine(context, preferences);
        }
    }

    /**
     * Cordova's wiring objects go to the delegate unchanged, so the chosen engine receives the
     * parent view, client, plugin manager and message queue exactly as Cordova supplies them.
     */
    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaWebViewEngine.Client client,
            CordovaResourceApi resourceApi, PluginManager pluginManager, NativeToJsMessageQueue nativeToJsMessageQueue) {
        this.engine.init(parentWebView, cordova, client, resourceApi, pluginManager, nativeToJsMessageQueue);
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return engine.getCordovaWebView();
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        return engine.getCookieManager();
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationStack) {
        engine.loadUrl(url, clearNavigationStack);
    }

    @Override
    public void stopLoading() {
        engine.stopLoading();
    }

    @Override
    public String getUrl() {
        return engine.getUrl();
    }

    @Override
    public void clearCache() {
        engine.clearCache();
    }

    @Override
    public void clearHistory() {
        engine.clearHistory();
    }

    @Override
    public boolean canGoBack() {
        return engine.canGoBack();
    }

    @Override
    public boolean goBack() {
        return engine.goBack();
    }

    @Override
    public void setPaused(boolean value) {
        engine.setPaused(value);
    }

    @Override
    public void destroy() {
        engine.destroy();
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        engine.evaluateJavascript(js, callback);
    }

    /**
     * Returns false for a null or empty name without asking the system. Otherwise the package
     * counts as installed when PackageManager can return its ApplicationInfo. The
     * GET_UNINSTALLED_PACKAGES flag also matches packages that were uninstalled but kept their
     * data.
     */
    public boolean checkApkInstall(Context context, String pkg) {
        boolean installed = false;
        if (pkg == null || "".equals(pkg)) {
            return installed;
        }
        try {
            context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
