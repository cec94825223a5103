package cn.galbelor.gifgif.utils.listener;

/**
 * EventBus event: the latest counts of a post.
 */
public class LikeEvent {
    public int topicId;
    public int likeCnt;
    public int collectedCnt;
    public int replyCnt;
    public int hasLike;
}
