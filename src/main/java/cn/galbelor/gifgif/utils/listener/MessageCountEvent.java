package cn.galbelor.gifgif.utils.listener;

/**
 * Unread message count, posted on EventBus.
 */
public class MessageCountEvent {
    public int count;

    public MessageCountEvent(int count) {
        this.count = count;
    }
}
