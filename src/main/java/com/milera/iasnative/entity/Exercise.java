package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

public class Exercise {
    public int id;
    public int type;
    public String num;
    public List<Item> item = new ArrayList<Item>();
}
