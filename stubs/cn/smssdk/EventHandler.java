// Stand-in for the SMS verification SDK's callback (not served).
package cn.smssdk;

public abstract class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
