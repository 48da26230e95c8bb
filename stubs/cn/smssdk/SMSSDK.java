// Stand-in for the SMS verification SDK (not served): requesting a code reports on a thread that the SMS provider is not available.
package cn.smssdk;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    /**
     * Every request fails with this Throwable as data; the real SDK sends an SMS and reports
     * RESULT_COMPLETE on success.
     */
    public static void getVerificationCode(String country, String phone) {
        final List<EventHandler> targets;
        synchronized (SMSSDK.class) {
            targets = new ArrayList<EventHandler>(handlers);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable error = new Throwable("短信服务不可用");
                for (EventHandler handler : targets) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error);
                }
            }
        }).start();
    }
}
