/*
 * Reads a scanned answer card end to end. The image is scaled and straightened by its black corner
 * squares, checked for dark corners and flipped. Its QR code yields the card number used to fetch
 * the card layout from the server. When the asynchronous reply arrives, the layout drives
 * recognition of the student ID, the choice blocks and the other topics, and the combined JSON
 * goes to the callback. The image field carries the bitmap between steps and is recycled after
 * every error or success report, with errors coded 1 to 8.
 */
package com.milera.iasnative.imgprocess;

import android.content.Context;
import android.graphics.Bitmap;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.zxing.Result;
import com.milera.iasnative.entity.CardCode;
import com.milera.iasnative.entity.Choice;
import com.milera.iasnative.entity.ChoiceResult;
import com.milera.iasnative.entity.Exercise;
import com.milera.iasnative.entity.Item;
import com.milera.iasnative.entity.RecognizerCallback;
import com.milera.iasnative.entity.Result.ExerciseAnswer;
import com.milera.iasnative.entity.Result.ItemAnswer;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;

public class CardRecognizer {

    private Bitmap image;
    private String ssk="YOUR_SSK";
    private String host="http://card-service.example";
    /**
     * Black-pixel counts of the four 30-pixel corner squares, in the order upper-left,
     * upper-right, lower-right, lower-left, filled by recognize.
     */
    private List<Integer> corners=new ArrayList<Integer>();
    private Context context;

    /**
     * Kept from the QR code so recognizeCard can choose the student-ID reader and add the number
     * to cardInfo.
     */
    private int cardnum;

    public static final int RECOGNIZER_NO=1001;//指定一个最大值，让识别器的version<=这个值

    public RecognizerCallback getRecognizerCallback() {
        return recognizerCallback;
    }

    public void setRecognizerCallback(RecognizerCallback recognizerCallback) {
        this.recognizerCallback = recognizerCallback;
    }

    /**
     * Must be set before recognize; when null, results and errors are dropped, though the bitmap
     * is still recycled.
     */
    private RecognizerCallback recognizerCallback;

    public CardRecognizer(Context context) {
        this.context = context;
    }
    public void recognize(JSONArray args) {
        String path;
        try {
            // args[0] is the image path and args[1] the ssk; if either is missing, the call ends
            // with error 1.
            path = args.getString(0);
            ssk=args.getString(1);

            System.out.println("bmpPath = " + path);
        } catch (JSONException e1) {
            e1.printStackTrace();
            sendError(1, "参数错误");
            return ;
        }

        try {
            // args[2], the server host, is optional: a missing or empty value falls back to the
            // default host.
            host=args.getString(2);
            if(host==null||host.isEmpty()){
                host="http://card-service.example";
            }
        } catch (JSONException e) {
            host="http://card-service.example";
        }
        image = ImageUtils.getScaledBitmap(path, 1500, 2000);

        if (image == null) {
            sendError(2, "未找到图片文件");
            return ;
        }

        //Size对应答题卡长宽
        Size size = new Size(1200, 1800);
        image = ImgProcess.correctionBySquare(image, size);//黑缺角定位校正
        if (image == null) {
            //返回错误信息
            sendError(3, "无法校正图片");
            return ;
        }

        // A 30 by 30 corner has 900 pixels, so threshold 315 accepts the image as a card when at
        // least one corner is more than 35% black; otherwise it fails with the same error 3 as
        // straightening.
        corners=getCornersBlackCount(image, 30);
        if (!isCard(315)) {
            sendError(3, "无法校正图片");
            return ;
        }
        // Flip correction runs before the QR scan and all later recognition, which read this
        // corrected bitmap.
        image=ImgProcess.overturnCorrection(image, 30);//翻转校正

        Result result = ImageUtils.scanQRCode(image);

        if (result == null) {
            //返回错误信息
            sendError(4, "未能识别二维码");
            return ;
        } else {
            if(result.getText()==null){
                sendError(4, "未能识别二维码");
                return ;
            }
            System.out.println("二维码信息：" + result.getText());
            try {
                // The QR text must be a JSON array whose first element is an integer card number,
                // e.g. [351] gives cardnum 351; any other text ends with error 5.
                cardnum = new JSONArray(result.getText()).getInt(0);
            } catch (JSONException e) {
                sendError(5,"获取答题卡号失败");
                e.printStackTrace();
                return ;
            }


            // Recognition continues asynchronously from here; recognize returns before any result
            // is sent.
            requestCardCode(cardnum);
        }
    }

    private boolean isCard(int threshold) {
        // Any one corner above the threshold is enough; an empty list returns false.
        for (int i=0;i< corners.size();i++)
        {
            if(corners.get(i)>threshold){
                return true;
            }
        }
        return false;
    }

    /**
     * 统计图片四个角（左上、右上、右下、左下）区域内的黑色像素数
     * @param bitmap
     * @param length 缺角块大小
     */
    private List<Integer> getCornersBlackCount(Bitmap bitmap, int length) {
        List<Integer> corners_list=new ArrayList<Integer>();

        // For a 1200-wide image the right-hand crops start at x = 1170, so each square touches the
        // image edge.
        Bitmap ul = ImgProcess.cropBitmap(bitmap, 0, 0, length, length);
        Bitmap ur=ImgProcess.cropBitmap(bitmap, bitmap.getWidth() - length, 0, length, length);
        Bitmap dr= ImgProcess.cropBitmap(bitmap, bitmap.getWidth() - length, bitmap.getHeight() - length, length, length);
        Bitmap dl = ImgProcess.cropBitmap(bitmap, 0, bitmap.getHeight() - length, length, length);
        corners_list.add(ImgProcess.blackCount(ul));
        corners_list.add(ImgProcess.blackCount(ur));
        corners_list.add(ImgProcess.blackCount(dr));
        corners_list.add(ImgProcess.blackCount(dl));
        return corners_list;
    }

    /**
     * Runs the same pipeline as recognize on an OpenCV matrix copied into an ARGB_8888 bitmap
     * first. It skips the corner black-count test and uses the default host and ssk unless an
     * earlier recognize set them.
     */
    public void recognizeMat(Mat srcMat) {

        image = Bitmap.createBitmap(srcMat.width(), srcMat.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(srcMat, image);

        if (image == null) {
            sendError(2, "未找到图片文件");
            return ;//未找到文件
        } else {
            //Size对应答题卡长宽
            Size size = new Size(1200, 1800);
            image = ImgProcess.correctionBySquare(image, size);
            if (image == null) {//校正失败
                System.out.println("无法校正图片");
                sendError(3, "无法校正图片");
                return ;
            } else {
                image=ImgProcess.overturnCorrection(image, 30);//翻转校正
                Result result = ImageUtils.scanQRCode(image);
                if (result == null) {
                    sendError(4, "未能识别二维码");

                } else {
                    if(result.getText()==null){
                        sendError(4, "未能识别二维码");
                        return ;
                    }
                    System.out.println("二维码信息：" + result.getText());
                    try {
                        cardnum = new JSONArray(result.getText()).getInt(0);
                    }
                    catch (JSONException e) {
                        sendError(5,"获取答题卡号失败");
                        e.printStackTrace();
                        return ;
                    }


                    requestCardCode(cardnum);
                }
            }
        }
    }

    /**
     * 错误时返回错误信息
     * @param type
     * @param msg
     */
    private void  sendError( int type,String msg){

        // Recycles the shared bitmap after reporting, so no step may use image after an error has
        // been sent.
        if(recognizerCallback!=null)
            recognizerCallback.onError(type, msg);
        recycle();

    }

    /**
     * 成功获得结果时返回结果json
     * @param result
     */
    private void sendSuccess(JSONObject result) {

        if(recognizerCallback!=null)
            recognizerCallback.onSuccess(result);
        recycle();
    }






    /**
     * 当获取到二维码，向服务器获取答题卡信息
     *
     * @param cardnum
     */
    private void requestCardCode(int cardnum) {
        //获取卡的信息
        String url=host+"/index.php?r=esapi/exam/getCardInfo";

        // The ssk goes out as a query parameter, so only the masked logUrl is printed.
        StringBuilder urlsb=new StringBuilder(url);

        urlsb.append("&").append("app=").append("YOUR_APP_ID");
        urlsb.append("&").append("ssk=").append(ssk);
        urlsb.append("&").append("cardnum=").append(cardnum);

        // 日志中不输出ssk
        final String logUrl=url+"&app=YOUR_APP_ID&ssk=***&cardnum="+cardnum;

        System.out.println(logUrl);

        //根据获取的cardcode进行识别
        AQuery aQuery = new AQuery(context);
        // The 20000 ms timeout is set through a static setter, so it applies to AQuery requests
        // made after this call, not only this one.
        AjaxCallback.setTimeout(20000);
        aQuery.ajax(urlsb.toString(), JSONObject.class, new AjaxCallback<JSONObject>() {
        @Override
        public void callback(String url, JSONObject object, AjaxStatus status) {
            System.out.println("callback----" + logUrl);
            System.out.println("callback----" + status.getMessage());
            System.out.println("callback----" + status.getCode());
            System.out.println("callback----" + status.getError());

            // Only a status message of "OK" leads to parsing; any other reply ends with error 6,
            // while a null body inside the try becomes error 7.
            if (status.getMessage().equals("OK")) {
                try {

                    JSONObject card = object.getJSONObject("data");
                    String cardcode = card.getString("cardCode");

                    JSONObject cardCodeObject = new JSONObject(cardcode);
                    if(cardCodeObject.has("card")) {
                        JSONObject cardBlock=cardCodeObject.getJSONObject("card");
                        if(cardBlock.has("recognizerNo")) {
                            int version=cardBlock.getInt("recognizerNo");
                            // A layout with recognizerNo 1002 is refused with error 8, while one
                            // without the card block or the key is recognized normally.
                            if(version>RECOGNIZER_NO){
                                sendError(8,"识别器版本过低,无法识别新答题卡");
                                return ;
                            }

                        }
                    }

                    // Throws on a malformed layout, which the catch below turns into error 7.
                    CardCode cardCode = new CardCode(card);
                    // a layout without a card block has no width and is read as portrait
                    if (cardCode.cardInfo.optInt("width") == 1800) {

                        image = ImgProcess.rotateBitmap(image, -90, true);
                    } else {
                        long scaling = System.currentTimeMillis();
                        image = Bitmap.createScaledBitmap(image, 800, 1200, true);
                        System.out.println("createScaledBitmap "+(System.currentTimeMillis()-scaling));
                    }

                    // recognizeCard runs inside this try, so any exception it throws is reported
                    // here as error 7.
                    recognizeCard(cardCode);

                } catch (Exception e){
                    System.out.println("捕获到了识别异常--------------"+e.getMessage());
                    sendError(7, "答题卡识别失败");
                    e.printStackTrace();
                }

            } else {
                sendError(6, "获取答题卡信息失败");
            }

        }

            @Override
            public void failure(int code, String message) {
                System.out.println("请求失败---code = "+code+" message = "+message);
                super.failure(code, message);
            }
        });


    }

    private void recognizeCard(CardCode cardCode) {
        //答题卡识别，转化成json
        ObjectMapper objectMapper=new ObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // One Recognizer serves every block of the card, all read from the bitmap prepared in
        // requestCardCode.
        Recognizer rc = new Recognizer();

        com.milera.iasnative.entity.Result answerResult=new com.milera.iasnative.entity.Result();

        // studentID stays empty when the layout has no student-ID block and becomes "0" when one
        // is present but nothing is read, so the two cases differ in the output.
        String studentID="";
        if(cardCode.studentIDInfo!=null){
            // Card numbers below 352 use the H reader and the rest the V reader; e.g. 351 goes to
            // H, 352 to V.
            if(cardnum<352)
            {
                studentID = rc.recognizeStudentIDH(image, cardCode.studentIDInfo);
            }else {
                studentID = rc.recognizeStudentIDV(image, cardCode.studentIDInfo);
            }
            if(studentID.isEmpty()){
                studentID="0";
            }
        }

        for (int m = 0; m < cardCode.choices.size(); m++) {
            Choice choice = cardCode.choices.get(m);
            List<ChoiceResult> choiceResults = rc.recognizeChoice(image, choice);
            // index walks choiceResults in step with the items of types 1, 6 and 7 across all
            // exercises of this block. Items of other types consume no result, so choiceResults
            // must come in the same order as those items.
            int index = 0;
            List<ExerciseAnswer> exercises = new ArrayList<ExerciseAnswer>();
            for (int i = 0; i < choice.exercise.size(); i++) {
                Exercise exercise = choice.exercise.get(i);
                ExerciseAnswer exerciseAnswer = new ExerciseAnswer(exercise.id, exercise.type, exercise.num);
                List<Item> items = exercise.item;
                for (int j = 0; j < items.size(); j++) {
                    Item item = items.get(j);
                    if (item.type == 1 || item.type == 6 || item.type == 7) {//单选，判断，单项选择
                        ItemAnswer itemAnswer = new ItemAnswer(item.id, item.type, item.num);
                        itemAnswer.optionsnum = item.optionsnum;
                        List<Integer> options = choiceResults.get(index).getMultipleIndex();
                        index++;
                        if (item.optionsIDs.size() > 0) {
                            itemAnswer.optionsIDs = item.optionsIDs;
                            for (int s = 0; s < options.size(); s++) {
                                // Marked positions are mapped to IDs: with optionsIDs [11, 12, 13,
                                // 14] and marks at 0 and 2, option becomes [11, 13].
                                itemAnswer.option.add(item.optionsIDs.get(options.get(s)));
                            }
                        } else {

                            // An item without option IDs aborts the whole card; the exception
                            // reaches the catch in requestCardCode and is reported as error 7.
                            throw new RuntimeException();//未传参
                        }
                        exerciseAnswer.items.add(itemAnswer);
                    }
                }
                exercises.add(exerciseAnswer);
            }
            answerResult.exercises.addAll(exercises);
        }

        // Non-choice topics are appended after all choice exercises, each adding the
        // ExerciseAnswers its recognizer returns.
        for (int i = 0; i < cardCode.topics.size(); i++) {
            answerResult.exercises.addAll(rc.recognizeTopic(image, cardCode.topics.get(i)));

        }
        try {

            // The output has three keys: exam holds the serialized answer tree, cardInfo the
            // layout info with cardnum added, and studentID the string read above.
            cardCode.cardInfo.put("cardnum",cardnum);
            String result=objectMapper.writeValueAsString(answerResult);
            JSONObject cardresult=new JSONObject();
            cardresult.put("exam",new JSONObject(result));
            cardresult.put("cardInfo",cardCode.cardInfo);
            cardresult.put("studentID",studentID);
            sendSuccess(cardresult);

            System.out.println("success callback "+cardresult);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void recycle() {
        // A recycled bitmap can no longer be drawn or read; the next recognize or recognizeMat
        // call assigns a new one.
        if(image!=null){
            image.recycle();
            System.gc();
        }
    }
}
