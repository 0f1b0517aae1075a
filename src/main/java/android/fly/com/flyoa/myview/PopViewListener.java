/*
 * Pop view callbacks for showing, permission to hide, and having hidden.
 */
package android.fly.com.flyoa.myview;

public interface PopViewListener {
    public void popViewDidShow();
    public boolean popViewAllowHidden();
    public void popViewDidHidden();
}
