package app.falling.leaf;

import android.graphics.Bitmap;

import app.falling.FallingItem;

import java.util.Random;

/**
 * One falling bitmap. Each update moves it down by speed and fades it across the lower half of the
 * parent. Once it passes the bottom it gets a new random x and full alpha. It then wraps back
 * above the top, or, after finish, stays below and is marked recycled.
 */
public class FallingLeaf implements FallingItem {
    public Bitmap bitmap;
    public int alpha;
    public float speed;
    public float posX;
    public float posY;
    public boolean stopped;
    public boolean recycled;

    public Random random;

    /**
     * Spreads starts over [-imgWidth, parentWidth). For example, with width 50 and parent 400, f
     * is drawn from [0, 450): f=30 gives -30, partly off the left edge, and f=200 gives 150.
     */
    public final float randomX(int parentWidth) {
        int imgWidth = bitmap.getWidth();
        int parentMaxRandomX = parentWidth + bitmap.getWidth();
        float f = random.nextFloat() * parentMaxRandomX;
        if (f < imgWidth) {
            f = 0.0F - f;
        } else {
            f -= imgWidth;
        }
        return f;
    }

    @Override
    public void finish() {
        stopped = true;
    }

    @Override
    public void update(int parentWidth, int parentHeight) {
        posY = (posY + speed);
        // fade out over the lower half of the parent
        if (posY > parentHeight / 2.0F) {
            // parentHeight / 2 is integer division. For a parent 800 high, posY=600 gives
            // 600/400-1=0.5, so alpha is 127, and posY=800 reaches 0.
            alpha = (int) (255.0F * (1.0F - (posY / (parentHeight / 2) - 1.0F)));
        }
        if (posY > parentHeight) {
            posX = randomX(parentWidth);
            alpha = 255;
            if (!stopped) {
                // Starting one bitmap height above the top keeps the wrap out of sight.
                posY = (-bitmap.getHeight());
                return;
            }
            // posY is left beyond the bottom, so every later update lands here again.
            recycled = true;
        }
    }
}
