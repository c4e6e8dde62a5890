package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic of the card layout: its exercises and the size of one option.
 */
public class Topic {
    public List<Exercise> exercise = new ArrayList<Exercise>();
    public int optionWidth;
    public int optionHeight;
}
