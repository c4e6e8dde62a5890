package com.milera.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.text.TextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingPluginTest extends PluginTestBase {

    @Test
    public void showThenHide() throws Exception {
        assertTrue(execute("LoadingPlugin", "show", "加载中"));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中", shadowOf(dialog).getMessage().toString());

        assertTrue(execute("LoadingPlugin", "hide"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyMessageShowsNoText() throws Exception {
        assertTrue(execute("LoadingPlugin", "show", ""));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TextUtils.isEmpty(shadowOf(dialog).getMessage()));
    }

    @Test
    public void showWithoutMessageAndUnknownActionAnswerFalse() throws Exception {
        assertFalse(execute("LoadingPlugin", "show"));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(execute("LoadingPlugin", "spin"));
    }
}
