/*
 * Layout of one choice block; its defaults, such as the 750 by 30 rectangle from (30,300) to
 * (780,330), stand until the card JSON maps over them.
 */
package com.milera.iasnative.entity;

import org.opencv.core.Point;
import org.opencv.core.Rect;

 /**
 * 单双选题信息，包含位置信息和评分区域
 */
public class Choice extends Topic {
    public Rect blockPiecesRect;
    public int optionCount=16;
    public int itemCount=4;
    public int optionVSpace;
    public int blockPieceOptionSpace=22;
    public int total=22;
    public Rect rect;

    public Choice(){
        blockPiecesRect =new Rect(new Point(30,300),new Point(780,330));
        rect = null;
        optionVSpace=10;
    }
}
