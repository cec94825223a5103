package cn.galbelor.gifgif.utils.listener;

/**
 * EventBus event: the home tab was tapped again.
 */
public class RefreshByEventBus {
}
