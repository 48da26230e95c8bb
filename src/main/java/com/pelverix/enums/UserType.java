package com.pelverix.enums;

/**
 * 用户类型: temp 临时账号, bind 已绑定账号
 */
public enum UserType {
    temp,
    bind
}
