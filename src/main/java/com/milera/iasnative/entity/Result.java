/*
 * Answer tree that recognizeCard fills and Jackson serializes into the "exam" object; each
 * ExerciseAnswer holds the ItemAnswers of its items.
 */
package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别结果
 */
public class Result {
    public List<ExerciseAnswer> exercises = new ArrayList<ExerciseAnswer>();

    public static class ExerciseAnswer{
        public int type;
        public int exerciseID;
        public String num;
        public List<ItemAnswer> items = new ArrayList<ItemAnswer>();
        public ExerciseAnswer() {
        }
        public ExerciseAnswer(int eid,int type,String num){
            this.exerciseID = eid;
            this.type = type;
            this.num = num;
        }
    }

    public static class ItemAnswer{
        public int type;
        public int optionsnum = 4;
        public int exerciseItemID;
        public String num;
        /**
         * Copied from the card item when that item lists option IDs.
         */
        public List<Integer> optionsIDs = new ArrayList<Integer>();
        /**
         * For choice items, holds the option IDs found at the marked positions, not the positions
         * themselves.
         */
        public List<Object> option = new ArrayList<Object>();
        public List<Object> answers = new ArrayList<Object>();

        public ItemAnswer() {
        }

        public ItemAnswer(int itemid,int type,String num) {
            this.exerciseItemID = itemid;
            this.type = type;
            this.num = num;
        }
    }

    public static class SubjectiveAnswer{
        public int subjectiveID;
        public String answer;
    }
}
