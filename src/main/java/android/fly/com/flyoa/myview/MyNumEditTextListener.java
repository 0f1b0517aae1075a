/*
 * Callbacks for the start, change and end of editing, and an OK-button click.
 */
package android.fly.com.flyoa.myview;

public interface MyNumEditTextListener {
	
	public void myNumEditTextDidBeginEditing();
	public void myNumEditTextDidEndEditing();
	public void myNumEditTextDidChange();
	public void myNumEditTextOKBtnOnClick();

}
