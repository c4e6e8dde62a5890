/*
 * Reads pen marks from a photographed answer sheet by binarizing regions with OpenCV and counting
 * black pixels inside option-sized boxes. getFinalMat turns a region into a [row][column] matrix
 * where 0 is black. getBlockPiecesCenter then finds a row of solid black blocks whose centers
 * anchor the columns for choice questions and student-ID digits. From each anchor, the readers
 * step one row pitch at a time and re-center on what they find. They record black counts that
 * decide which bubble is filled. recognizeTopic walks exercises and items, reading objective
 * strips through recognizeOption and saving other crops as PNG files.
 */
package com.milera.iasnative.imgprocess;

import android.graphics.Bitmap;
import android.os.Environment;

import com.milera.iasnative.entity.Choice;
import com.milera.iasnative.entity.ChoiceResult;
import com.milera.iasnative.entity.Exercise;
import com.milera.iasnative.entity.Item;
import com.milera.iasnative.entity.Result;
import com.milera.iasnative.entity.StudentIDInfo;
import com.milera.iasnative.entity.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Each recognize call binarizes its own region through getFinalMat, marks the scanned zones on
 * mMat and copies them into mBitmap, so these fields reflect only the most recent call.
 */
public class Recognizer {
    /**
     * The channel order follows the four-channel RGBA mMat that getFinalMat produces, so (255, 0,
     * 0) draws red and (0, 255, 0) draws green.
     */
    public Scalar RED = new Scalar(255, 0, 0);
    public Scalar GREEN = new Scalar(0, 255, 0);
    /**
     * Color copy of the latest binarized region; readers draw scan boxes and circles on it before
     * copying it into mBitmap.
     */
    public Mat mMat;
    public List<Bitmap> bitmaps = new ArrayList<>();
    public Bitmap mBitmap;

    /**
     * 查找到黑色块中所有选项中心点的坐标
     * @param dst 处理好的图像矩阵
     * @param rect 需要处理的选择题或学号笔画区域范围
     * @param optionWidth 选项宽度
     * @param optionHeight 选项高度
     * @param total 黑色笔画总数
     */
    private List<Point> getBlockPiecesCenter(int[][] dst, Rect rect, int optionWidth, int optionHeight, int total) {
        List<Point> centers = new ArrayList<>();
        int blockIndex = 0;
        int x_start = rect.x;
        int x_end = rect.x + rect.width;
        int y_start = rect.y;
        int y_end = rect.y + rect.height;
        // Clamp the scan to the matrix so a rect reaching past the crop cannot index out of
        // bounds.
        x_end = Math.min(x_end, dst[0].length);
        y_end = Math.min(y_end, dst.length);
        // The scan window is 4 pixels larger than an option in each direction, so a slightly
        // shifted block still fits inside it.
        int scanRectHeight = optionHeight + 4;
        int scanRectWidth = optionWidth + 4;
        // A candidate counts as a block only if its black area is between 0.9 and 1.5 times one
        // option's area; for a 20x12 option that means more than 216 and fewer than 360 points.
        int maxBlackPoint = (int) (1.5 * (optionHeight * optionWidth));
        int minBlackPoint = (int) (0.9 * (optionHeight * optionWidth));
        // A column must hold this many consecutive black pixels before a block is probed: two
        // thirds of the option height rounded up, so 8 for a height of 12.
        int filterNum = (int) Math.ceil(optionHeight * 2.0 / 3);
        // Columns are scanned left to right, so centers come out ordered by x, and callers pair
        // them with answer columns in that order.
        for (int i = x_start; i < x_end; i++) {
            int blackCount = 0;
            for (int j = y_start; j < y_end; j++) {

                if (dst[j][i] == 0) {
                    blackCount++;

                    if (blackCount == filterNum) {
                        // The probe is a square of side optionHeight/2 centered half an option
                        // width right of the current column at row j, so the search starts inside
                        // the block rather than on its left edge.
                        Point rectPoint = new Point(i + optionWidth / 2, j);
                        Size size = new Size(optionHeight / 2, optionHeight / 2);
                        rectPoint.x -= (int) size.width / 2;
                        rectPoint.y -= (int) size.height / 2;
                        Rect startRect = new Rect(rectPoint, size);

                        List<Point> points = ImgProcess.scanColorZone(dst, 0, startRect, scanRectWidth, scanRectHeight, 2);
                        if (points.size() > minBlackPoint && points.size() < maxBlackPoint) {
                            Point center = ImgProcess.computePointsCenter(points);
                            // Centers within a quarter option height of the rect's top or bottom
                            // are rejected, so a block clipped by the region edge is not accepted.
                            if (center.y - y_start > optionHeight / 4 && y_end - center.y > optionHeight / 4) {
                                if (blockIndex > 0) {
                                    // A new block must lie more than one option width right of the
                                    // previous one, which drops a second hit on the same block.
                                    if (center.x - centers.get(blockIndex - 1).x > optionWidth) {

                                        centers.add(center);
                                        System.out.println("黑块" + blockIndex + "=" + centers.get(blockIndex));
                                        blockIndex++;
                                        // After accepting a block, skip its width so the next
                                        // columns start past it.
                                        i += optionWidth;
                                    }
                                } else {
                                    centers.add(center);
                                    System.out.println("黑块" + blockIndex + "=" + centers.get(blockIndex));
                                    blockIndex++;
                                    i += optionWidth;
                                }
                            }
                        }
                        // Whether or not a block was accepted, jump 4 more columns and leave this
                        // column at its first qualifying run; with the loop increment, a failed
                        // probe advances 5 columns.
                        i += 4;
                        break;
                    }
                } else {
                    blackCount = 0;
                }

            }
            // Stop once the expected count is found; if fewer are found, the list comes back
            // shorter and the callers throw.
            if (blockIndex == total) {
                break;
            }
        }
        return centers;
    }

    /**
     * 选择题识别
     */
    public List<ChoiceResult> recognizeChoice(Bitmap rawBitmap, Choice choiceEntity) {
        // Blur 3 and threshold 25; blockPiecesRect and every later coordinate are relative to
        // choiceEntity.rect because the matrix covers only that crop.
        int[][] finalMat = getFinalMat(rawBitmap, choiceEntity.rect, 3, 25);
        List<Point> points = getBlockPiecesCenter(finalMat, choiceEntity.blockPiecesRect,
                choiceEntity.optionWidth, choiceEntity.optionHeight, choiceEntity.optionCount);
        // Each block anchors one option column, so a missing or extra block would misalign every
        // answer; a mismatch aborts with an exception.
        if (points.size() != choiceEntity.optionCount) {
            throw new RuntimeException();
        }
        // Moves each center from the middle of its block down to the middle of the first option
        // row: half a block, the gap, then half an option. With a height of 12 and a gap of 6, y
        // grows by 18.
        int offsetY = choiceEntity.optionHeight / 2 + choiceEntity.blockPieceOptionSpace + choiceEntity.optionHeight / 2;
        Point[] centerPoints = new Point[choiceEntity.optionCount];
        for (int i = 0; i < points.size(); i++) {
            centerPoints[i] = points.get(i);
            centerPoints[i].y = points.get(i).y + offsetY;
        }
        return recognizeChoiceItem(finalMat, choiceEntity, centerPoints);
    }

    /**
     * Reads bubble rows below the block anchors and groups their black counts into one
     * ChoiceResult per question, numbered from 1. Each pass over the points reads one row; each
     * column's point is re-centered on the found mark and then moved down one row pitch.
     */
    private List<ChoiceResult> recognizeChoiceItem(int[][] finalMat, Choice choiceEntity, Point[] points) {
        // Draws on mMat, so getFinalMat must already have run on the same image.
        Imgproc.rectangle(mMat, choiceEntity.blockPiecesRect.tl(), choiceEntity.blockPiecesRect.br(), RED, 1);
        List<ChoiceResult> results = new ArrayList<>();
        // k is the question number and keeps counting across rows.
        int k = 1;
        int[] temp = new int[choiceEntity.optionCount];
        int offset = choiceEntity.optionHeight + choiceEntity.optionVSpace;
        int colorThreshold = 0;
        int success = 0;
        // answerOptionNum is the number of options per question and answerNum the number of rows.
        // Example: 20 columns, 5 questions per row and 23 questions give 4 options each and
        // ceil(23*4/20) = 5 rows.
        int answerOptionNum = choiceEntity.optionCount / choiceEntity.itemCount;
        int answerNum = (int) Math.ceil(choiceEntity.total * answerOptionNum * 1.0 / choiceEntity.optionCount);
        for (int l = 0; l < answerNum; l++) {
            for (int i = 0; i < points.length; i++) {
                double x = points[i].x;
                double y = points[i].y;
                // rectPoint is the same object as points[i], so shifting it to the square's
                // top-left also moves points[i]; x and y keep the center for the fallback below.
                Point rectPoint = points[i];
                Size size = new Size(choiceEntity.optionHeight, choiceEntity.optionHeight);
                rectPoint.x -= (int) size.width / 2;
                rectPoint.y -= (int) size.height / 2;
                Rect startRect = new Rect(rectPoint, size);
                // The size of the returned list is used as the filled area of this option.
                List<Point> pointList = ImgProcess.scanColorZone(finalMat, colorThreshold, startRect,
                        choiceEntity.optionWidth + 6, choiceEntity.optionHeight + 6, 3);
                points[i] = ImgProcess.computePointsCenter(pointList);
                // Re-centering on the found mark before stepping down lets the scan follow slight
                // skew from row to row; a zero coordinate falls back to stepping from the saved
                // center.
                if (points[i].x != 0 && points[i].y != 0) {
                    points[i] = new Point(points[i].x, points[i].y + offset);
                }else{
                    points[i]=new Point(x,y+offset);
                }
                temp[i] = pointList.size();
                Imgproc.rectangle(mMat, startRect.tl(), startRect.br(), RED, 2);
                // success counts options read over all rows; in the example above it reaches 23*4
                // = 92 after 12 columns of the fifth row and ends that row early.
                success++;
                if (success == answerOptionNum * choiceEntity.total) {
                    break;
                }
            }
            // split the scanned row into one result per question
            for (int start = 0; start < temp.length; start += answerOptionNum) {
                // Each group of answerOptionNum consecutive counts forms one question; minArea is
                // 90% of one option's area, the same ratio used elsewhere as the filled threshold.
                ChoiceResult result = new ChoiceResult();
                result.id = k;
                result.minArea = (int) (choiceEntity.optionHeight * choiceEntity.optionWidth * 0.9);
                int[] areas = new int[answerOptionNum];
                for (int m = 0; m < answerOptionNum; m++) {
                    areas[m] = temp[start + m];
                }
                result.areas = areas;
                results.add(result);
                // Stop at the last question so the unused tail of a short final row yields no
                // result; in the example, the fifth row yields only questions 21 to 23.
                if (k == choiceEntity.total) {
                    break;
                }
                k++;
            }
        }
        // Copies the drawn boxes into mBitmap, which getFinalMat sized to this region.
        Utils.matToBitmap(mMat, mBitmap);
        return results;
    }

    /**
     * Builds one answer per exercise from the topic layout, reading each item's rects from
     * originalBitmap: types 1, 6, 7 and 8 are read as option strips, and every other type is saved
     * as an image whose file URI becomes the answer.
     */
    public List<Result.ExerciseAnswer> recognizeTopic(Bitmap originalBitmap, Topic topic) {
        List<Result.ExerciseAnswer> answers = new ArrayList<>();
        String pathString = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Subjective crops are written under ias/temp on external storage, and the directory is
        // created on first use.
        String tempPath = pathString + "/ias/temp/";
        File tempDir = new File(tempPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        List<Exercise> exercises = topic.exercise;
        int sizeExercise = exercises.size();
        for (int i = 0; i < sizeExercise; i++) {
            Exercise exercise = exercises.get(i);
            List<Item> itemList = exercise.item;
            Result.ExerciseAnswer exerciseAnswer = new Result.ExerciseAnswer(exercise.id, exercise.type,
                    exercise.num);
            int size = itemList.size();
            for (int j = 0; j < size; j++) {
                Item item = itemList.get(j);
                Result.ItemAnswer itemAnswer = new Result.ItemAnswer(item.id, item.type, item.num);
                List<Rect> rects = item.rects;
                List<Integer> subjectiveIDs = item.subjectives;
                if (rects.size() > 0) {
                    for (int k = 0; k < rects.size(); k++) {
                        Rect rect = rects.get(k);
                        Bitmap croppedBitmap = ImgProcess.cropBitmap(originalBitmap, rect);
                        // Each marked index is mapped to its option ID, so an item with several
                        // rects collects options from all of them into one list.
                        if (item.type == 1 || item.type == 6 || item.type==7 || item.type == 8) {
                            itemAnswer.optionsnum = item.optionsnum;
                            List<Integer> result = recognizeOption(croppedBitmap, topic.optionWidth,
                                    topic.optionHeight,item.optionsnum);
                            // Without option IDs the indices cannot be mapped, so the whole
                            // recognition fails.
                            if (item.optionsIDs.size() > 0) {
                                itemAnswer.optionsIDs = item.optionsIDs;
                                for (int m = 0; m < result.size(); m++) {
                                    itemAnswer.option.add(item.optionsIDs.get(result.get(m)));
                                }
                            } else {
                                throw new RuntimeException();
                            }
                        } else {
                            // A random part keeps crops saved in the same millisecond apart.
                            String name = System.currentTimeMillis()+"-"+UUID.randomUUID()+".png";
                            String path = tempPath + name;
                            File file =new File(path);
                            ImgProcess.saveBitmap(croppedBitmap, file);
                            Result.SubjectiveAnswer subjectiveAnswer = new Result.SubjectiveAnswer();
                            subjectiveAnswer.answer = "file://"+file.getAbsolutePath();
                            // subjectives is indexed by the same k as rects, so it needs at least
                            // one ID per rect.
                            subjectiveAnswer.subjectiveID = subjectiveIDs.get(k);
                            itemAnswer.answers.add(subjectiveAnswer);
                            System.out.println(file.getAbsolutePath());
                        }
                    }
                } else if (item.rect != null) {
                    // An item with no rects but a non-null rect aborts recognition; an item with
                    // neither is kept with an empty answer.
                    throw  new RuntimeException();
                }
                exerciseAnswer.items.add(itemAnswer);
            }
            // Every item is added above, so an exercise is dropped only when its item list is
            // empty.
            if (exerciseAnswer.items.size() > 0) {
                answers.add(exerciseAnswer);
            }
        }
        return answers;
    }

    /**
     * Reads a student ID laid out as one column per digit, with the black blocks below and ten
     * bubbles stacked above each block, 9 at the bottom and 0 at the top.
     */
    public String recognizeStudentIDH(Bitmap rawBitmap, StudentIDInfo studentInfo) {
        int[][] finalMat = getFinalMat(rawBitmap, studentInfo.rect, 3, 33);
        Imgproc.rectangle(mMat, studentInfo.blockPiecesRect.tl(), studentInfo.blockPiecesRect.br(), RED, 1);
        // Blur 3 and threshold 33, then one block per digit column, so studentInfo.total blocks
        // are expected.
        List<Point> points = getBlockPiecesCenter(finalMat, studentInfo.blockPiecesRect,
                studentInfo.optionWidth, studentInfo.optionHeight, studentInfo.total);
        // Subtracting offsetY moves each center up from its block to the lowest bubble row.
        int offsetY = studentInfo.optionHeight / 2 + studentInfo.blockPieceOptionSpace + studentInfo.optionHeight / 2;
        if (points.size() != studentInfo.total) {
            throw new RuntimeException();
        }
        Point[] centerPoints = new Point[studentInfo.total];
        for (int i = 0; i < points.size(); i++) {
            centerPoints[i] = points.get(i);
            centerPoints[i].y = points.get(i).y - offsetY;
        }
        int offset = studentInfo.optionHeight + studentInfo.optionVSpace;
        int colorThreshold = 0;
        List<int[]> nums = new ArrayList<>();
        for (int i = 0; i < centerPoints.length; i++) {
            System.out.println(centerPoints[i]);
            int[] temp = new int[10];
            // Ten passes walk up the column one row pitch at a time, re-centering on each found
            // mark as the choice reader does.
            for (int j = 0; j < 10; j++) {
                // The circle marks the probe center before rectPoint shifts it to the square's
                // corner.
                Imgproc.circle(mMat, centerPoints[i], 2, GREEN, 2);
                double x = centerPoints[i].x;
                double y = centerPoints[i].y;
                Point rectPoint = centerPoints[i];
                Size size = new Size(studentInfo.optionHeight, studentInfo.optionHeight);
                rectPoint.x -= (int) size.width / 2;
                rectPoint.y -= (int) size.height / 2;
                Rect startRect = new Rect(rectPoint, size);
                List<Point> pointList = ImgProcess.scanColorZone(finalMat, colorThreshold, startRect,
                        studentInfo.optionWidth + 6, studentInfo.optionHeight + 6, 3);
                centerPoints[i] = ImgProcess.computePointsCenter(pointList);
                if (centerPoints[i].x != 0 && centerPoints[i].y != 0) {
                    centerPoints[i] = new Point(centerPoints[i].x, centerPoints[i].y - offset);
                }else{
                    centerPoints[i]=new Point(x,y-offset);
                }
                temp[j] = pointList.size();
            }
            nums.add(temp);
        }
        String studentID = "";
        for (int i = 0; i < nums.size(); i++) {
            int[] temp = nums.get(i);
            int max = 0;
            int maxScan = -1;
            // The digit is the row with the largest black count above 90% of an option's area. The
            // bottom row is read first, so index k maps to digit 9 - k; for example, a winner at k
            // = 2 gives 7. A column with no row over the threshold adds no digit, so the ID comes
            // out shorter.
            int minBlackPointNum = (int) (0.9 * (studentInfo.optionHeight * studentInfo.optionWidth));
            for (int k = 0; k < temp.length; k++) {
                System.out.println((i + 1) + ". " + temp[k]);
                if (temp[k] > max && temp[k] > minBlackPointNum) {
                    max = temp[k];
                    maxScan = 9 - k;
                }
            }
            if (maxScan >= 0) {
                studentID += maxScan;
            }
            System.out.println((i + 1) + ".max = " + maxScan);
        }
        Utils.matToBitmap(mMat, mBitmap);
        System.out.println("studentID = " + studentID);
        return studentID;
    }

    /**
     * Reads a student ID with ten black blocks across, one per digit value 0 to 9, and
     * studentInfo.total rows of bubbles above them, one row per digit.
     */
    public String recognizeStudentIDV(Bitmap rawBitmap, StudentIDInfo studentInfo) {
        int[][] finalMat = getFinalMat(rawBitmap, studentInfo.rect, 3, 33);
        Imgproc.rectangle(mMat, studentInfo.blockPiecesRect.tl(), studentInfo.blockPiecesRect.br(), RED, 1);
        List<Point> points = getBlockPiecesCenter(finalMat, studentInfo.blockPiecesRect,
                studentInfo.optionWidth, studentInfo.optionHeight, 10);
        int offsetY = studentInfo.optionHeight / 2 + studentInfo.blockPieceOptionSpace + studentInfo.optionHeight / 2;
        if (points.size() != 10) {
            throw new RuntimeException();
        }
        Point[] centerPoints = new Point[10];
        for (int i = 0; i < points.size(); i++) {
            centerPoints[i] = points.get(i);
            centerPoints[i].y = points.get(i).y - offsetY;
        }
        int offset = studentInfo.optionHeight + studentInfo.optionVSpace;
        int colorThreshold = 0;
        List<int[]> nums = new ArrayList<>();
        // Each pass reads one row across all ten columns, starting from the row nearest the blocks
        // and moving up.
        for (int j = 0; j < studentInfo.total; j++) {
            int[] temp = new int[10];
            for (int i = 0; i < centerPoints.length; i++) {
                System.out.println(centerPoints[i]);
                Imgproc.circle(mMat, centerPoints[i], 2, GREEN, 2);
                double x = centerPoints[i].x;
                double y = centerPoints[i].y;
                Point rectPoint = centerPoints[i];
                Size size = new Size(studentInfo.optionHeight, studentInfo.optionHeight);
                rectPoint.x -= (int) size.width / 2;
                rectPoint.y -= (int) size.height / 2;
                Rect startRect = new Rect(rectPoint, size);
                List<Point> pointList = ImgProcess.scanColorZone(finalMat, colorThreshold, startRect,
                        studentInfo.optionWidth + 6, studentInfo.optionHeight + 6, 3);
                centerPoints[i] = ImgProcess.computePointsCenter(pointList);
                if (centerPoints[i].x != 0 && centerPoints[i].y != 0) {
                    centerPoints[i] = new Point(centerPoints[i].x, centerPoints[i].y - offset);
                }else{
                    centerPoints[i]=new Point(x,y - offset);
                }
                temp[i] = pointList.size();
            }
            nums.add(temp);
        }
        String studentID = "";
        // Rows are read from the last scanned, which is the topmost, so the top row gives the
        // first digit; here the column index k is the digit itself.
        for (int i = nums.size() - 1; i >= 0; i--) {
            int[] temp = nums.get(i);
            int max = 0;
            int maxScan = -1;
            int minBlackPointNum = (int) (0.9 * (studentInfo.optionHeight * studentInfo.optionWidth));
            for (int k = 0; k < temp.length; k++) {
                System.out.println((i + 1) + ". " + temp[k]);
                if (temp[k] > max && temp[k] > minBlackPointNum) {
                    max = temp[k];
                    maxScan = k;
                }
            }
            if (maxScan >= 0) {
                studentID += maxScan;
            }
            System.out.println((i + 1) + ".max = " + maxScan);
        }
        Utils.matToBitmap(mMat, mBitmap);
        System.out.println("studentID = " + studentID);
        return studentID;
    }

    /**
     * Crops to rect when one is given, converts to gray, blurs and binarizes. The returned matrix
     * is indexed [row][column] relative to the crop, with 0 meaning black. Each call replaces mMat
     * and mBitmap, which drops any drawings from an earlier call.
     */
    public int[][] getFinalMat(Bitmap originalBitmap, Rect rect, int blurV, int adaptiveThresholdValue) {
        Mat mat_src = new Mat();
        Bitmap croppedBitmap;
        if (rect == null) {
            croppedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        } else {
            croppedBitmap = Bitmap.createBitmap(originalBitmap, rect.x, rect.y, rect.width, rect.height);
        }
        Utils.bitmapToMat(croppedBitmap, mat_src);
        int mat_row = mat_src.rows();
        int mat_col = mat_src.cols();
        System.out.println("rows:" + mat_row + "--" + "cols:" + mat_col);
        // Gray, blur, then adaptive threshold; callers pass 2/11 for option strips, 3/25 for
        // choices, and 3/33 or 3/31 elsewhere.
        Imgproc.cvtColor(mat_src, mat_src, Imgproc.COLOR_BGR2GRAY, 1);
        ImgProcess.blur(mat_src, blurV);
        ImgProcess.adaptiveThreshold(mat_src, mat_src, adaptiveThresholdValue);
        Bitmap bitmap;
        if (rect == null) {
            // For a full image, a new bitmap of the source size and config receives the result;
            // for a crop, the cropped bitmap itself is overwritten with the binarized pixels.
            bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        } else {
            bitmap = croppedBitmap;
        }
        Utils.matToBitmap(mat_src, bitmap);
        // The int matrix is read while the image is still binary; mMat is turned into four
        // channels only afterwards so that colored marks can be drawn on it.
        int[][] dst = ImgProcess.getBmpMat(bitmap);
        mMat = mat_src;
        mBitmap = bitmap;
        Imgproc.cvtColor(mMat, mMat, Imgproc.COLOR_GRAY2RGBA, 4);
        return dst;
    }

    /**
     * Returns the indices of filled boxes in a horizontal strip of optionNum options. It first
     * finds the strip's left border line, then tests each option-sized box to its right, and
     * returns an empty list when no line is found.
     */
    public List<Integer> recognizeOption(Bitmap croppedBitmap, int optionWidth, int optionHeight, int optionNum) {
        int[][] dst = getFinalMat(croppedBitmap, null, 2, 11);
        int width = dst[0].length;
        int height = dst.length;

        Point point = new Point();
        boolean flag = false;

        List<Integer> choices = new ArrayList<>();
        // Example: an option height of 20 gives a minimum line length of 15.
        int blackPointThresh = (int) Math.ceil(optionHeight * 3.0 / 4);
        System.out.println("filterNum = " + blackPointThresh);
        // look for the first vertical line marking the left edge of the options
        loop:
        for (int i = 3; i < width; i++) {
            int blackPointNum = 0;
            for (int j = 2; j < height; j++) {
                if (dst[j][i] == 0) {
                    blackPointNum++;
                    // Black pixels are not reset on white, so the probe fires at the second black
                    // pixel in the column. The run from two rows above it to the end point
                    // scanLineH returns must reach blackPointThresh, and its top becomes the
                    // strip's corner.
                    if (blackPointNum == 2) {
                        Point temp = ImgProcess.scanLineH(dst, i, j);
                        if (temp.y - j + 2 >= blackPointThresh) {
                            System.out.println(i + "," + j);
                            System.out.println("竖线找到了----" + temp);
                            point = new Point(i, j - 2);
                            flag = true;
                            break loop;
                        }
                        // A short run restarts the count, so the next two black pixels below are
                        // probed again.
                        blackPointNum = 0;
                        continue;
                    }
                } else {
                    // Once fewer than blackPointThresh rows remain below, no qualifying line can
                    // start in this column, so the scan moves to the next column.
                    if (height - j < blackPointThresh) {
                        break;
                    }
                }
            }
        }

        if (flag) {
            // The boxes are tested on a second binarization with blur 3 and threshold 31; this
            // replaces mMat, so the rectangles drawn below land on that image.
            dst = getFinalMat(croppedBitmap, null, 3, 31);
            for (int i = 0; i < optionNum; i++) {
                // Boxes sit side by side from the line's top point with no gap, and box i starts i
                // option widths to the right.
                Rect rect = new Rect(((int) point.x) + i * optionWidth, (int) point.y, optionWidth, optionHeight);
                List<Point> pointsList = ImgProcess.scanColorZone(dst, 0, rect, optionWidth, optionHeight, 0);
                // More than 60% black marks the option; for a 20x20 box that is over 240 points.
                // Several boxes can pass, so multiple choices may be returned.
                if (pointsList.size() > (optionWidth * optionHeight * 0.6)) {
                    choices.add(i);
                }
                Imgproc.rectangle(mMat, rect.tl(), rect.br(), RED, 2);
            }
        }
        // When no line was found, mBitmap still holds the first binarization with nothing drawn on
        // it.
        Utils.matToBitmap(mMat, mBitmap);
        return choices;
    }
}
