package android.fly.com.flyoa.myui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice button, shown by a state list that follows its selected state. groupTag names the
 * group of choices it belongs to, userTag the value it stands for.
 */
public class MyButton extends Button {
    public String groupTag = "";
    public String userTag = "";

    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The buttons of a group under parent, in layout order.
     */
    public static List<MyButton> findAll(String groupTag, View parent) {
        List<MyButton> buttons = new ArrayList<MyButton>();
        // A MyButton ends the search; only ViewGroups are walked into, depth first, so the list
        // follows the view tree.
        if (parent instanceof MyButton) {
            if (groupTag.equals(((MyButton) parent).groupTag)) {
                buttons.add((MyButton) parent);
            }
        } else if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                buttons.addAll(findAll(groupTag, ((ViewGroup) parent).getChildAt(i)));
            }
        }
        return buttons;
    }

    /**
     * The userTags of the group's selected buttons.
     */
    public static List<String> selectedUserTagArr(String groupTag, View parent) {
        // The view's selected state, set by whoever handles the taps. The list is empty when none
        // is selected.
        List<String> userTags = new ArrayList<String>();
        for (MyButton button : findAll(groupTag, parent)) {
            if (button.isSelected()) {
                userTags.add(button.userTag);
            }
        }
        return userTags;
    }
}
