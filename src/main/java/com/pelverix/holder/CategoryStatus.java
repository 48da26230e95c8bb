package com.pelverix.holder;

/** State of a CategoryListAdapter cell (a category cell has none of its own yet). */
public class CategoryStatus
{
}
