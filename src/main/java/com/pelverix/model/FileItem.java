/*
 * Wraps one File, either a file or a directory, as an immutable adapter item for the file browser
 * list.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.File;

/**
 * 文件浏览中的一个文件或目录
 */
public class FileItem implements AdapterEntity
{
    private final File file;

    public FileItem(File file)
    {
        this.file = file;
    }

    public File getFile() { return file; }
}
