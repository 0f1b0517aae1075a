/*
 * Reads, inserts and updates rows of the ArticleRead table through the shared DB helper, keyed by
 * ArticleID. Each method opens the database, runs one operation and closes it again, so callers
 * need no open/close ordering. When openDB fails, detail returns null and add and change return
 * false.
 */
package android.fly.com.flyoa.mode;

import android.content.ContentValues;
import android.content.Context;
import android.fly.com.flyoa.inc.DB;

public class ArticleRead {
    private DB db = null;

    public ArticleRead(Context context) {
        db = DB.getDB(context);
    }

    public ContentValues detail(int ArticleID){
        ContentValues rowContentValues = null;
        if (db.openDB()){
            rowContentValues = db.getRow("ArticleRead","ArticleID="+ArticleID);
            db.closeDB();
        }
        return rowContentValues;
    }

    /**
     * True when the row was inserted; false when the insert fails (-1) or the database cannot be
     * opened, since resultID stays 0.
     */
    public Boolean add(ContentValues rowContentValues){
        long resultID = 0;
        if (db.openDB()){
            resultID = db.insertRow("ArticleRead",rowContentValues);
            db.closeDB();
        }
        return (resultID>0)?true:false;
    }

    /**
     * True only when at least one row whose ArticleID equals ID was updated; ID is concatenated
     * straight into the where clause.
     */
    public Boolean change(ContentValues rowContentValues,int ID){
        int resultCount = 0;
        if (db.openDB()){
            resultCount = db.updateRow("ArticleRead",rowContentValues,"ArticleID="+ID);
            db.closeDB();
        }
        return (resultCount>0)?true:false;
    }
}
