/*
 * Checked exception for a bind-phone reward already taken, carrying only a message.
 */
package com.pelverix.exception;

/**
 * 已领取过绑定手机奖励
 */
public class UserRepeatGetBindTelGoldException extends Exception
{
    private static final long serialVersionUID = 1L;

    public UserRepeatGetBindTelGoldException(String message)
    {
        super(message);
    }
}
