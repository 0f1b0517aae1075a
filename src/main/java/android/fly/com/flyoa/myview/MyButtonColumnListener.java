/*
 * Receives the index of a tapped item after its selection has changed.
 */
package android.fly.com.flyoa.myview;

public interface MyButtonColumnListener {
	
	public void itemClick(int itemIndex);

}
