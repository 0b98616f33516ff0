/*
 * Wraps ClassifyEntity as the response data. Its two methods forward to ClassifyEntity to fill the
 * per-label channel count and the full label list, and do nothing when data is null.
 */
package com.elvavik.android.entity;

/**
 * @see ClassifyEntity
 *
 */
public class ClassifyResult extends BaseResult {
    
    private static final long serialVersionUID = 1L;

    private ClassifyEntity data = null;
    
    public ClassifyResult() {
        data = new ClassifyEntity();
    }

    public ClassifyEntity getData() {
        return data;
    }

    public void setData(ClassifyEntity data) {
        this.data = data;
    }
    
    /**
     * 设置所有分类的频道数
     */
    public void setAllLabelCount(){
        if(data != null){
            data.setAlllabelcount();
        }
    }
    
    /**
     * 设置所有频道的分类集合
     */
    public void setAllLabelArrayList(){
        if(data != null){
            data.setAllLaberArrayList();
        }
    }

}
