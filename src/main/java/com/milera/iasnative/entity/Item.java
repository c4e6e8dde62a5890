package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Rect;

/**
 * One item of an exercise: its options, or the areas that hold its written answer.
 */
public class Item {
    public int id;
    public int type;
    public String num;
    public int optionsnum;
    public List<Integer> optionsIDs = new ArrayList<Integer>();
    public List<Rect> rects = new ArrayList<Rect>();
    public List<Integer> subjectives = new ArrayList<Integer>();
    public Rect rect;
}
