/*
 * Holds the message center's messages in a static list. load() replaces the whole list with what
 * UserService returns for the device id, and getMessages() returns the current list.
 */
package com.pelverix.task.msg;

import com.pelverix.http.UserService;
import com.pelverix.model.AdvertLocationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心的消息: 由 SettingService 在后台加载 (LOAD_MESSAGE_EVENT), 保存到下次加载
 */
public class LoadMessageTask {

    private static List<AdvertLocationItem> messages = new ArrayList<AdvertLocationItem>();

    public static void load(String deviceId) throws Exception {
        // If the request throws, the previous list stays in place.
        messages = new UserService().getMessages(deviceId);
    }

    public static List<AdvertLocationItem> getMessages() {
        return messages;
    }
}
