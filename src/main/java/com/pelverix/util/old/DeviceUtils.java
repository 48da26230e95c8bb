package com.pelverix.util.old;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.pelverix.service.SettingService;

import java.util.HashMap;
import java.util.UUID;

/**
 * 设备标识: 由 IMEI 或 MAC 地址得到的 MD5, 都无效时随机生成
 */
public class DeviceUtils {

    /** Hardware ids that many devices report; an id built from one of them identifies nobody. */
    private static final String[] INVALID_IDS = {"000000000000000", "00000000000000", "012345678912345",
            "unknown", "null", "00:00:00:00:00:00", "02:00:00:00:00:00"};

    public static String getDeviceId() {
        String raw = SettingService.getImei();
        if (StringUtil.isEmpty(raw)) {
            raw = SettingService.getMacAddress();
        }
        return StringUtil.isEmpty(raw) ? newDeviceId() : MD5Util.toMd5(raw);
    }

    public static String newDeviceId() {
        return MD5Util.toMd5(UUID.randomUUID().toString());
    }

    public static String getDeviceUuid() {
        return UUID.randomUUID().toString();
    }

    /** 14 or 15 digits, not all the same digit and not a known placeholder. */
    public static boolean isValidImei(String imei) {
        return imei != null && imei.matches("\\d{14,15}") && !imei.matches("(\\d)\\1*") && !isInvalidId(imei);
    }

    public static boolean isValidMacAddress(String mac) {
        return mac != null && mac.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}") && !isInvalidId(mac);
    }

    /** Device id (MD5) of each placeholder hardware id, mapped to that hardware id. */
    public static HashMap<String, String> getDeviceIdMappings() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String id : INVALID_IDS) {
            map.put(MD5Util.toMd5(id), id);
        }
        return map;
    }

    private static boolean isInvalidId(String id) {
        for (String invalid : INVALID_IDS) {
            if (invalid.equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }
}
