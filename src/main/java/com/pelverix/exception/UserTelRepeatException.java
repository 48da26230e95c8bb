/*
 * Checked exception for a phone number already bound, carrying only a message.
 */
package com.pelverix.exception;

/**
 * 手机号已被绑定
 */
public class UserTelRepeatException extends Exception
{
    private static final long serialVersionUID = 1L;

    public UserTelRepeatException(String message)
    {
        super(message);
    }
}
