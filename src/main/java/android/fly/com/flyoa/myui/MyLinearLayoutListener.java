/*
 * Declares one no-argument callback, onFirstDraw, for implementers to receive.
 */
package android.fly.com.flyoa.myui;

public interface MyLinearLayoutListener {
    void onFirstDraw();
}
