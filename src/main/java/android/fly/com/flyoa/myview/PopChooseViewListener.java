/*
 * Gives a pop chooser its title and buttons and reports when it has hidden.
 */
package android.fly.com.flyoa.myview;

import android.widget.Button;

import java.util.List;

public interface PopChooseViewListener {
    public String titleFromPopChooseView();
    public List<Button> btnArrFromPopChooseView();
    public void popChooseViewDidHidden();
}
