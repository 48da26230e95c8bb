/*
 * Checked exception for a wrong user name or password, carrying only a message.
 */
package com.pelverix.exception;

/**
 * 用户名或密码错误
 */
public class PasswordInvalidException extends Exception
{
    private static final long serialVersionUID = 1L;

    public PasswordInvalidException(String message)
    {
        super(message);
    }
}
