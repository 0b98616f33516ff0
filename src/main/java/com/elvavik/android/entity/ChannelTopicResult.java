/*
 * Wraps a single channel topic and inherits its status fields from BaseResult. The constructor
 * pre-fills data with a fresh ChannelTopicEntity, so getChannelTopicEntity returns that empty
 * entity, not null, until data or topic is replaced.
 */
package com.elvavik.android.entity;

import java.io.Serializable;

/**
 * 获取单个栏目话题Result<br/>
 * 
 * @see com.elvavik.android.entity.ChannelTopicEntity
 */
public class ChannelTopicResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    private ChannelTopicData data = null;

    public ChannelTopicResult() {
        this.data = new ChannelTopicData();
    }

    public ChannelTopicEntity getChannelTopicEntity() {
        return data != null && data.topic != null ? data.topic : null;
    }

    class ChannelTopicData implements Serializable {

        private static final long serialVersionUID = 1L;

        private ChannelTopicEntity topic = new ChannelTopicEntity();

        public ChannelTopicData() {

        }

    }
}
