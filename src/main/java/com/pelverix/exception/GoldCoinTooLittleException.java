/*
 * Checked exception for too few gold coins, carrying only a message.
 */
package com.pelverix.exception;

/**
 * 金币不足
 */
public class GoldCoinTooLittleException extends Exception
{
    private static final long serialVersionUID = 1L;

    public GoldCoinTooLittleException(String message)
    {
        super(message);
    }
}
