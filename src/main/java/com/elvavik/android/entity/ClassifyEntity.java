/*
 * Holds a serializable set of categories, each with a title and a list of labels, plus a count.
 * setAllLaberArrayList flattens the categories into one list, placing a header entry before each
 * category's labels. setAlllabelcount overwrites count with the total number of labels. Neither
 * derived value updates itself when classify changes, so call them again after new data is set.
 */
package com.elvavik.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassifyEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class ClassifyInfos implements Serializable {

        /**
         * Becomes the liName of this category's header entry when the list is flattened.
         */
        private String sliName = "";
        private ArrayList<ClassifyLabelInfo> labelInfos = null;

        /**
         * Starts with an empty list so labels can be added without a null check, though
         * setLabelInfos can still store null.
         */
        public ClassifyInfos() {
            this.labelInfos = new ArrayList<ClassifyLabelInfo>();
        }

        private static final long serialVersionUID = 1L;

        public String getSliName() {
            return sliName;
        }

        public void setSliName(String sliName) {
            this.sliName = sliName;
        }

        public ArrayList<ClassifyLabelInfo> getLabelInfos() {
            return labelInfos;
        }

        public void setLabelInfos(ArrayList<ClassifyLabelInfo> labelInfos) {
            this.labelInfos = labelInfos;
        }

    }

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

    /**
     * Set by the constructor; setClassify may store null here, and both derived methods accept
     * that.
     */
    private ArrayList<ClassifyInfos> classify = null;

    public ClassifyEntity() {
        this.classify = new ArrayList<ClassifyEntity.ClassifyInfos>();
    }

    /**
     * 所有分类的标签，每个分类前加一个标题行(isHead)
     */
    private ArrayList<ClassifyLabelInfo> allLaberArrayList = new ArrayList<ClassifyLabelInfo>();

    public ArrayList<ClassifyLabelInfo> getAllLaberArrayList() {
        return allLaberArrayList;
    }

    /**
     * Rebuilds from scratch on each call. Example: category A with labels a1 and a2, plus B with
     * none, gives [headA, a1, a2, headB].
     */
    public void setAllLaberArrayList() {
        allLaberArrayList = new ArrayList<ClassifyLabelInfo>();
        if (classify == null) {
            return;
        }
        for (ClassifyInfos info : classify) {
            ClassifyLabelInfo head = new ClassifyLabelInfo();
            head.liName = info.sliName;
            head.head = true;
            allLaberArrayList.add(head);
            if (info.labelInfos != null) {
                allLaberArrayList.addAll(info.labelInfos);
            }
        }
    }

    /**
     * count设为所有分类的标签总数
     */
    public void setAlllabelcount() {
        int total = 0;
        if (classify != null) {
            for (ClassifyInfos info : classify) {
                if (info.labelInfos != null) {
                    total += info.labelInfos.size();
                }
            }
        }
        // Headers are not counted, so the example above gives 2 while the flattened list holds 4
        // entries.
        count = total;
    }

    /**
     * 分类中的标签
     */
    public static class ClassifyLabelInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String liName = "";
        private String liIco = "";
        /**
         * True only on header entries built by setAllLaberArrayList; it is false by default.
         */
        private boolean head;

        public String getLiName() {
            return liName;
        }

        public String getLiIco() {
            return liIco;
        }

        public boolean isHead() {
            return head;
        }
    }
}
