package cn.galbelor.gifgif.utils.listener;

import cn.galbelor.gifgif.json.TopicJson;

/**
 * EventBus event: a post was published. type and count both hold the id of the post replied to,
 * 0 for a new post.
 */
public class NewTopicEvent {
    public final int type;
    public final int count;
    public final TopicJson topic;

    public NewTopicEvent(int replyId, TopicJson topic) {
        this.type = replyId;
        this.count = replyId;
        this.topic = topic;
    }
}
