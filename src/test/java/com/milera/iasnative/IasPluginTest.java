package com.milera.iasnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import cardinfo.CardInfoServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milera.iasnative.entity.RecognizerCallback;
import com.milera.iasnative.imgprocess.CardRecognizer;
import com.milera.plugins.PluginTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IasPluginTest extends PluginTestBase {
    private CardInfoServer server;
    private static final Paint black = new Paint();

    @Before
    public void startServer() throws Exception {
        server = CardInfoServer.start(0, new File("stubs/cardinfo/cards"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void fill(Canvas canvas, int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, black);
    }

    /** A marked option or a block: a 20x12 black box centered on (x, y). */
    private static void mark(Canvas canvas, int x, int y) {
        fill(canvas, x - 10, y - 6, 20, 12);
    }

    /**
     * A photo of an 800x1200 card on a dark ground: its corner mark, a QR code holding qrText (none
     * if null), and the areas that the layouts in stubs/cardinfo/cards describe, marked.
     */
    public static Bitmap drawPhoto(String qrText, boolean cornerMark, boolean upsideDown)
            throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(826, 1226, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(60, 60, 60));
        if (upsideDown) {
            canvas.rotate(180, 413, 613);
        }
        canvas.translate(13, 13);
        Paint paper = new Paint();
        paper.setColor(Color.WHITE);
        canvas.drawRect(0, 0, 800, 1200, paper);
        if (cornerMark) {
            fill(canvas, 772, 1172, 22, 22);
        }
        if (qrText != null) {
            BitMatrix matrix = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 0, 0);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        fill(canvas, 40 + 5 * x, 40 + 5 * y, 5, 5);
                    }
                }
            }
        }
        // horizontal student ID: a block under each position, digit 9 nearest; marked 3907
        int[] id = {3, 9, 0, 7};
        for (int c = 0; c < 4; c++) {
            mark(canvas, 460 + 50 * c, 346);
            mark(canvas, 460 + 50 * c, 324 - 22 * (9 - id[c]));
        }
        // vertical student ID: a block under each digit 0-9, first position furthest; marked 582
        int[] digits = {2, 8, 5};
        for (int c = 0; c < 10; c++) {
            mark(canvas, 70 + 50 * c, 516);
        }
        for (int r = 0; r < 3; r++) {
            mark(canvas, 70 + 50 * digits[r], 494 - 22 * r);
        }
        // choice block: 8 blocks, two questions of four options a row; marked B, AD, -, C
        int[] columns = {80, 120, 160, 200, 300, 340, 380, 420};
        for (int x : columns) {
            mark(canvas, x, 606);
        }
        mark(canvas, columns[1], 632);
        mark(canvas, columns[4], 632);
        mark(canvas, columns[7], 632);
        mark(canvas, columns[6], 654);
        // option topic: the left line of four 20x16 cells, the third filled
        fill(canvas, 50, 827, 2, 16);
        fill(canvas, 90, 827, 20, 16);
        // subjective answer
        fill(canvas, 60, 930, 200, 4);
        return bitmap;
    }

    private File photo(String qrText, boolean cornerMark, boolean upsideDown) throws Exception {
        return save(drawPhoto(qrText, cornerMark, upsideDown));
    }

    /** A path where no photo is. */
    private File missingPhoto() throws Exception {
        File missing = File.createTempFile("missing", ".png");
        assertTrue(missing.delete());
        return missing;
    }

    public static File save(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Idles the main looper, where Android-Query answers, until done or a minute has passed. */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private JSONObject recognize(Object... args) throws Exception {
        assertTrue(execute("IasPlugin", "recognize", args));
        idleUntil(() -> result != null);
        return new JSONObject(result.getMessage());
    }

    private JSONObject recognize(File photo) throws Exception {
        return recognize(photo.getPath(), "ssk", server.address());
    }

    /** The options read for each item, by item id. */
    private Map<Integer, String> options(JSONObject answer) throws Exception {
        Map<Integer, String> options = new TreeMap<Integer, String>();
        JSONArray exercises = answer.getJSONObject("exam").getJSONArray("exercises");
        for (int i = 0; i < exercises.length(); i++) {
            JSONArray items = exercises.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                options.put(items.getJSONObject(j).getInt("exerciseItemID"), items.getJSONObject(j).getString("option"));
            }
        }
        return options;
    }

    private void assertCard351(JSONObject answer) throws Exception {
        assertEquals("3907", answer.getString("studentID"));
        assertEquals(351, answer.getJSONObject("cardInfo").getInt("cardnum"));
        assertEquals("{11=[112], 12=[121,124], 13=[], 14=[143], 21=[213], 31=[]}", options(answer).toString());
    }

    @Test
    public void recognizeReadsTheCard() throws Exception {
        JSONObject answer = recognize(photo("[351]", true, false));
        assertCard351(answer);
        JSONObject subjective = answer.getJSONObject("exam").getJSONArray("exercises").getJSONObject(2)
                .getJSONArray("items").getJSONObject(0).getJSONArray("answers").getJSONObject(0);
        assertEquals(901, subjective.getInt("subjectiveID"));
        String url = subjective.getString("answer");
        assertTrue(url.startsWith("file://") && url.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(url.substring("file://".length()));
        assertEquals(300, saved.getWidth());
        assertEquals(120, saved.getHeight());
    }

    @Test
    public void twoRecognizeCallsEachAnswerTheirOwnCaller() throws Exception {
        Object[][] calls = {{photo("[351]", true, false).getPath(), "ssk", server.address()},
                {missingPhoto().getPath(), "ssk", server.address()}};
        final PluginResult[] answers = new PluginResult[2];
        CordovaPlugin plugin = webView.getPluginManager().getPlugin("IasPlugin");
        for (int i = 0; i < calls.length; i++) {
            final int call = i;
            assertTrue(plugin.execute("recognize", new JSONArray(calls[i]), callback(answer -> answers[call] = answer)));
        }
        idleUntil(() -> answers[0] != null && answers[1] != null);
        assertCard351(new JSONObject(answers[0].getMessage()));
        assertError(2, new JSONObject(answers[1].getMessage()));
    }

    @Test
    public void cardNumberChoosesTheStudentIdReader() throws Exception {
        JSONObject answer = recognize(photo("[352]", true, false));
        assertEquals("582", answer.getString("studentID"));
        assertEquals(0, answer.getJSONObject("exam").getJSONArray("exercises").length());
    }

    @Test
    public void layoutWithoutCardBlockIsRead() throws Exception {
        JSONObject answer = recognize(photo("[354]", true, false));
        assertEquals("582", answer.getString("studentID"));
        assertEquals(2, answer.getJSONObject("cardInfo").getInt("currentPage"));
        assertEquals(354, answer.getJSONObject("cardInfo").getInt("cardnum"));
    }

    @Test
    public void photoTakenUpsideDownIsTurnedUpright() throws Exception {
        assertCard351(recognize(photo("[351]", true, true)));
    }

    private void assertError(int status, JSONObject answer) throws Exception {
        assertEquals(status, answer.getInt("status"));
        assertTrue(answer.getString("msg").length() > 0);
    }

    @Test
    public void eachFailureAnswersItsCode() throws Exception {
        assertError(1, recognize());
        assertError(2, recognize(missingPhoto()));
        Bitmap blank = Bitmap.createBitmap(826, 1226, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.GRAY);
        assertError(3, recognize(save(blank)));
        assertError(3, recognize(photo("[351]", false, false)));
        assertError(4, recognize(photo(null, true, false)));
        assertError(5, recognize(photo("card", true, false)));
        assertError(6, recognize(photo("[999]", true, false)));
        assertError(8, recognize(photo("[353]", true, false)));
    }

    @Test
    public void checkAnswersTrueWithNoCallback() throws Exception {
        assertTrue(execute("IasPlugin", "check"));
        assertNull(result);
    }

    @Test
    public void recognizeMatAnswersTheSameSuccess() throws Exception {
        File photo = photo("[351]", true, false);
        CardRecognizer recognizer = new CardRecognizer(app.get());
        final JSONObject[] answers = new JSONObject[2];
        recognizer.setRecognizerCallback(new RecognizerCallback() {
            @Override
            public void onSuccess(JSONObject answer) {
                answers[answers[0] == null ? 0 : 1] = answer;
            }

            @Override
            public void onError(int status, String msg) {
                throw new AssertionError(status + " " + msg);
            }
        });
        // the recognizer keeps the host of its last recognize call
        recognizer.recognize(new JSONArray(new Object[] {photo.getPath(), "ssk", server.address()}));
        idleUntil(() -> answers[0] != null);
        recognizer.recognizeMat(Imgcodecs.imread(photo.getPath()));
        idleUntil(() -> answers[1] != null);
        assertCard351(answers[1]);
    }
}
