/*
 * Holds the mutable per-row state of the upload list, returned by the adapter item next to its
 * Book and read by UserUploadListHolder: status flags, selection and upload percent.
 */
package com.pelverix.holder;

/**
 * 可上传列表一行的状态: 状态位 (STATUS_*), 是否选中, 上传进度 (百分比)
 */
public class UploadListStatus {

    /**
     * The values are distinct bits, so a status may combine them and is tested with &. Progress
     * starts at 0.
     */
    public static final int STATUS_NORMAL = 1, STATUS_UPLOADING = 2, STATUS_FAILED = 4;

    private int status;
    private boolean selected;
    private int progress;

    public UploadListStatus(int status, boolean selected) {
        this.status = status;
        this.selected = selected;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
