package cn.galbelor.gifgif.utils.listener;

/**
 * EventBus event: the DIY tab was tapped again.
 */
public class PageListener {
}
