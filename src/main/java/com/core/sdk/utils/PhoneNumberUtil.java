package com.core.sdk.utils;

public class PhoneNumberUtil {

    /** invalid: not an 11-digit mainland mobile number; unknow: no known carrier prefix. */
    public enum Phone_Type {
        invalid, unknow, mobile, unicom, telecom
    }

    private static final String MOBILE = ",134,135,136,137,138,139,147,150,151,152,157,158,159,178,182,183,184,187,188,198,";
    private static final String UNICOM = ",130,131,132,145,155,156,166,175,176,185,186,";
    private static final String TELECOM = ",133,149,153,173,177,180,181,189,199,";

    /** Checks a mainland (+86) mobile number: 11 digits, starting 1, with a carrier's prefix. */
    public static Phone_Type isValidPhoneNumber(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return Phone_Type.invalid;
        }
        String prefix = "," + phone.substring(0, 3) + ",";
        if (MOBILE.contains(prefix)) {
            return Phone_Type.mobile;
        }
        if (UNICOM.contains(prefix)) {
            return Phone_Type.unicom;
        }
        if (TELECOM.contains(prefix)) {
            return Phone_Type.telecom;
        }
        return Phone_Type.unknow;
    }
}
