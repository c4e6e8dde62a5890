package com.milera.iasnative.entity;

import org.opencv.core.Rect;

/**
 * Where the student ID sits on the card and how its options are laid out.
 */
public class StudentIDInfo {
    public Rect rect;
    public Rect blockPiecesRect;
    public int optionWidth;
    public int optionHeight;
    public int total;
    public int blockPieceOptionSpace;
    public int optionVSpace;
}
