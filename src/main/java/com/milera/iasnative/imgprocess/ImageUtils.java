/*
 * Loads image files scaled to fit a bounding box, and reads QR codes from fixed regions of a page
 * bitmap. getScaledBitmap reads the file size first and swaps the bounds for landscape images. It
 * then decodes with a sample size from calculateSampleSize and resizes to the box from
 * calculateAspectRatio only if the result is still too large. scanQRCode uses isA3, a dark-pixel
 * test on the bottom-left corner, to choose which of two regions to try first. Each region goes
 * through scanningImage, which returns null when no code decodes.
 */
package com.milera.iasnative.imgprocess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

import org.opencv.core.Rect;

public class ImageUtils {

    public static Bitmap getScaledBitmap(String path, int maxW, int maxH) {
        Bitmap bitmap = null;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The first decode only reads the size. An outWidth of -1 (a decode error) or 0 means the
        // file could not be read as an image.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);

        if (bitmapOptions.outWidth <= 0 || bitmapOptions.outHeight <= 0) {
            return null;
        }

        // Swapping makes the larger bound apply to the longer side, e.g. maxW=1000, maxH=1500 with
        // a 3000x2000 image becomes maxW=1500, maxH=1000.
        if (bitmapOptions.outWidth > bitmapOptions.outHeight) {
            int tempWidth = maxW;
            maxW = maxH;
            maxH = tempWidth;
        }

        // The target size comes from the original dimensions. It is used only if the sampled
        // decode below still exceeds the bounds.
        int[] widthHeight = calculateAspectRatio(bitmapOptions.outWidth, bitmapOptions.outHeight, maxW, maxH);

        bitmapOptions.inJustDecodeBounds = false;
        // For 3000x2000 into 1500x1000 the ratios are equal, so the height branch gives 2000/1000
        // = 2.
        bitmapOptions.inSampleSize = calculateSampleSize(
                bitmapOptions.outWidth, bitmapOptions.outHeight, maxW, maxH);
        // Sources wider than 1990 are always at least halved, even when the computed size is 0 or
        // 1 because the image already fits.
        if (bitmapOptions.inSampleSize < 2 && bitmapOptions.outWidth > 1990) {
            bitmapOptions.inSampleSize = 2;
        }
        System.out.println("decodeFile " + bitmapOptions.outWidth + "," + bitmapOptions.outHeight);

        try {
            // On OutOfMemoryError the method returns null, since bitmap has not been assigned yet.
            bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
        } catch (OutOfMemoryError ex) {
            System.out.println("内存爆了");
            return bitmap;
        }

        System.out.println("getScaledBitmap " + widthHeight[0] + "," + widthHeight[1]);

        // The exact resize runs when either side still exceeds its bound. Otherwise the
        // sampled decode is returned as is.
        if (bitmap.getWidth() > maxW || bitmap.getHeight() > maxH) {
            bitmap = Bitmap.createScaledBitmap(bitmap, widthHeight[0],
                    widthHeight[1], true);
        } else {
            System.out.println("un scale");
        }

        return bitmap;
    }

    /**
     * Fits origWidth x origHeight into the box while keeping its ratio. A non-positive bound
     * leaves that side free, and if both are non-positive the original size is returned. Example:
     * 4000x3000 into 1000x1000 has origRatio 1.33 > 1, so height = 1000*3000/4000 = 750, giving
     * {1000, 750}.
     */
    public static int[] calculateAspectRatio(int origWidth, int origHeight, int newWidth, int newHeight) {
        int finalWidth = newWidth;
        int finalHeight = newHeight;

        if (newWidth <= 0 && newHeight <= 0) {
            finalWidth = origWidth;
            finalHeight = origHeight;
        } else if (newWidth > 0 && newHeight <= 0) {
            finalHeight = (newWidth * origHeight) / origWidth;
        } else if (newWidth <= 0 && newHeight > 0) {
            finalWidth = (newHeight * origWidth) / origHeight;
        } else {
            double newRatio = newWidth / (double) newHeight;
            double origRatio = origWidth / (double) origHeight;

            if (origRatio > newRatio) {
                finalHeight = (newWidth * origHeight) / origWidth;
            } else if (origRatio < newRatio) {
                finalWidth = (newHeight * origWidth) / origHeight;
            }
        }

        return new int[]{finalWidth, finalHeight};
    }

    /**
     * Divides along the side that limits the fit. Integer division truncates, so a source smaller
     * than the destination yields 0. Example: 3000x2000 into 1000x1500 has ratio 1.5 > 0.67, so
     * 3000/1000 = 3.
     */
    public static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        float inWidth = srcWidth;
        float inHeight = srcHeight;
        int inSampleSize;
        float aspectRatio = inWidth / inHeight;

        float dstAspectRatio = dstWidth / (float) dstHeight;

        if (aspectRatio > dstAspectRatio) {
            inSampleSize = srcWidth / dstWidth;
        } else {
            inSampleSize = srcHeight / dstHeight;
        }

        return inSampleSize;
    }

    /**
     * The OpenCV Rect arguments are x, y, width, height. The top-right quarter-by-quarter region
     * is passed to scaleBitmap with factor 2.0. The top-left region, 60% wide and 20% tall, is
     * cropped unchanged.
     */
    public static Result scanQRCode(Bitmap bitmap) {
        Rect qcRect;
        Bitmap bmp;
        Result result;
        // Pages that pass isA3 try the top-right region first, and all others try the top-left
        // region first.
        if (ImageUtils.isA3(bitmap)) {
            qcRect = new Rect((int)(bitmap.getWidth() * 0.75), 0,
                    (int)(bitmap.getWidth() * 0.25),(int) (bitmap.getHeight() *0.25));
            bmp = ImgProcess.scaleBitmap(bitmap, qcRect, 2.0F);
            result = scanningImage(bmp);
            if (result == null) {
                qcRect = new Rect(0, 0,
                        (int)(bitmap.getWidth() * 0.6), (int) (bitmap.getHeight() * 0.2));
                bmp = ImgProcess.cropBitmap(bitmap, qcRect);
                result = scanningImage(bmp);
            }
        } else {
            qcRect = new Rect(0, 0,
                    (int)(bitmap.getWidth() * 0.6), (int) (bitmap.getHeight() * 0.2));
            bmp = ImgProcess.cropBitmap(bitmap, qcRect);
            result = scanningImage(bmp);
            if (result == null) {
                qcRect = new Rect((int)(bitmap.getWidth() * 0.75), 0,
                        (int)(bitmap.getWidth() * 0.25),(int) (bitmap.getHeight() *0.25));
                bmp = ImgProcess.scaleBitmap(bitmap, qcRect, 2.0F);
                result = scanningImage(bmp);
            }
        }
        // Only the bitmap from the last attempt is recycled here. The input bitmap stays with the
        // caller.
        bmp.recycle();
        return result;
    }

    public static Result scanningImage(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }

        int bmpw = bmp.getWidth();
        int bmph = bmp.getHeight();
        int[] data = new int[bmpw * bmph];
        // Copies every pixel as an ARGB int, row by row, with the stride equal to the width.
        bmp.getPixels(data, 0, bmpw, 0, 0, bmpw, bmph);
        return scanningImage(bmpw, bmph, data);
    }

    /**
     * Not-found, format and checksum failures all return null, so callers cannot tell them apart.
     */
    public static Result scanningImage(int bmpw,int bmph,int[] data) {
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
        RGBLuminanceSource source = new RGBLuminanceSource(bmpw, bmph, data); // 新建一个RGBLuminanceSource对象
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source)); // 将图片转换成二进制图片
        QRCodeReader reader = new QRCodeReader(); // 初始化解析对象
        try {
            return reader.decode(binaryBitmap, hints); // 开始解析
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isA3(Bitmap bitmap) {
        if (bitmap == null)
            return false;

        // Counts dark pixels in the bottom-left corner square
        int size = 30;
        Bitmap detectingBL = ImgProcess.cropBitmap(bitmap, 0, bitmap.getHeight() - size, size, size);
        // 30*30*0.35 = 315.0, so at least 316 of the 900 pixels must count as black for the result
        // to be true.
        double maxCount = size * size * 0.35;
        int count = ImgProcess.blackCount(detectingBL);
        return count > maxCount;
    }
}
