/*
 * Checked exception holding the server's error text as its message, which getErrorMessage also
 * returns.
 */
package com.pelverix.exception;

/**
 * 服务器返回的错误, message 为服务器给出的错误信息
 */
public class ServerException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ServerException(String errorMessage)
    {
        super(errorMessage);
    }

    public String getErrorMessage()
    {
        return getMessage();
    }
}
