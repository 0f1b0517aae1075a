/*
 * Callback interface whose single method receives an untyped Object argument.
 */
package android.fly.com.flyoa.myview;

public interface MyNumKeyboardListener {
	public void myNumKeyboardOKBtnOnClick(Object v);
}
