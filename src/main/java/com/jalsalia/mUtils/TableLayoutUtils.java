/*
 * Collects the TableRow children of a TableLayout and, through them, every view in those rows, in
 * display order.
 */
package com.jalsalia.mUtils;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

public class TableLayoutUtils
{
    public static List<TableRow> getTableRows(TableLayout tableLayout)
    {
        List<TableRow> rows = new ArrayList<TableRow>();
        for (int i = 0; i < tableLayout.getChildCount(); i++)
        {
            // Children that are not rows are skipped, so the result can be shorter than
            // getChildCount.
            if (tableLayout.getChildAt(i) instanceof TableRow)
                rows.add((TableRow) tableLayout.getChildAt(i));
        }
        return rows;
    }

    // Row by row, left to right; a new list, so callers may remove the views while iterating.
    public static List<View> getAllViewsInRows(TableLayout tableLayout)
    {
        List<View> views = new ArrayList<View>();
        // Views placed directly in the table, outside any row, are also left out here.
        for (TableRow row : getTableRows(tableLayout))
        {
            for (int i = 0; i < row.getChildCount(); i++)
                views.add(row.getChildAt(i));
        }
        return views;
    }
}
