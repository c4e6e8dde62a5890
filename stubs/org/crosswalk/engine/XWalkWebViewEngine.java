// Stand-in for Crosswalk's web-view engine org.crosswalk.engine.XWalkWebViewEngine (a browser
// engine that can't be had): keeps a plain view, its Cordova web view and the loaded URL, and
// renders nothing.
package org.crosswalk.engine;

import android.content.Context;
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

/**
 * Holds the Cordova web view passed to init and the last URL given to loadUrl, and serves a blank
 * view; unlike Crosswalk's engine, it never loads pages, renders or runs JavaScript.
 */
public class XWalkWebViewEngine implements CordovaWebViewEngine {
    private final EngineView view;
    private CordovaWebView parentWebView;
    private String url;

    public XWalkWebViewEngine(Context context, CordovaPreferences preferences) {
        view = new EngineView(context);
    }

    private class EngineView extends View implements CordovaWebViewEngine.EngineView {
        EngineView(Context context) {
            super(context);
        }

        @Override
        public CordovaWebView getCordovaWebView() {
            return parentWebView;
        }
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, CordovaWebViewEngine.Client client,
            CordovaResourceApi resourceApi, PluginManager pluginManager, NativeToJsMessageQueue nativeToJsMessageQueue) {
        this.parentWebView = parentWebView;
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentWebView;
    }

    @Override
    public ICordovaCookieManager getCookieManager() {
        // Crosswalk's engine returns a cookie manager here, but this stub always gives null.
        return null;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void loadUrl(String url, boolean clearNavigationStack) {
        this.url = url;
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void clearHistory() {
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public boolean goBack() {
        return false;
    }

    @Override
    public void setPaused(boolean value) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void evaluateJavascript(String js, ValueCallback<String> callback) {
    }
}
