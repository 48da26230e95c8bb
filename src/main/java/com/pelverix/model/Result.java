package com.pelverix.model;

/**
 * 服务器结果的包装, 数据在 returnJSON 中
 */
public class Result<T>
{
    private T returnJSON;

    public T getReturnJSON() { return returnJSON; }
}
