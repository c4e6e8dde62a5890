/*
 * Binarizes a photographed rectangular sheet, finds its four corners and warps it upright using
 * Android bitmaps and OpenCV, and also probes pixel regions on int gray matrices.
 * correctionBySquare and correctionBySquare2 take corners from findFourCorners, order them
 * top-left, top-right, bottom-right, bottom-left with sortFourCorners, and pass them to
 * warpPerspective, which relies on that order. correctionByLines builds the same four points from
 * the outermost Hough lines instead. getFinalMat and getBmpMat produce the [row][column] matrix
 * that scanColorZone grows over strip by strip through getIncreaseRect, which enlarges the
 * caller's Rect in place. blackCount and overturnCorrection use that scan to decide on a
 * 180-degree turn.
 */
package com.milera.iasnative.imgprocess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * All members are static, and the class keeps no state between calls apart from the two constants
 * at its end.
 */
public class ImgProcess {

    /**
     * 将bmp转化为灰度值组合成的int型一维数组
     *
     * @param bitmap 一个黑白二值图
     * @return 灰度值组合成的int型一维数组
     */
    public static int[] getGrayPixels(Bitmap bitmap) {
        // Reads every pixel as packed ARGB, then overwrites each entry of the same array with its
        // weighted luminance 0.3R + 0.59G + 0.11B, truncated to int, so the returned values lie in
        // 0..255 with no alpha. For opaque pure red, 0xFFFF0000, R is 255 and the result is 76.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];

        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                // Row-major index with stride w, matching the stride given to getPixels. The masks
                // strip alpha before shifting, so the sign bit of an opaque pixel does not leak
                // into R.
                int pixel = w * i + j;
                int R = (pixels[pixel] & 0xff0000) >> 16; // 提取R分量
                int G = (pixels[pixel] & 0xff00) >> 8; // 提取G分量
                int B = (pixels[pixel] & 0xff); //提取B分量
                int Gray = (int) (R * 0.3 + G * 0.59 + B * 0.11);
                pixels[w * i + j] = Gray;
            }
        }
        return pixels;
    }

    /**
     * Uses the same luminance as getGrayPixels, but packs each gray value back into an opaque
     * pixel with equal R, G and B. For example, gray 76 becomes 0xFF4C4C4C. The pixels go into a
     * new RGB_565 bitmap, which stores fewer than 8 bits per channel.
     */
    public static Bitmap convertGreyImg(Bitmap img) {
        int width = img.getWidth();
        int height = img.getHeight();
        int[] pixels = new int[width * height];
        img.getPixels(pixels, 0, width, 0, 0, width, height);
        int Gray;
        for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width; ++j) {
                int pixel = width * i + j;
                int R = (pixels[pixel] & 0xff0000) >> 16; // 提取R分量
                int G = (pixels[pixel] & 0xff00) >> 8; // 提取G分量
                int B = (pixels[pixel] & 0xff); //提取B分量
                Gray = (int) (R * 0.3 + G * 0.59 + B * 0.11);
                Gray = 0xff000000 | (Gray << 16) | (Gray << 8) | Gray;
                pixels[width * i + j] = Gray;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Produces the [row][column] gray matrix that scanColorZone and scanLineH index as
     * array[y][x]. The weights match getGrayPixels, and the input bitmap is only read.
     */
    public static int[][] getBmpMat(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[][] bmpGray = new int[height][width];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int pixel = width * i + j;
                int R = (pixels[pixel] & 0xff0000) >> 16; // 提取R分量
                int G = (pixels[pixel] & 0xff00) >> 8; // 提取G分量
                int B = (pixels[pixel] & 0xff); //提取B分量
                int Gray = (int) (R * 0.3 + G * 0.59 + B * 0.11);
                bmpGray[i][j] = Gray;

            }
        }
        return bmpGray;
    }

    /*
     *Imgproc.cvtColor 颜色转换
     */
    public static void gray(Mat src, Mat des, int type) {
        // Converts from a four-channel BGRA layout to gray, with type passed as the destination
        // channel count; every caller in this class passes 1.
        Imgproc.cvtColor(src, des, Imgproc.COLOR_BGRA2GRAY, type);
    }

    /*
    * 自定义阈值处理
    * */
    public static void threshold(Mat src, Mat des, double threshold) {
        // A color source is first grayed into des, and thresholding then runs on des in place, so
        // des doubles as scratch. Pixels strictly above threshold become 255 and the rest 0: with
        // threshold 128, a value of 128 becomes 0 and 129 becomes 255.
        if (src.channels() != 1) {
            gray(src, des, 1);
            src = des;
        }
        Imgproc.threshold(src, des, threshold, 255, Imgproc.THRESH_BINARY);
    }

    /*
    * 自适应阈值处理
    * */
    public static void adaptiveThreshold(Mat src, Mat des) {
        // Block size 35 matches the literal used in correctionByLines and correctionBySquare2;
        // getFinalMat relies on this overload.
        adaptiveThreshold(src, des, 35);
    }

    /**
     * Each pixel is compared with the mean of its block-by-block neighborhood minus 8. It becomes
     * 255 when above that level and 0 otherwise, so with a local mean of 100, a pixel of 93 turns
     * white and 92 turns black. OpenCV requires block to be odd and greater than 1. A color input
     * is grayed into des first and thresholded there in place.
     */
    public static void adaptiveThreshold(Mat src, Mat des, int block) {
        if (src.channels() != 1) {
            //转化灰度图像
            gray(src, des, 1);
            Imgproc.adaptiveThreshold(des, des, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                    Imgproc.THRESH_BINARY, block, 8);
        } else {
            Imgproc.adaptiveThreshold(src, des, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                    Imgproc.THRESH_BINARY, block, 8);
        }
    }

    /*
     * 透视矫正
     * getPerspectiveTransform 取得透视变换矩阵
     * warpPerspective 应用透视变换矩阵
     */
    public static Mat warpPerspective(Mat inputMat, List<Point> corners, Size size) {
        // corners must hold at least four points in the order top-left, top-right, bottom-right,
        // bottom-left, as sortFourCorners returns them. They are packed as float pairs into 4x1
        // two-channel Mats, the form getPerspectiveTransform takes.
        Mat startM = new Mat(4, 1, CvType.CV_32FC2);
        Mat endM = new Mat(4, 1, CvType.CV_32FC2);
        Mat outputMat = Mat.zeros(size, CvType.CV_32FC2);
        double w = size.width;
        double h = size.height;
        double[] dstData;

        double[] srcData = new double[]{
                corners.get(0).x, corners.get(0).y,
                corners.get(1).x, corners.get(1).y,
                corners.get(2).x, corners.get(2).y,
                corners.get(3).x, corners.get(3).y,
        };

        startM.put(0, 0, srcData);
        // A wide quad is mapped a quarter turn clockwise: top-left goes to (w,0), top-right to
        // (w,h), bottom-right to (0,h) and bottom-left to (0,0), so its top edge becomes the right
        // edge. With size 500x800, a quad whose top edge is 800 long lands on the 800-high right
        // side. This matches correctionBySquare2 swapping width and height for wide quads.
        if (isHorizontal(corners)) {
            dstData = new double[]{
                    w, 0, w, h, 0, h, 0, 0
            };
            endM.put(0, 0, dstData);
        } else {
            dstData = new double[]{
                    0, 0, w, 0, w, h, 0, h
            };
            endM.put(0, 0, dstData);
        }
        // The warped image takes its dimensions from outputMat, which means from size. OpenCV
        // gives the result the type of inputMat, so the zero Mat only supplies dimensions.
        Mat perspectiveTransform = Imgproc.getPerspectiveTransform(startM, endM);
        Imgproc.warpPerspective(inputMat, outputMat,
                perspectiveTransform, outputMat.size());
        return outputMat;
    }

    /**
     * Returns a new, rotated bitmap.
     *
     * @param bitmap
     * @param rotationAngleDegree The angle to rotate the image by.
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationAngleDegree, boolean recycle) {
        //A multiple of 360 leaves the image unchanged
        if (rotationAngleDegree % 360 != 0) {
            // createBitmap shifts the rotated pixels back into view with filtering on, so a
            // 90-degree turn of a 400x300 bitmap gives a 300x400 one. Negative angles such as -90
            // also rotate.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix mtx = new Matrix();
            mtx.postRotate(rotationAngleDegree);
            Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
            //Recycle the source only if a new bitmap was created
            if (recycle && target != bitmap) {
                bitmap.recycle();
            }
            // When recycle is set and a new bitmap came back, the caller's original has been
            // recycled and must not be used again.
            bitmap = target;
        }
        return bitmap;
    }

    /**
     * A request covering the whole bitmap returns the same instance. Only the right and bottom
     * edges are checked. A negative x or y is clamped to 0 while width and height are kept, so x =
     * -5 with width 100 copies columns 0 to 99.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        Bitmap target = bitmap;
        if (x != 0 || y != 0 || width != target.getWidth() || height != target.getHeight()) {
            if (x + width > target.getWidth()) {
                throw new IllegalArgumentException("x + width must be <= bitmap.width()");
            }
            if (y + height > target.getHeight()) {
                throw new IllegalArgumentException("y + height must be <= bitmap.height()");
            }
            target = Bitmap.createBitmap(target, x < 0 ? 0 : x, y < 0 ? 0 : y, width, height);
        }
        return target;
    }

    /**
     * A null rect or a null bitmap returns the input as it is; otherwise the rules match the int
     * overload above.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        Bitmap target = bitmap;
        if (rect != null) {
            if (target != null && (rect.x != 0 || rect.y != 0 || rect.width != target.getWidth() || rect.height != target.getHeight())) {
                if (rect.x + rect.width > target.getWidth()) {
                    throw new IllegalArgumentException("x + width must be <= bitmap.width()");
                }
                if (rect.y + rect.height > target.getHeight()) {
                    throw new IllegalArgumentException("y + height must be <= bitmap.height()");
                }
                target = Bitmap.createBitmap(target, rect.x < 0 ? 0 : rect.x, rect.y < 0 ? 0 : rect.y, rect.width, rect.height);
            }
        }
        return target;
    }

    /**
     * Unlike the bitmap overloads, this returns a region-of-interest Mat that shares pixels with
     * src, so writing into the result changes src. A full-frame request returns src itself.
     */
    public static Mat cropBitmap(Mat src, int x, int y, int width, int height) {
        Mat target = src;
        if (x != 0 || y != 0 || width != target.width() || height != target.height()) {
            if (x + width > target.width()) {
                throw new IllegalArgumentException("x + width must be <= src.width()");
            }
            if (y + height > target.height()) {
                throw new IllegalArgumentException("y + height must be <= src.height()");
            }
            Rect rect = new Rect(x < 0 ? 0 : x, y < 0 ? 0 : y, width, height);
            target = new Mat(target, rect);
        }
        return target;
    }

    /**
     * 计算4个坐标的中心点
     *
     * @param corners
     * @return
     */
    public static Point computePointsCenter(List<Point> corners) {
        // Averages the points and rounds each coordinate up, so (0,0), (10,0), (10,5), (0,5) give
        // (5, 2.5) and then (5, 3). A null or empty list yields (0,0). sortFourCorners compares y
        // against this rounded value.
        Point point = new Point(0.0, 0.0);
        if (corners != null && corners.size() > 0) {
            for (Point p : corners) {
                point.x += p.x;
                point.y += p.y;
            }
            point.x /= corners.size();
            point.y /= corners.size();
            point.x = Math.ceil(point.x);
            point.y = Math.ceil(point.y);
        }
        return point;
    }

    /**
     * Returns a straightened copy of the binarized image, not of the original colors, at the given
     * size. It returns null when the Hough step finds no horizontal or no vertical segment.
     */
    public static Bitmap correctionByLines(Bitmap bitmap, Size size) {
        Mat src = new Mat();
        Mat des = new Mat();
        List<Line> horizontals = new ArrayList<>();
        List<Line> verticals = new ArrayList<>();
        List<Point> curves = new ArrayList<>();
        Mat lines = new Mat();
        Scalar color = new Scalar(255, 0, 0);

        //MARK -- 1. 预处理,转化成二值图像
        Utils.bitmapToMat(bitmap, src);
        Imgproc.cvtColor(src, src, Imgproc.COLOR_BGRA2GRAY, 1);

        // Block 35 and offset 8 match adaptiveThreshold's defaults. The result overwrites src,
        // which is the image later warped into the output.
        Imgproc.adaptiveThreshold(src, src, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                Imgproc.THRESH_BINARY, 35, 8);
        //MARK -- 2. 使用边缘检测
        int threshold1 = 15;
        int threshold2 = 45;
        // Canny edges with gradient above 45 start a contour and ones above 15 extend it, using
        // aperture 3 and the L1 gradient. The probabilistic Hough step that follows needs 10 votes
        // and a segment length of at least a fifth of the width (200 px for a 1000-px-wide image),
        // and joins gaps up to 15 px.
        Imgproc.Canny(src, des, threshold1, threshold2, 3, false);

        //MARK -- 3. 查找线条检测 霍夫
        Imgproc.HoughLinesP(des, lines, 1, 0.017453292222222222, 10, src.width() / 5, 15);
        //MARK -- 4. 查找最外围的4条线条
        Imgproc.cvtColor(des, des, Imgproc.COLOR_GRAY2BGRA, 4);
        System.out.println("HoughLinesP " + lines.rows() + "," + lines.cols());
        double dx, dy;
        // Reads lines as one row per line, each holding x1, y1, x2, y2.
        for (int i = 0; i < lines.rows(); i++) {
            double[] points = lines.get(i, 0);
            dx = points[0] - points[2];
            dy = points[1] - points[3];
            Point s = new Point(points[0], points[1]);
            Point e = new Point(points[2], points[3]);
            Line l = new Line(s, e);
            // A segment whose x extent exceeds its y extent is horizontal; an exact 45-degree
            // segment such as (0,0)-(10,10) falls to verticals.
            if (Math.abs(dx) > Math.abs(dy)) {
                horizontals.add(l);
            } else {
                verticals.add(l);
            }
            Imgproc.line(des, s, e, color, 2);
        }
        // Without a horizontal and a vertical line there are no corners to straighten by.
        if (horizontals.isEmpty() || verticals.isEmpty()) {
            return null;
        }
        //排序横线和竖线
        sortLines(horizontals, HORIZONTAL);
        // After sorting, index 0 holds the top-most horizontal and the left-most vertical by
        // midpoint, and the last index holds the bottom-most and right-most; these four outermost
        // lines frame the corners.
        sortLines(verticals, VERTICAL);
        color = new Scalar(255, 255, 0);
        Imgproc.line(des, horizontals.get(0).start, horizontals.get(0).end, color, 2);
        Imgproc.line(des, horizontals.get(horizontals.size() - 1).start, horizontals.get(horizontals.size() - 1).end, color, 2);
        Imgproc.line(des, verticals.get(0).start, verticals.get(0).end, color, 2);
        Imgproc.line(des, verticals.get(verticals.size() - 1).start, verticals.get(verticals.size() - 1).end, color, 2);
        //通过线条求出4个交点
        curves.add(computeIntersect(horizontals.get(0), verticals.get(0)));
        // The intersections are added as top-left, top-right, bottom-right, bottom-left, the order
        // warpPerspective expects.
        curves.add(computeIntersect(horizontals.get(0), verticals.get(verticals.size() - 1)));
        curves.add(computeIntersect(horizontals.get(horizontals.size() - 1), verticals.get(verticals.size() - 1)));
        curves.add(computeIntersect(verticals.get(0), horizontals.get(horizontals.size() - 1)));
        for (int i = 0; i < curves.size(); i++) {
            Imgproc.circle(des, curves.get(i), 10, color);
        }
        //矫正形状
        src = ImgProcess.warpPerspective(src, curves, size);
        // The output bitmap reuses the input's config, and matToBitmap fills it from the
        // single-channel warped Mat.
        Bitmap desBitmap = Bitmap.createBitmap(src.width(), src.height(), bitmap.getConfig());
        Utils.matToBitmap(src, desBitmap);

        return desBitmap;
    }

    /**
     * Sorts arr in place in ascending order, so afterwards the first element has the smallest
     * midpoint coordinate and the last the largest; correctionByLines reads both ends.
     */
    public static void sortLines(List<Line> arr, final int type) {
        Collections.sort(arr, new Comparator<Line>() {
            @Override
            public int compare(Line line1, Line line2) {
                // HORIZONTAL orders by center y and VERTICAL by center x. Any other type compares
                // everything as equal, and the stable sort keeps the input order.
                double pt1 = 0.0;
                double pt2 = 0.0;
                if (type == HORIZONTAL) {
                    pt1 = line1.center.y;
                    pt2 = line2.center.y;
                } else if (type == VERTICAL) {
                    pt1 = line1.center.x;
                    pt2 = line2.center.x;
                }
                int ret = 0;
                if (pt1 > pt2) {
                    ret = 1;
                } else if (pt1 < pt2) {
                    ret = -1;
                }
                return ret;
            }
        });
    }

    /**
     * 去掉面积不在minSize和maxsize之间的轮廓
     *
     * @param contours
     * @param minSize
     * @param maxsize
     * @return
     */
    public static List<MatOfPoint2f> wipeSmallContours(List<MatOfPoint> contours, int minSize, int maxsize) {
        // Keeps contours whose absolute area lies within minSize..maxsize inclusive and returns
        // float-point copies, the type approxPolyDP and pointPolygonTest take later; the input
        // list is not changed. For a 1000x800 image, findFourCorners passes 160000 and 760000.
        List<MatOfPoint2f> list = new ArrayList<MatOfPoint2f>();
        for (int i = 0; i < contours.size(); i++) {
            MatOfPoint temp = contours.get(i);
            double area = Math.abs(Imgproc.contourArea(temp));
            if (area <= maxsize && area >= minSize) {
                list.add(pointToPoint2f(temp));
            }
        }
        return list;
    }

    /**
     * 去掉面积不在minSize和maxsize之间的轮廓
     *
     * @param contours
     * @param minSize
     * @param maxsize
     * @return
     */
    public static List<MatOfPoint> filterContours(List<MatOfPoint> contours, int minSize, int maxsize) {
        // Uses the same inclusive area window as wipeSmallContours, but keeps the original
        // MatOfPoint objects and takes the area as returned, without Math.abs.
        List<MatOfPoint> list = new ArrayList<MatOfPoint>();
        for (int i = 0; i < contours.size(); i++) {
            MatOfPoint temp = contours.get(i);
            double area = Imgproc.contourArea(temp);
            if (area <= maxsize && area >= minSize) {
                list.add(temp);
            }
        }
        return list;
    }

    /**
     * pointPolygonTest with distance enabled returns a signed distance that is positive inside, so
     * only contours strictly containing center survive. Of those, the one with the smallest area
     * is returned alone in a new list. At least one contour must contain center, because the first
     * survivor seeds the minimum.
     */
    public static List<MatOfPoint> findAllInsideContour(Point center, List<MatOfPoint2f> contours) {
        List<MatOfPoint2f> templist = new ArrayList<MatOfPoint2f>();
        List<MatOfPoint> returnlist = new ArrayList<MatOfPoint>();
        Log.i("test_tag", "x=" + center.x);
        Log.i("test_tag", "y=" + center.y);
        for (MatOfPoint2f temp : contours) {
            double d = Imgproc.pointPolygonTest(temp, center, true);
            if (d > 0) {
                Log.i("test_tag", "d>>>=" + d);
                templist.add(temp);
            }
        }
        int index = 0;
        // Ties keep the earlier contour, because only a strictly smaller area replaces the current
        // pick.
        double temp_area = Math.abs(Imgproc.contourArea(templist.get(0)));
        for (int i = 0; i < templist.size(); i++) {
            double area = Math.abs(Imgproc.contourArea(templist.get(i)));
            if (temp_area > area) {
                temp_area = area;
                index = i;
            }
        }
        returnlist.add(new MatOfPoint(templist.get(index).toArray()));
        return returnlist;
    }

    /**
     * Copies the integer points into a float-point contour through an array, so the two objects do
     * not share data.
     */
    public static MatOfPoint2f pointToPoint2f(MatOfPoint temp) {
        return new MatOfPoint2f(temp.toArray());
    }

    /**
     * 计算两条非平行线的交点坐标
     *
     * @param l1
     * @param l2
     * @return
     */
    public static Point computeIntersect(Line l1, Line l2) {
        // Intersects the infinite lines through each segment using the two-point determinant form;
        // d is zero for parallel or coincident lines, and null is then returned. For (0,0)-(10,0)
        // with (5,-5)-(5,5): d = (-10)(-10) = 100, x = 500/100 = 5 and y = 0, giving (5,0). The
        // point may lie outside both segments.
        Point pt = null;
        //L1 的直线方程(x1,y1)(x2,y2)
        double x1 = l1.start.x;
        double x2 = l1.end.x;
        double y1 = l1.start.y;
        double y2 = l1.end.y;
        //L2 的直线方程(x3,y3)(x4,y4)
        double x3 = l2.start.x;
        double x4 = l2.end.x;
        double y3 = l2.start.y;
        double y4 = l2.end.y;
        //计算直线方程交点
        double d = ((x1 - x2) * (y3 - y4)) - ((y1 - y2) * (x3 - x4));
        System.out.println("d = " + d);
        if (d != 0) {
            pt = new Point();
            pt.x = ((x1 * y2 - y1 * x2) * (x3 - x4) - (x1 - x2) * (x3 * y4 - y3 * x4)) / d;
            pt.y = ((x1 * y2 - y1 * x2) * (y3 - y4) - (y1 - y2) * (x3 * y4 - y3 * x4)) / d;
            System.out.println("pt.x = " + pt.x);
            System.out.println("pt.y = " + pt.y);
        }
        return pt;
    }

    /**
     * 将所有的线画到des上
     *
     * @param des
     * @param lines
     */
    public static void drawLine(Mat des, Mat lines) {
        // Expects the row-per-segment layout HoughLinesP writes, reading x1, y1, x2, y2 from
        // column 0 of each row, and draws each segment 3 px thick.
        Scalar color = new Scalar(255, 0, 0);
        for (int i = 0; i < lines.rows(); i++) {
            double[] points = lines.get(i, 0);

            Point s = new Point(points[0], points[1]);
            Point e = new Point(points[2], points[3]);

            Imgproc.line(des, s, e, color, 3);
        }
    }

    /**
     * 线条结构
     */
    public static class Line {
        /**
         * Endpoints are stored as given. center is their midpoint, computed once in the
         * constructor and read by sortLines; it is not recomputed if start or end is reassigned.
         */
        Point start;
        Point end;
        Point center;

        public Line(Point s, Point e) {
            this.start = s;
            this.end = e;
            this.center = new Point((s.x + e.x) / 2, (s.y + e.y) / 2);
        }
    }

    /**
     * Blur an image
     *
     * @param bitmap
     * @param pixels
     * @return
     */
    public static Bitmap blur(Bitmap bitmap, int pixels) {
        // Create a new bitmap for our final result, using the same config as the source
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        // Produces a grayscale box blur of the same size: each pixel becomes the mean of the
        // pixels-by-pixels window around it, so pixels 4 averages 16 values. The source bitmap is
        // only read.
        Mat src = new Mat();
        // convert your previous picture into 'gray'
        Utils.bitmapToMat(bitmap, src);
        Imgproc.cvtColor(src, src, Imgproc.COLOR_BGRA2GRAY, 1);
        // Blur the image with a box filter
        Imgproc.blur(src, src, new Size(pixels, pixels));
        Utils.matToBitmap(src, result);

        return result;
    }

    /**
     * Works in place. A multi-channel mat is grayed first, so afterwards it has one channel.
     * getFinalMat calls this with a 4x4 window.
     */
    public static void blur(Mat mat, int pixels) {
        if (mat.channels() != 1) {
            gray(mat, mat, 1);
        }
        Imgproc.blur(mat, mat, new Size(pixels, pixels));
    }

    /**
     * Uses a default step of 3 pixels per growth; begin and end bound an inclusive value range.
     */
    public static List<Point> scanColorZone(int[][] array, int begin, int end, Rect startRect, int maxWidth, int maxHeight) {
        return scanColorZone(array, begin, end, startRect, maxWidth, maxHeight, 3);
    }

    /**
     * The single-value forms pass color as both bounds, so only exact matches count.
     */
    public static List<Point> scanColorZone(int[][] array, int color, Rect startRect, int maxWidth, int maxHeight, int increase) {
        return scanColorZone(array, color, color, startRect, maxWidth, maxHeight, increase);
    }

    public static List<Point> scanColorZone(int[][] array, int color, Rect startRect, int maxWidth, int maxHeight) {
        return scanColorZone(array, color, color, startRect, maxWidth, maxHeight, 3);
    }

    /**
     * 扫描同一个颜色的区域 返回区域的所有点的坐标
     *
     * @param array       存放颜色和位置的二维数组
     * @param begin       开始颜色
     * @param end         结束颜色
     * @param startRect   扫描区域
     * @param maxWidth    扫描的最大区域
     * @param maxHeight   扫描的最大区域
     * @param increaseNum 每次扩大的范围
     * @return 返回区域内所有点的坐标
     */
    public static List<Point> scanColorZone(int[][] array, int begin, int end, Rect startRect,
                                            int maxWidth, int maxHeight, int increaseNum) {
        // Scans startRect, clipped to the array, for values in begin..end. It then grows the
        // region while matches touch its border: each side flag asks for one more strip of
        // increaseNum on that side, and only the new strip is scanned. The Rect passed in is the
        // one being grown, so the caller's startRect ends enlarged. array must have at least one
        // row.
        List<Point> points = new ArrayList<>();
        boolean isLeft = false;
        boolean isTop = false;
        boolean isRight = false;
        boolean isBottom = false;
        int width = array[0].length;
        int height = array.length;
        Rect rect = startRect;
        Rect scanRect = new Rect();
        // Type 0 copies rect into scanRect and clips it, so a startRect larger than the array
        // scans only the overlap.
        getIncreaseRect(rect, scanRect, 0, increaseNum, width, height);
        for (int i = scanRect.x, xlen = scanRect.x + scanRect.width; i < xlen; i++) {
            for (int j = scanRect.y, ylen = scanRect.y + scanRect.height; j < ylen; j++) {
                if (array[j][i] >= begin && array[j][i] <= end) {
                    //扫描出现在边上的目标颜色像素,需要再次扫描一次
                    if (!isLeft && i == scanRect.x) {
                        isLeft = true;
                    }
                    if (!isTop && j == scanRect.y) {
                        isTop = true;
                    }
                    if (!isRight && i == scanRect.x + scanRect.width - 1) {
                        isRight = true;
                    }
                    if (!isBottom && j == scanRect.y + scanRect.height - 1) {
                        isBottom = true;
                    }
                    points.add(new Point(i, j));
                }
            }
        }
        // Each pass handles top, bottom, left and right in that order. A strip re-arms its outer
        // side and the two sides across it, never the side facing already scanned pixels. With
        // increaseNum 3 and rect (10,10,20,20), a top strip scans (10,7,20,3) and rect becomes
        // (10,7,20,23); a match on row 7 sets isTop again. Strips beyond the array edge are empty,
        // set no flags and end growth there.
        while (isBottom || isLeft || isRight || isTop) {
            if (isTop) {
                isTop = false;
                getIncreaseRect(rect, scanRect, 1, increaseNum, width, height);
                for (int i = scanRect.x, xlen = scanRect.x + scanRect.width; i < xlen; i++) {
                    for (int j = scanRect.y, ylen = scanRect.y + scanRect.height; j < ylen; j++) {
                        if (array[j][i] >= begin && array[j][i] <= end) {
                            //扫描出现在边上的目标颜色像素,需要再次扫描一次
                            if (!isLeft && i == scanRect.x) {
                                isLeft = true;
                            }
                            if (!isTop && j == scanRect.y) {
                                isTop = true;
                            }
                            if (!isRight && i == scanRect.x + scanRect.width - 1) {
                                isRight = true;
                            }
                            points.add(new Point(i, j));
                        }
                    }
                }
                // The stop test uses the unclipped rect: once its height reaches maxHeight, both
                // vertical flags are cleared even if matches continue, and width with maxWidth
                // does the same for left and right. With increaseNum 0 every strip is empty, so
                // only the first scan counts, which blackCount uses.
                if (rect.height >= maxHeight) {
                    isTop = false;
                    isBottom = false;
                }
            }
            if (isBottom) {
                isBottom = false;
                getIncreaseRect(rect, scanRect, 2, increaseNum, width, height);
                for (int i = scanRect.x, xlen = scanRect.x + scanRect.width; i < xlen; i++) {
                    for (int j = scanRect.y, ylen = scanRect.y + scanRect.height; j < ylen; j++) {
                        if (array[j][i] >= begin && array[j][i] <= end) {
                            //扫描出现在边上的目标颜色像素,需要再次扫描一次
                            if (!isLeft && i == scanRect.x) {
                                isLeft = true;
                            }
                            if (!isRight && i == scanRect.x + scanRect.width - 1) {
                                isRight = true;
                            }
                            if (!isBottom && j == scanRect.y + scanRect.height - 1) {
                                isBottom = true;
                            }
                            points.add(new Point(i, j));
                        }
                    }
                }
                if (rect.height >= maxHeight) {
                    isBottom = false;
                    isTop = false;
                }

            }
            if (isLeft) {
                isLeft = false;
                getIncreaseRect(rect, scanRect, 3, increaseNum, width, height);
                for (int i = scanRect.x, xlen = scanRect.x + scanRect.width; i < xlen; i++) {
                    for (int j = scanRect.y, ylen = scanRect.y + scanRect.height; j < ylen; j++) {
                        if (array[j][i] >= begin && array[j][i] <= end) {
                            //扫描出现在边上的目标颜色像素,需要再次扫描一次
                            if (!isLeft && i == scanRect.x) {
                                isLeft = true;
                            }
                            if (!isTop && j == scanRect.y) {
                                isTop = true;
                            }
                            if (!isBottom && j == scanRect.y + scanRect.height - 1) {
                                isBottom = true;
                            }
                            points.add(new Point(i, j));
                        }
                    }
                }
                if (rect.width >= maxWidth) {
                    isLeft = false;
                    isRight = false;
                }
            }
            if (isRight) {
                isRight = false;
                getIncreaseRect(rect, scanRect, 4, increaseNum, width, height);
                for (int i = scanRect.x, xlen = scanRect.x + scanRect.width; i < xlen; i++) {
                    for (int j = scanRect.y, ylen = scanRect.y + scanRect.height; j < ylen; j++) {
                        if (array[j][i] >= begin && array[j][i] <= end) {
                            //扫描出现在边上的目标颜色像素,需要再次扫描一次
                            if (!isTop && j == scanRect.y) {
                                isTop = true;
                            }
                            if (!isRight && i == scanRect.x + scanRect.width - 1) {
                                isRight = true;
                            }
                            if (!isBottom && j == scanRect.y + scanRect.height - 1) {
                                isBottom = true;
                            }
                            points.add(new Point(i, j));
                        }
                    }
                }
                if (rect.width >= maxWidth) {
                    isRight = false;
                    isLeft = false;
                }
            }
        }
        return points;
    }

    /**
     * 扩大原区域的范围,扩大的方法为,
     * 往上或往下扩大(减小y,增加高度),
     * 往左或往右扩大(减小x,增加宽度)
     *
     * @param srcRect   原区域,需要扩大的地方
     * @param scanRect  被扫描的区域,扩大后新增的部分
     * @param type      0为原来区域,1为上方增大,2为下方增大,3为左边增大,4为右边增大
     * @param increase  扩大多少
     * @param maxWidth  扫描的最大范围
     * @param maxHeight 扫描的最大范围
     */
    public static void getIncreaseRect(Rect srcRect, Rect scanRect, int type, int increase, int maxWidth, int maxHeight) {
        // For types 1 to 4, scanRect is set to the new strip just outside srcRect, and srcRect is
        // enlarged to include it; srcRect is not clipped and may extend past the array. For
        // srcRect (10,10,20,20), type 3 and increase 3 give scanRect (7,10,3,20) and srcRect
        // (7,10,23,20). Any other type keeps scanRect's previous values, which are then clipped.
        if (type == 0) {
            scanRect.x = srcRect.x;
            scanRect.y = srcRect.y;
            scanRect.width = srcRect.width;
            scanRect.height = srcRect.height;
        } else if (type == 1) {
            scanRect.x = srcRect.x;
            scanRect.y = srcRect.y - increase;
            scanRect.height = increase;
            scanRect.width = srcRect.width;

            srcRect.y = srcRect.y - increase;
            srcRect.height = srcRect.height + increase;
        } else if (type == 2) {
            scanRect.x = srcRect.x;
            scanRect.y = srcRect.y + srcRect.height;
            scanRect.height = increase;
            scanRect.width = srcRect.width;

            srcRect.height = srcRect.height + increase;
        } else if (type == 3) {
            scanRect.x = srcRect.x - increase;
            scanRect.y = srcRect.y;
            scanRect.height = srcRect.height;
            scanRect.width = increase;

            srcRect.x = srcRect.x - increase;
            srcRect.width = srcRect.width + increase;
        } else if (type == 4) {
            scanRect.x = srcRect.x + srcRect.width;
            scanRect.y = srcRect.y;
            scanRect.height = srcRect.height;
            scanRect.width = increase;

            srcRect.width = srcRect.width + increase;
        }
        //避免坐标范围越界
        // The strip keeps only its part inside the image, which may be empty.
        int right = Math.min(scanRect.x + scanRect.width, maxWidth);
        int bottom = Math.min(scanRect.y + scanRect.height, maxHeight);
        scanRect.x = Math.max(scanRect.x, 0);
        scanRect.y = Math.max(scanRect.y, 0);
        scanRect.width = Math.max(right - scanRect.x, 0);
        scanRect.height = Math.max(bottom - scanRect.y, 0);
    }

    /**
     * Tests the bottom-left and bottom-right correctionSize squares. When both hold fewer black
     * pixels than 35% of a square, the bitmap is turned 180 degrees and the input is recycled.
     * With correctionSize 40 the limit is 1600 x 0.35 = 560. The bitmap must be at least
     * correctionSize in each dimension for the crops to succeed, and a null bitmap returns null.
     */
    public static Bitmap overturnCorrection(Bitmap bitmap, int correctionSize) {
        Bitmap desBitmap = bitmap;
        if (desBitmap != null) {
            Bitmap bottomLeft = cropBitmap(bitmap, 0, bitmap.getHeight() - correctionSize, correctionSize, correctionSize);
            Bitmap bottomRight = cropBitmap(bitmap, bitmap.getWidth() - correctionSize, bitmap.getHeight() - correctionSize, correctionSize, correctionSize);
            double detectedArea = correctionSize * correctionSize * 0.35;
            if (blackCount(bottomLeft) < detectedArea && blackCount(bottomRight) < detectedArea) {
                desBitmap = rotateBitmap(desBitmap, 180, true);
            }
        }
        return desBitmap;
    }

    /**
     * Counts pixels equal to 0 after getFinalMat's gray, blur and adaptive-threshold steps over
     * the whole bitmap. Increase 0 keeps scanColorZone from growing past it.
     */
    public static int blackCount(Bitmap bitmap) {
        Rect desRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int[][] finalMat = getFinalMat(bitmap, desRect);
        List<Point> pointList = scanColorZone(finalMat, 0, desRect, bitmap.getWidth(), bitmap.getHeight(), 0);
        return pointList.size();
    }

    /**
     * A rect covering the whole bitmap reuses that bitmap, so the matToBitmap call below
     * overwrites the caller's pixels with the binarized result; any other rect works on a cropped
     * copy.
     */
    public static int[][] getFinalMat(Bitmap bitmap, Rect desRect) {
        Bitmap desBitmap;
        Mat mat = new Mat();
        if (desRect.x == 0 && desRect.y == 0 && desRect.width == bitmap.getWidth() && desRect.height == bitmap.getHeight()) {
            desBitmap = bitmap;
        } else {
            desBitmap = Bitmap.createBitmap(bitmap, desRect.x, desRect.y, desRect.width, desRect.height);
        }
        Utils.bitmapToMat(desBitmap, mat);
        // Runs gray conversion, a 4x4 box blur, then adaptive threshold with block 35 and offset
        // 8. getBmpMat then reads the black pixels back as 0, the value blackCount matches.
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY, 1);  //进行灰化处理
        blur(mat, 4);  //滤波处理
        adaptiveThreshold(mat, mat);
        Utils.matToBitmap(mat, desBitmap);
        return getBmpMat(desBitmap);
    }

    /**
     * Returns the grayscale, not binarized, sheet warped to desSize, or null unless four corners
     * are found. Binarization here uses block 33 and offset 20, so a pixel turns black only when
     * it is at least 20 below its local mean.
     */
    public static Bitmap correctionBySquare(Bitmap bitmap, Size desSize) {
        Bitmap desBitmap = null;
        System.out.println("correctionBySquare" + "-----");
        long start = System.currentTimeMillis();
        Mat grayMat = new Mat();
        // binaryMat starts empty and is filled by adaptiveThreshold.
        Mat binaryMat = grayMat.clone();
        Utils.bitmapToMat(bitmap, grayMat);
        Imgproc.cvtColor(grayMat, grayMat, Imgproc.COLOR_BGRA2GRAY, 1);
        System.out.println("cvtColor:" + (System.currentTimeMillis() - start));
        int correctionSize = 33;
        //MARK -- 1. 预处理
        Imgproc.adaptiveThreshold(grayMat, binaryMat, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                Imgproc.THRESH_BINARY, correctionSize, 20.0);
        System.out.println("预处理:" + (System.currentTimeMillis() - start));
        //MARK -- 2. 矩形角点检测
        List<Point> corners = findFourCorners(binaryMat);
        System.out.println("findFourCorners:" + (System.currentTimeMillis() - start));
        // findFourCorners returns an empty list when no four-vertex contour fits its area window,
        // which leaves desBitmap null.
        if (corners.size() == 4) {
            List<Point> points = sortFourCorners(corners);

            grayMat = warpPerspective(grayMat, points, desSize);
            System.out.println("warpPerspective:" + (System.currentTimeMillis() - start));

            desBitmap = Bitmap.createBitmap(grayMat.width(), grayMat.height(), bitmap.getConfig());
            Utils.matToBitmap(grayMat, desBitmap);
            System.out.println("end:" + (System.currentTimeMillis() - start));
        }
        return desBitmap;
    }

    /**
     * 不调用其他方法进行自适应阈值处理
     *
     * @param bitmap
     * @param desSize
     * @return
     */
    public static Bitmap correctionBySquare2(Bitmap bitmap, Size desSize) {
        // Works like correctionBySquare but with block 35 and offset 8, and derives the output
        // size from the corners through getSize. A quad about 800 wide and 500 tall gives 800x500,
        // which is swapped to 500x800 below.
        Bitmap desBitmap = null;
        System.out.println("correctionBySquare" + "-----");
        Mat grayMat = new Mat();
        Mat binaryMat = grayMat.clone();
        Utils.bitmapToMat(bitmap, grayMat);
        Imgproc.cvtColor(grayMat, grayMat, Imgproc.COLOR_BGRA2GRAY, 1);
        //MARK -- 1. 预处理
        Imgproc.adaptiveThreshold(grayMat, binaryMat, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C,
                Imgproc.THRESH_BINARY, 35, 8);
        //MARK -- 2. 矩形角点检测
        List<Point> corners = findFourCorners(binaryMat);
        if (corners.size() == 4) {
            List<Point> points = sortFourCorners(corners);
            Size size = getSize(points);
            // warpPerspective turns a wide quad a quarter turn into a portrait output
            if (isHorizontal(points)) {
                size = new Size(size.height, size.width);
            }
            System.out.println("计算宽高 = " + size);
            grayMat = warpPerspective(grayMat, points, size);
            desBitmap = Bitmap.createBitmap(grayMat.width(), grayMat.height(), bitmap.getConfig());
            Utils.matToBitmap(grayMat, desBitmap);
        }
        return desBitmap;
    }

    /**
     * 通过轮廓找出四个角点
     *
     * @param mat
     * @return
     */
    public static List<Point> findFourCorners(Mat mat) {
        // Finds every contour and keeps those covering 20% to 95% of the image. It simplifies each
        // to a polygon and keeps the four-vertex results, then chooses one by area. It returns
        // that quad's points in contour order, or an empty list when none qualifies.
        long start = System.currentTimeMillis();
        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        // RETR_LIST returns all contours flat, with no parent-child filtering, so nested outlines
        // all become candidates.
        Imgproc.findContours(mat, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        System.out.println("findContours:" + (System.currentTimeMillis() - start));
        int area = mat.rows() * mat.cols();
        List<MatOfPoint2f> curves = wipeSmallContours(contours, (int) (area * 0.20), (int) (area * 0.95));
        System.out.println("contours " + contours.size());
        System.out.println("curves " + curves.size());
        System.out.println("wipeSmallContours:" + (System.currentTimeMillis() - start));
        for (MatOfPoint2f info : curves) {
            // The tolerance is 20% of the width, 200 px for a 1000-px-wide image. Curves are
            // overwritten in place, so only the simplified vertices are counted below.
            Imgproc.approxPolyDP(info, info, mat.cols() * 0.2, true);
        }
        contours.clear();
        for (MatOfPoint2f info : curves) {
            Point[] points = info.toArray();
            if (points.length == 4) {
                contours.add(new MatOfPoint(points));
            }
        }
        // Sorts in descending order of area, compared as truncated ints.
        Collections.sort(contours, new Comparator<MatOfPoint>() {
            @Override
            public int compare(MatOfPoint lhs, MatOfPoint rhs) {
                int area1 = (int) Imgproc.contourArea(lhs);
                int area2 = (int) Imgproc.contourArea(rhs);
                return area2 - area1;
            }
        });
        MatOfPoint maxMatOfPoint = new MatOfPoint();
        // Walks from the largest and stops at the first quad whose successor is within 5% of its
        // area; if no pair qualifies, the last and smallest quad is kept. For areas 1000, 900,
        // 880: 100 exceeds 50, so the walk moves on; 20 is within 45, so the 900 quad is chosen. A
        // single quad is chosen directly.
        for (int i = 0; i < contours.size(); i++) {
            maxMatOfPoint = contours.get(i);
            if (i != contours.size() - 1) {
                MatOfPoint nextContour = contours.get(i + 1);
                int area1 = (int) Imgproc.contourArea(maxMatOfPoint);
                int area2 = (int) Imgproc.contourArea(nextContour);
                if (area1 - area2 <= area1 * 0.05) {
                    break;
                }
            }
        }
        System.out.println("contourArea:" + (System.currentTimeMillis() - start));
        contours.clear();
        contours.add(maxMatOfPoint);
        List<Point> points = maxMatOfPoint.toList();
        for (Point point : points) {
            System.out.println(point);
        }
        return points;
    }

    /**
     * Decodes in two passes. The first reads only outWidth and outHeight; the second decodes with
     * inSampleSize set to the smaller of width/desRatio and height/desRatio. For 4000x3000 and
     * desRatio 1000 that is min(4,3) = 3, which BitmapFactory rounds down to 2, giving 2000x1500.
     * desRatio must be non-zero, and a sample size of 0 or 1 decodes at full size.
     */
    public static Bitmap decodeFile(String filePath, int desRatio) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth / desRatio;
        int h = options.outHeight / desRatio;
        options.inSampleSize = Math.min(w, h);
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 排序4个角点,顺序为 左上,右上,右下,左下
     *
     * @param points
     * @return
     */
    public static List<Point> sortFourCorners(List<Point> points) {
        // Splits the points by the rounded center from computePointsCenter, with y strictly below
        // it counting as top. Each half must receive exactly two points for the get(1) lookups.
        // Within a half, the smaller x is left, and equal x puts the first point left. Input
        // (95,200), (10,10), (5,190), (100,20) has center (53,105) and sorts to (10,10), (100,20),
        // (95,200), (5,190). Null or non-four input returns unchanged.
        if (points != null && points.size() == 4) {
            List<Point> sortPoints = new ArrayList<>();
            Point center = computePointsCenter(points);
            List<Point> topPoints = new ArrayList<>();
            List<Point> bottomPoints = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                if (point.y < center.y) {
                    topPoints.add(point);
                } else {
                    bottomPoints.add(point);
                }
            }
            Point topLeft = topPoints.get(0).x > topPoints.get(1).x ? topPoints.get(1) : topPoints.get(0);
            Point topRight = topPoints.get(0).x > topPoints.get(1).x ? topPoints.get(0) : topPoints.get(1);
            Point bottomLeft = bottomPoints.get(0).x > bottomPoints.get(1).x ? bottomPoints.get(1) : bottomPoints.get(0);
            Point bottomRight = bottomPoints.get(0).x > bottomPoints.get(1).x ? bottomPoints.get(0) : bottomPoints.get(1);
            sortPoints.add(topLeft);
            sortPoints.add(topRight);
            sortPoints.add(bottomRight);
            sortPoints.add(bottomLeft);
            return sortPoints;
        }
        return points;
    }

    /**
     * 根据顶点坐标判断是横向还是竖向的矩形
     *
     * @param points 顶点坐标
     * @return 横向矩形返回true,否则false
     */
    public static boolean isHorizontal(List<Point> points) {
        // Compares the top edge, point 0 to 1, with the left edge, point 0 to 3, so the points
        // must be in sortFourCorners order; a square counts as not horizontal.
        double horizontalDistance = pointDistance(points.get(0), points.get(1));
        double verticalDistance = pointDistance(points.get(0), points.get(3));

        //水平距离大于垂直距离为横向矩形
        return horizontalDistance > verticalDistance;
    }

    //计算两点间距离
    public static double pointDistance(Point p1, Point p2) {
        // A null point gives distance 0 rather than an exception.
        if (p1 != null && p2 != null) {
            double dx = Math.pow(p1.x - p2.x, 2);
            double dy = Math.pow(p1.y - p2.y, 2);
            return Math.sqrt(dx + dy);
        }
        return 0.0;
    }

    /**
     * Deletes an existing file before writing, so a failed write leaves no old image at path; a
     * null bitmap returns false.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        } else {
            File file = new File(path);
            if (file.exists()) file.delete();
            return saveBitmap(bitmap, file);
        }
    }

    /**
     * Writes a PNG, which ignores the quality of 100. The result is compress's own success flag;
     * an open or write error is printed and gives false, and the stream is closed in either case.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        boolean result = false;
        if (!(bitmap == null || file == null)) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Crops finalRect from bitmap and scales it by desRatio in one filtered step, so a 200x100
     * rect at 0.5 gives 100x50; the rect must lie inside the bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, Rect finalRect, float desRatio) {
        // 缩放图片的尺寸
        Matrix matrix = new Matrix();
        matrix.postScale(desRatio, desRatio);
        // 产生缩放后的Bitmap对象
        return Bitmap.createBitmap(bitmap, finalRect.x, finalRect.y,
                finalRect.width, finalRect.height, matrix, true);
    }

    /**
     * Follows 0-valued cells downward from (startX, startY), one row per step. When the current
     * column is not 0, it moves one column left if that cell is 0, otherwise one right, checking
     * left first. A row with none of the three cells at 0 is a miss; a 0 resets the count, and a
     * second consecutive miss stops the scan. The returned y is the last row visited.
     */
    public static Point scanLineH(int[][] data, int startX, int startY) {
        int width = data[0].length;
        int height = data.length;
        //容错的次数
        int fault = 0;
        //最后的坐标
        int x = startX;
        int y = startY;
        //Y坐标往下移动每次 Y+1
        for (int i = startY; i < height; i++) {
            y = i;
            //当前是否为黑色点
            if (data[i][x] == 0) {
                //当前是黑色点 容错次数清0
                fault = 0;
            } else {
                //当前不是黑色点
                //尝试向左移动X坐标
                if (x - 1 > 0) {
                    // The guard x - 1 > 0 means column 0 is not moved to, so a path at column 1
                    // cannot step further left.
                    if (data[i][x - 1] == 0) {
                        //如果向左的X坐标有黑色点 x坐标向左移动
                        x--;
                        //容错次数清0
                        fault = 0;
                        //继续扫描下一行
                        continue;
                    }
                }
                //尝试向右移动X坐标
                if (x + 1 < width) {
                    if (data[i][x + 1] == 0) {
                        //如果向右的X坐标有黑色点 x坐标向右移动
                        x++;
                        //容错次数清0
                        fault = 0;
                        continue;
                    }
                }
                //如果向左向右都没有黑色点 容错次数++
                fault++;
                //如果容错次数大于1,跳出扫描
                if (fault > 1) {
                    break;
                }
            }
        }
        // Starting at (10,5) with rows 5 and 6 zero at column 10, and rows 7 and 8 non-zero in all
        // three cells, row 7 is the first miss, row 8 the second, and (10,8) is returned.
        return new Point(x, y);
    }

    /**
     * Takes corners in sortFourCorners order and returns the longer of the top and bottom edges as
     * width and the longer of the right and left edges as height. For TL (0,0), TR (300,0), BR
     * (310,400), BL (0,400), widths 300 and 310 give 310, and heights of about 400.12 and 400 give
     * about 400.12.
     */
    public static Size getSize(List<Point> points) {
        //角点顺序为 左上,右上,右下,左下
        Point tl = points.get(0);
        Point tr = points.get(1);
        Point br = points.get(2);
        Point bl = points.get(3);


        double widthA = pointDistance(tr, tl);
        double widthB = pointDistance(br, bl);
        double maxWidth = Math.max(widthA, widthB);
        double heightA = pointDistance(tr, br);
        double heightB = pointDistance(tl, bl);
        double maxHeight = Math.max(heightA, heightB);
        return new Size(maxWidth, maxHeight);
    }

    /**
     * Type codes passed to sortLines; only these two values select a sort key there.
     */
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
}
