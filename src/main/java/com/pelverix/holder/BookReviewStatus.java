package com.pelverix.holder;

/**
 * State of a review row: whether its book is already on the shelf.
 */
public class BookReviewStatus {

    private boolean imported;

    public BookReviewStatus(boolean imported) {
        this.imported = imported;
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }
}
