package com.milera.iasnative.imgprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.milera.iasnative.IasPluginTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Size;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImgProcessTest {

    static {
        // IasPlugin's static block loads OpenCV's native library, as the app does
        new com.milera.iasnative.IasPlugin();
    }

    @Test
    public void blackCountCountsTheDarkPatch() {
        Bitmap patch = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        new Canvas(patch).drawColor(Color.WHITE);
        assertEquals(0, ImgProcess.blackCount(patch.copy(Bitmap.Config.ARGB_8888, false)));

        Paint black = new Paint();
        black.setColor(Color.BLACK);
        new Canvas(patch).drawRect(25, 25, 35, 35, black);
        int count = ImgProcess.blackCount(patch);
        assertTrue(count >= 100 && count <= 13 * 13);
    }

    @Test
    public void correctionByLinesStraightensTheCardUpright() throws Exception {
        Bitmap photo = IasPluginTest.drawPhoto("[120]", true, false);
        Bitmap card = ImgProcess.correctionByLines(photo, new Size(1200, 1800));
        assertEquals("[120]", ImageUtils.scanQRCode(card).getText());
        Bitmap corner = Bitmap.createBitmap(card, 1170, 1770, 30, 30);
        assertTrue(ImgProcess.blackCount(corner) > 0);

        Bitmap blank = Bitmap.createBitmap(826, 1226, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.GRAY);
        assertNull(ImgProcess.correctionByLines(blank, new Size(1200, 1800)));
    }

    @Test
    public void correctionBySquare2TurnsAWideCardUprightUndistorted() throws Exception {
        Bitmap photo = IasPluginTest.drawPhoto("[120]", true, false);
        Matrix turn = new Matrix();
        turn.postRotate(-90);
        Bitmap wide = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), turn, true);
        Bitmap card = ImgProcess.correctionBySquare2(wide, null);
        assertEquals(800, card.getWidth(), 10);
        assertEquals(1200, card.getHeight(), 10);
        assertEquals("[120]", ImageUtils.scanQRCode(card).getText());
    }

    @Test
    public void getScaledBitmapKeepsATallPhotoWithinBothBounds() throws Exception {
        File file = IasPluginTest.save(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        Bitmap scaled = ImageUtils.getScaledBitmap(file.getPath(), 200, 300);
        assertEquals(150, scaled.getWidth());
        assertEquals(300, scaled.getHeight());
    }
}
