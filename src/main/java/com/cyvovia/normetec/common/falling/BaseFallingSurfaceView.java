package com.cyvovia.normetec.common.falling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.falling.FallingItem;
import app.falling.OnStopListener;
import app.falling.StopNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent surface that moves and draws its falling items on a drawing thread, about 60 times a
 * second, while the surface exists. stopFalling ends the thread; the stop listener then runs on the
 * main thread.
 */
public abstract class BaseFallingSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public final List<FallingItem> items = new ArrayList<>();
    public OnStopListener onStopListener;
    public volatile boolean running;
    public Thread drawThread;

    public BaseFallingSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    public static OnStopListener getOnStopListener(BaseFallingSurfaceView view) {
        return view.onStopListener;
    }

    public void setOnStopListener(OnStopListener listener) {
        onStopListener = listener;
    }

    /**
     * Draws one item where its last update put it.
     */
    public abstract void drawItem(Canvas canvas, FallingItem item);

    public void addItem(FallingItem item) {
        synchronized (items) {
            items.add(item);
        }
    }

    public void stopFalling() {
        running = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        drawThread = new Thread(this, "falling");
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        if (drawThread != null) {
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            drawThread = null;
        }
    }

    @Override
    public void run() {
        while (running) {
            Canvas canvas = getHolder().lockCanvas();
            if (canvas != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                synchronized (items) {
                    for (FallingItem item : items) {
                        item.update(getWidth(), getHeight());
                        drawItem(canvas, item);
                    }
                }
                getHolder().unlockCanvasAndPost(canvas);
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (items) {
            for (FallingItem item : items) {
                item.finish();
            }
        }
        post(new StopNotifier(this));
    }
}
