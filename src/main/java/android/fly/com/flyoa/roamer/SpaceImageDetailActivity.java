/*
 * Loads the image from the imgUrl extra, then plays a 300 ms scale animation from the thumbnail's
 * size and position up to full size. A tap finishes the activity. The starting scale is the
 * thumbnail's size over the screen's size, and the pivot is the thumbnail's centre.
 */
package android.fly.com.flyoa.roamer;

import android.app.Activity;
import android.fly.com.flyoa.R;
import android.fly.com.flyoa.inc.MyFunction;
import android.os.Bundle;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * A picture full screen: it grows from where it was shown (locationX, locationY, width, height)
 * and closes on a tap.
 */
public class SpaceImageDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.space_image_detail);

        ImageView imageView = (ImageView) findViewById(R.id.SpaceImageDetail_Image);
        new MyFunction().getImageLoader(this).displayImage(imageView, getIntent().getStringExtra("imgUrl"), R.drawable.image_default);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Missing size extras default to the screen size, giving a start scale of 1, so the
        // picture simply appears.
        int width = getIntent().getIntExtra("width", screenWidth);
        int height = getIntent().getIntExtra("height", screenHeight);
        // A 270×270 thumbnail at (100, 400) on a 1080×1920 screen starts at scales 0.25 and
        // 0.140625, growing from pivot (235, 535).
        ScaleAnimation zoom = new ScaleAnimation((float) width / screenWidth, 1f, (float) height / screenHeight, 1f,
                getIntent().getIntExtra("locationX", 0) + width / 2f, getIntent().getIntExtra("locationY", 0) + height / 2f);
        zoom.setDuration(300);
        imageView.startAnimation(zoom);
    }
}
