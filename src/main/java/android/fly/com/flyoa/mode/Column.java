package android.fly.com.flyoa.mode;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.inc.DB;

import java.util.ArrayList;
import java.util.List;

/**
 * The news columns, kept in the local table ArticleColumn.
 */
public class Column {
    private DB db = null;

    public Column(Context context) {
        db = DB.getDB(context);
    }

    /**
     * A page of the columns in their order, then one row of page info (ThisPage, TotalPage,
     * RecordCount), which callers remove. The search is not used: there are few columns.
     */
    public List<ContentValues> pageList(int page, int pageSize, ContentValues search) {
        List<ContentValues> list = new ArrayList<ContentValues>();
        int recordCount = 0;
        if (db.openDB()) {
            // All rows are counted first, so TotalPage covers every page.
            recordCount = db.getList("SELECT ID FROM ArticleColumn", null).size();
            // Sorting by Sort then ID keeps the order stable when Sort values are equal. Page 1
            // starts at offset 0.
            list = db.getList("SELECT * FROM ArticleColumn ORDER BY Sort, ID LIMIT ? OFFSET ?",
                    new String[]{String.valueOf(pageSize), String.valueOf((page - 1) * pageSize)});
            db.closeDB();
        }
        ContentValues pageInfo = new ContentValues();
        pageInfo.put("ThisPage", page);
        // 3 rows at pageSize 2 give (3+1)/2 = 2 pages; 0 rows still give 1 page.
        pageInfo.put("TotalPage", Math.max(1, (recordCount + pageSize - 1) / pageSize));
        pageInfo.put("RecordCount", recordCount);
        // The page info row is added even when the database fails to open, with RecordCount 0.
        list.add(pageInfo);
        return list;
    }

    /**
     * The column, or null.
     */
    public ContentValues detail(int columnID) {
        ContentValues rowContentValues = null;
        if (db.openDB()) {
            // This is null when no row matches or the database can't open.
            rowContentValues = db.getRow("ArticleColumn", "ID=?", new String[]{String.valueOf(columnID)});
            db.closeDB();
        }
        return rowContentValues;
    }
}
