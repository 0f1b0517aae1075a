/*
 * Callback pair reporting that a drop-down view has been shown or hidden.
 */
package android.fly.com.flyoa.myview;

public interface DropDownViewListener {
	
	public void dropDownViewDidShow();
	public void dropDownViewDidHidden();

}
