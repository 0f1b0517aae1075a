/*
 * Events SelectView raises: a veto on option clicks, selection changes, and the pop view's will-
 * and did-show and hide stages.
 */
package android.fly.com.flyoa.myview;

import android.fly.com.flyoa.myui.MyButton;

public interface SelectViewListener {
	public boolean selectViewItemAllowClick(MyButton btn);
	public void selectViewItemSelectedChange();
	public void selectViewPopViewWillShow();
	public void selectViewPopViewWillHidden();
	public void selectViewPopViewDidShow();
	public void selectViewPopViewDidHidden();
}
