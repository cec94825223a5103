package cn.galbelor.gifgif.utils.listener;

/**
 * EventBus event to the editor; type 1 closes it.
 */
public class MessageByEventBus {
    public int type;
}
