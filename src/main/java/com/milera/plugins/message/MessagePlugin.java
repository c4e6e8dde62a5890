/*
 * Lets JavaScript broadcast a string to the native plugins through the Cordova web view. The
 * "sendMessage" action takes args[0]. Any other action, or a missing argument, makes execute
 * return false.
 */
package com.milera.plugins.message;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MessagePlugin extends CordovaPlugin {
	public CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		this.callbackContext = callbackContext;

		boolean pass = true;
		if (action.equals("sendMessage")){
			try{
				String msg = args.getString(0);
				this.sendMessage(msg);
			}catch(JSONException e){
				e.printStackTrace();
				pass = false;
			}
		}else{
			pass = false;
		}

		return pass;
	}

	public void sendMessage(String msg){
		// The string is passed as the message id, with an empty data value, so other plugins
		// receive it through their onMessage handlers.
		this.webView.postMessage(msg, "");
	}
}
