/*
 * Feeds a right-side chooser its rows as ContentValues and reports the chosen ID, the chooser
 * showing and it hiding.
 */
package android.fly.com.flyoa.myview;

import android.content.ContentValues;

import java.util.List;

public interface RightChooseViewListener {
    List<ContentValues> arrForParentTableView();
    public void rightChooseViewDidSelectID(int selectDataID);
    public void rightChooseViewDidShow();
    public void rightChooseViewDidHidden();
}
