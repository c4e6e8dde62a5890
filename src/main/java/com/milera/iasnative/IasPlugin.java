/*
 * Exposes card recognition to the Cordova web layer. The "recognize" action hands the call's
 * arguments to a CardRecognizer on Cordova's thread pool. The recognizer answers through a
 * RecognizerCallback made for that call: success sends the result JSON, and failure sends a
 * {status, msg} error. OpenCV is loaded once when the class is initialised, before any action can
 * run.
 */
package com.milera.iasnative;

import com.milera.iasnative.entity.RecognizerCallback;
import com.milera.iasnative.imgprocess.CardRecognizer;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.OpenCVLoader;

public class IasPlugin extends CordovaPlugin {
    /**
     * Overwritten by every execute call; replies go through the context captured for each call,
     * not through this field.
     */
    public CallbackContext callbackContext;
    // One callback a call, bound to that call's context, so that concurrent calls each get
    // their own answer.
    private RecognizerCallback recognizerCallback(final CallbackContext callbackContext) {
        return new RecognizerCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                sendSuccess(callbackContext, result);
            }

            @Override
            public void onError(int errortag, String errorMsg) {
                sendError(callbackContext, errortag, errorMsg);
            }


        };
    }

    static {
        // Runs once at class load; when the OpenCV loader fails only a message is printed, and the
        // native library is loaded only on success.
        if (!OpenCVLoader.initDebug()) {
            System.out.println("OpenCVLoader.initDebug() 失败");
        } else {
            System.loadLibrary("opencv_java");
        }
    }


    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) {
        this.callbackContext=callbackContext;
        boolean isValidAc=false;
        if (action.equals("recognize")) {

            // Recognition does image work and a network request, so it runs off Cordova's calling
            // thread; execute returns true at once and the answer arrives later through
            // callbackContext.
            ExecutorService pool=cordova.getThreadPool();
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    recognize(args, callbackContext);
                }
            });
            isValidAc=true;
        } else if(action.equals("check")){

            // Accepted without sending any result; any other action returns false, which Cordova
            // reports as an invalid action.
            isValidAc=true;

        }
        return isValidAc;
    }

    /**
     * 识别图片中的答题卡
     * @param args
     */
    protected void recognize(JSONArray args, CallbackContext callbackContext) {
        CardRecognizer recognizer=new CardRecognizer(cordova.getActivity());
        recognizer.setRecognizerCallback(recognizerCallback(callbackContext));
        recognizer.recognize(args);
    }


    private void sendError(CallbackContext callbackContext, int errortag, String errorMsg) {
        // Errors carry the recognizer's numeric code under "status" and its message under "msg".
        JSONObject result=new JSONObject();
        try {
            result.put("status",errortag);
            result.put("msg",errorMsg);
            callbackContext.error(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendSuccess(CallbackContext callbackContext, JSONObject result) {
        callbackContext.success(result);
    }
}
