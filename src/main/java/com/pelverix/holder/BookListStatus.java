package com.pelverix.holder;

/**
 * State of a BookListAdapter row: shown with a check box (edit mode) and whether it is selected.
 */
public class BookListStatus
{
    private boolean editMode;
    private boolean selected;

    public BookListStatus(boolean editMode, boolean selected)
    {
        this.editMode = editMode;
        this.selected = selected;
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
