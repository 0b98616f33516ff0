package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassifyEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One classification group: a name and its labels. The labels start as an empty list.
     */
    public static class ClassifyInfos implements Serializable {

        private String sliName = "";
        private ArrayList<ChannelEntity.LabelInfo> labelInfos = null;

        public ClassifyInfos() {
            this.labelInfos = new ArrayList<ChannelEntity.LabelInfo>();
        }

        private static final long serialVersionUID = 1L;

        public String getSliName() {
            return sliName;
        }

        public void setSliName(String sliName) {
            this.sliName = sliName;
        }

        public ArrayList<ChannelEntity.LabelInfo> getLabelInfos() {
            return labelInfos;
        }

        public void setLabelInfos(ArrayList<ChannelEntity.LabelInfo> labelInfos) {
            this.labelInfos = labelInfos;
        }

    }

    /**
     * Set independently of classify. Nothing here keeps it equal to classify.size().
     */
    private int count = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<ClassifyInfos> getClassify() {
        return classify;
    }

    public void setClassify(ArrayList<ClassifyInfos> classify) {
        this.classify = classify;
    }

    private ArrayList<ClassifyInfos> classify = null;

    /**
     * Starts with an empty list, so getClassify is not null until setClassify(null).
     */
    public ClassifyEntity() {
        this.classify = new ArrayList<ClassifyEntity.ClassifyInfos>();
    }
}
