package com.pelverix.model;

/**
 * 服务器下发的配置, 原样保存
 */
public class ServerConfigModel
{
}
