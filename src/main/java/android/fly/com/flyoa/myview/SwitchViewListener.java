/*
 * Supplies a switch view's colours, titles and default item, and receives the selected item's
 * index.
 */
package android.fly.com.flyoa.myview;

import java.util.List;

public interface SwitchViewListener {
    public int backgroundColorForSwitchView();
    public int defaultSelectItemIndex();
    public int defaultItemColor();
    public int backgroundColorForSelectedItem();
    public List<String> titleArrForSwitchView();
    public void didSelectItem(int index);
}
