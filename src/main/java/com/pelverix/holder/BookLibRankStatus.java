/*
 * Per-row state of a library ranking list: whether the row opens a ranking group, and that group's
 * name. The flag starts false and the name null until they are set.
 */
package com.pelverix.holder;

/**
 * 书库榜单行的状态: 是否是一类排行的第一行 (此行上方显示该类的名称)
 */
public class BookLibRankStatus {

    private boolean firstInGroup;

    private String groupName;

    public boolean isFirstInGroup() {
        return firstInGroup;
    }

    public void setFirstInGroup(boolean firstInGroup) {
        this.firstInGroup = firstInGroup;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
