/*
 * Callback interface with four hooks for keyboard show and hide stages, each receiving an Object.
 */
package android.fly.com.flyoa.myview;

public interface MyNumKeyboardShowListener {
	public void myNumKeyboardWillShow(Object v);

	public void myNumKeyboardWillHidden(Object v);

	public void myNumKeyboardDidShow(Object v);

	public void myNumKeyboardDidHidden(Object v);
}
