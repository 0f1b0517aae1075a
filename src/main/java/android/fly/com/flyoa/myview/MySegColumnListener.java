package android.fly.com.flyoa.myview;

/**
 * Receives the index of the tapped segment, delivered 100 ms after selection.
 */
public interface MySegColumnListener {
	public void itemClick(int itemIndex);
}
