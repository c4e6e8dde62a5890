package com.milera.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milera.ias.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NoticePluginTest extends PluginTestBase {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private int create(String message) throws Exception {
        assertTrue(execute("NoticePlugin", "create", message));
        return new JSONObject(result.getMessage()).getInt("id");
    }

    private View shown(int id) {
        Notification notification = notifications().getNotification(id);
        return notification.contentView.apply(app.get(), null);
    }

    private int progress(View view) {
        return ((ProgressBar) view.findViewById(R.id.notice_down_pb)).getProgress();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void createProgressAndCancel() throws Exception {
        int id = create("报告.pdf");
        assertEquals("报告.pdf", text(shown(id), R.id.notice_down_tv));
        assertEquals(0, progress(shown(id)));
        assertEquals(id + 1, create("试卷.pdf"));

        assertTrue(execute("NoticePlugin", "progress", 40, id));
        assertEquals(40, progress(shown(id)));
        assertEquals("报告.pdf", text(shown(id), R.id.notice_down_tv));
        assertTrue(execute("NoticePlugin", "progress", 100, id));
        assertEquals(100, progress(shown(id)));
        assertEquals("下载完成", text(shown(id), R.id.notice_down_tv));

        assertTrue(execute("NoticePlugin", "cancel", id));
        assertNull(notifications().getNotification(id));
        assertEquals(1, notifications().size());
    }

    @Test
    public void progressAndCancelWithoutIdActOnTheLatest() throws Exception {
        int first = create("a");
        int latest = create("b");
        assertTrue(execute("NoticePlugin", "progress", 70));
        assertEquals(70, progress(shown(latest)));
        assertEquals(0, progress(shown(first)));

        assertTrue(execute("NoticePlugin", "progress", 90, latest + 100));
        assertTrue(execute("NoticePlugin", "cancel", latest + 100));
        assertEquals(2, notifications().size());

        assertTrue(execute("NoticePlugin", "cancel"));
        assertNull(notifications().getNotification(latest));
        assertEquals(1, notifications().size());
    }

    @Test
    public void onDestroyCancelsEveryNotification() throws Exception {
        create("a");
        create("b");
        create("c");
        assertEquals(3, notifications().size());
        app.pause().stop().destroy();
        assertEquals(0, notifications().size());
    }

    private void assertDialog(Dialog dialog, int rate, String title, String bottomLeft, String bottomRight) {
        assertEquals(rate, ((ProgressBar) dialog.findViewById(R.id.pb_rate)).getProgress());
        assertEquals(title, text(dialog, R.id.pg_title_tv));
        assertEquals(bottomLeft, text(dialog, R.id.pg_bl_tv));
        assertEquals(bottomRight, text(dialog, R.id.pg_br_tv));
    }

    @Test
    public void progressDialogShowUpdateHide() throws Exception {
        assertTrue(execute("NoticePlugin", "showProgressDialog", 10, "下载", "1MB", "10MB", false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertDialog(dialog, 10, "下载", "1MB", "10MB");
        assertFalse(shadowOf(dialog).isCancelable());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.pg_bl_tv).getRight() < dialog.findViewById(R.id.pg_br_tv).getLeft());

        assertTrue(execute("NoticePlugin", "updateProgressDialog", 60, "下载中", "6MB", "10MB"));
        assertDialog(dialog, 60, "下载中", "6MB", "10MB");

        assertTrue(execute("NoticePlugin", "hideProgressDialog"));
        assertFalse(dialog.isShowing());
        assertTrue(execute("NoticePlugin", "updateProgressDialog", 90, "x", "y", "z"));
        assertDialog(dialog, 60, "下载中", "6MB", "10MB");
    }

    @Test
    public void progressDialogMissingArgumentIsNotShown() throws Exception {
        assertTrue(execute("NoticePlugin", "updateProgressDialog", 50, "t", "l", "r"));
        assertTrue(execute("NoticePlugin", "showProgressDialog", 10, "下载", "1MB", "10MB"));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(execute("NoticePlugin", "unknown"));
    }
}
