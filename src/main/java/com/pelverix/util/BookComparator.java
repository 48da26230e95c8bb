/*
 * Orders books by a type code given at construction, comparing names with a Chinese-locale
 * collator.
 */
package com.pelverix.util;

import com.pelverix.model.Book;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 书籍排序: 1 书名, 2 作者 (按拼音), 4 最近阅读在前
 */
public class BookComparator implements Comparator<Book> {

    private final int type;
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    public BookComparator(int type) {
        this.type = type;
    }

    @Override
    public int compare(Book b1, Book b2) {
        if (type == 4) {
            // Arguments are swapped so the larger last-read time comes first.
            return Long.compare(b2.getLastReadTime(), b1.getLastReadTime());
        }
        // Type 2 compares authors; 1 and any other code compare titles.
        String s1 = type == 2 ? b1.getBookAuthor() : b1.getBookTitle();
        String s2 = type == 2 ? b2.getBookAuthor() : b2.getBookTitle();
        // Null names compare as "", so they sort before other names.
        return collator.compare(s1 == null ? "" : s1, s2 == null ? "" : s2);
    }
}
