package cn.galbelor.gifgif.utils.listener;

/**
 * EventBus event: a login has finished.
 */
public class LoginSuccessEvent {
}
