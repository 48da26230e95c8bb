/*
 * Checked exception for an invalid book key, carrying only a message.
 */
package com.pelverix.exception;

/**
 * 书籍密钥无效
 */
public class InvalidKeyException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InvalidKeyException(String message)
    {
        super(message);
    }
}
