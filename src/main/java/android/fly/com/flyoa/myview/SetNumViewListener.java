/*
 * Callbacks for when number editing begins and when the number changes.
 */
package android.fly.com.flyoa.myview;

public interface SetNumViewListener {
    public void setNumDidBeginEditing();
    public void setNumChange();
}
