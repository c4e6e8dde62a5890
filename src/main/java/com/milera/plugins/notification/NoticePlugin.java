/*
 * Drives two kinds of progress display for JavaScript: status-bar download notifications, each
 * keyed by an int id, and a single in-app progress dialog. "create" posts a notification and
 * returns its id. "progress" and "cancel" find a notification by that id, falling back to the most
 * recent one. The dialog actions build the dialog lazily, reuse it, and update its bar and three
 * text views. Layouts, views and styles are resolved by name through getId. Every notification
 * still tracked is cancelled when the plugin is destroyed.
 */
package com.milera.plugins.notification;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Random;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticePlugin extends CordovaPlugin {
	public CallbackContext callbackContext;

	private NotificationManager nm;

	/**
	 * Keeps each posted Notification so its RemoteViews can be changed and posted again under the
	 * same id. cancel removes the entry.
	 */
	private SparseArray<Notification> notifications = new SparseArray<Notification>();

	/**
	 * The id from the latest create. It becomes the default when progress or cancel gets no id
	 * argument.
	 */
	private int lastId;

	/**
	 * The dialog and the four views below are created together in createProgressDialog, then
	 * reused by every show and update.
	 */
	private Dialog progressDialog;
	private ProgressBar pb_view;
	private TextView pg_bl_view;
	private TextView pg_br_view;
	private TextView pgTitleView;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		this.callbackContext = callbackContext;

		boolean pass = true;
		if (action.equals("create")){
			// Default label, used when args[0] is missing.
			String message = "下载中";
			try{
				message = args.getString(0);
			}catch(JSONException e){
				e.printStackTrace();
			}
			this.create(message);
		}else if (action.equals("progress")){
			int rate = 0;
			// If args[0] is missing, the rate stays 0. If only args[1] is missing, the parsed rate
			// still applies. For example, args [40] gives updateProgress(lastId, 40).
			int id = this.lastId;
			try{
				rate = args.getInt(0);
				id = args.getInt(1);
			}catch(JSONException e){
				e.printStackTrace();
			}
			this.updateProgress(id, rate);
		}else if (action.equals("cancel")){
			int id = this.lastId;
			try{
				id = args.getInt(0);
			}catch(JSONException e){
				e.printStackTrace();
			}
			this.cancel(id);
		}else if(action.equals("showProgressDialog")) {
			this.showProgressDialog(args);
		}else if(action.equals("updateProgressDialog")) {
			this.updateProgressDialog(args);
		}else if(action.equals("hideProgressDialog")) {
			this.hideProgressDialog();
		}else{
			pass = false;
		}

		return pass;
	}

	public void create(String message){
		// Holds the lock so that setting up the manager and moving lastId forward cannot
		// interleave across concurrent calls.
		synchronized (this) {
			Context context = this.cordova.getActivity();
			if(this.nm == null){
				this.nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The first id is random, from 1024 to 101023 (nextInt gives 0 to 99999, plus
				// 1024). Each later create adds one.
				this.lastId = new Random().nextInt(100000) + 1024;
			}else {
				this.lastId ++;
			}
			Notification notification = this.createNotification(message);
			this.nm.notify(this.lastId, notification);
			this.notifications.put(this.lastId, notification);

			JSONObject data = new JSONObject();
			try{
				data.put("id", this.lastId);
			}catch(JSONException e){
				e.printStackTrace();
			}
			// Returns {"id": n} so JavaScript can pass n back to progress and cancel.
			this.callbackContext.success(data);
		}
	}

	public Notification createNotification(String message){
		Context context = this.cordova.getActivity();
		Notification notification = new Notification();
		notification.icon = getId(context, "drawable", "icon");
		notification.tickerText = "下载中";
		// Uses a custom layout whose bar runs from 0 to 100. Tapping the notification starts the
		// plugin activity's own class.
		notification.contentView = new RemoteViews(context.getPackageName(), getId(context, "layout", "notice_down"));
		notification.contentView.setProgressBar(getId(context, "id", "notice_down_pb"), 100, 0, false);
		notification.contentView.setTextViewText(getId(context, "id", "notice_down_tv"), message);
		Intent intent = new Intent(context, context.getClass());
		notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		return notification;
	}

	public void updateProgress(int id, int rate){
		Notification notification = this.notifications.get(id);
		// An unknown or cancelled id is ignored.
		if(notification != null){
			int pb = getId(this.cordova.getActivity(), "id", "notice_down_pb");
			notification.contentView.setProgressBar(pb, 100, rate, false);
			// The rate uses the 0 to 100 scale. Only exactly 100 switches the text to the
			// completion label. Notifying again with the same id updates the notification in
			// place.
			if(rate == 100){
				notification.contentView.setTextViewText(getId(this.cordova.getActivity(), "id", "notice_down_tv"), "下载完成");
			}
			this.nm.notify(id, notification);
		}
	}

	public void cancel(int id){
		// Before the first create there is no manager, so cancel does nothing.
		if(this.nm != null){
			this.nm.cancel(id);
			this.notifications.remove(id);
		}
	}

	public void createProgressDialog() {
		Context context = this.cordova.getActivity();
		int pgID = getId(context, "style", "progress_dialog_style");
		int layoutID = getId(context, "layout", "progress_dialog");
		this.progressDialog = new Dialog(context, pgID);
		LayoutInflater inflater = this.cordova.getActivity().getLayoutInflater();
		View layout = inflater.inflate(layoutID, null);
		this.pb_view = layout.findViewById(getId(context, "id", "pb_rate"));
		this.pg_bl_view = layout.findViewById(getId(context, "id", "pg_bl_tv"));
		this.pg_br_view = layout.findViewById(getId(context, "id", "pg_br_tv"));
		this.pgTitleView = layout.findViewById(getId(context, "id", "pg_title_tv"));
		// The bar max is 100, so rates from JavaScript are read as percentages.
		this.pb_view.setMax(100);
		this.progressDialog.setContentView(layout);
	}

	private void showProgressDialog(JSONArray args) {
		if(this.progressDialog == null) {
			this.createProgressDialog();
		}
		try {
			// Expects rate, title, bottom-left text, bottom-right text and a cancelable flag, in
			// that order. Every value is read before anything is set, so a missing argument leaves
			// the dialog untouched and hidden.
			int rate = args.getInt(0);
			String title = args.getString(1);
			String bl = args.getString(2);
			String br = args.getString(3);
			boolean cancel = args.getBoolean(4);

			this.pb_view.setProgress(rate);
			this.pgTitleView.setText(title);
			this.pg_bl_view.setText(bl);
			this.pg_br_view.setText(br);
			this.progressDialog.setCancelable(cancel);
			this.progressDialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void updateProgressDialog(JSONArray args) {
		// Updates are dropped unless the dialog is currently showing. Unlike show, this path never
		// creates the dialog.
		if(this.progressDialog != null && this.progressDialog.isShowing()) {
			try {
				int rate = args.getInt(0);
				String title = args.getString(1);
				String bl = args.getString(2);
				String br = args.getString(3);

				this.pb_view.setProgress(rate);
				this.pgTitleView.setText(title);
				this.pg_bl_view.setText(bl);
				this.pg_br_view.setText(br);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void hideProgressDialog() {
		// The dialog is dismissed but kept, so the next show reuses its views.
		if(this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

    @Override
    public void onDestroy() {
		super.onDestroy();
		int len = this.notifications.size();
		// cancel() removes entries, so walk from the end to keep indices valid
		for(int i = len - 1; i >= 0; i--){
			int id = this.notifications.keyAt(i);
			this.cancel(id);
		}
    }

    // Looks up a resource id by name so the plugin needs no generated R class
    public static int getId(Context context, String group, String key) {
		// getIdentifier returns 0 when no resource matches the name.
		return context.getResources().getIdentifier(key, group, context.getPackageName());
    }
}
