/*
 * Holds the new book key string obtained in exchange; read-only.
 */
package com.pelverix.model;

/**
 * 换取的新书籍密钥
 */
public class NewKeyModel
{
    private String key;

    public String getKey() { return key; }
}
