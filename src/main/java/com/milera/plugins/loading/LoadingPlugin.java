/*
 * Shows and hides a single modal spinner for JavaScript callers through Android's ProgressDialog.
 * The "show" action uses args[0] as its text; a missing argument returns false. The "hide" action
 * dismisses the current spinner. Any other action is rejected by returning false.
 */
package com.milera.plugins.loading;

import android.app.ProgressDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class LoadingPlugin extends CordovaPlugin {
	public CallbackContext callbackContext;

	private ProgressDialog dialog;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		this.callbackContext = callbackContext;

		boolean pass = true;
		if (action.equals("show")){
			try{
				String msg = args.getString(0);
				this.show(msg);
			}catch(JSONException e){
				e.printStackTrace();
				pass = false;
			}
		}else if (action.equals("hide")){
			this.hide();
		}else{
			pass = false;
		}

		return pass;
	}

	public void show(String msg){
		// A spinner already showing is dismissed first, as the new dialog replaces it in the field.
		this.hide();
		this.dialog = new ProgressDialog(cordova.getActivity());
		// A null or empty message leaves the dialog with no text, showing only the spinner.
		if (msg != null && msg.length() > 0) {
			this.dialog.setMessage(msg);
		}

		this.dialog.show();
	}

	/**
	 * Dismisses the dialog but keeps the reference, so calling hide again or show later is
	 * harmless.
	 */
	public void hide(){
		if(this.dialog != null){
			this.dialog.dismiss();
		}
	}
}
