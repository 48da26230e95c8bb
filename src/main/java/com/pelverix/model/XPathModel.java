/*
 * One partner site's rule: the XPath that picks chapter text out of its pages, read-only here.
 */
package com.pelverix.model;

/**
 * 合作站点的章节内容抽取规则
 */
public class XPathModel
{
    private String partner;
    private String contentXPath;

    public String getPartner() { return partner; }

    public String getContentXPath() { return contentXPath; }
}
