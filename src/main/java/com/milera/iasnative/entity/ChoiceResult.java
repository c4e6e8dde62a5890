package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Dark pixel counts of one question's options.
 */
public class ChoiceResult {
    public int id;
    public int minArea;
    public int[] areas;

    /**
     * Indices of the options whose area is above minArea, in order.
     */
    public List<Integer> getMultipleIndex() {
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < areas.length; i++) {
            if (areas[i] > minArea) {
                indices.add(i);
            }
        }
        return indices;
    }
}
