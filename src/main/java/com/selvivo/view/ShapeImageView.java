/*
 * Shows an image cropped to fill the view and cut to a rectangle with per-corner radii, a circle
 * or an oval, with an optional stroked border. Before KitKat it paints a BitmapShader in the
 * shape; the shader is built from the image converted to a bitmap and scaled by a center-crop
 * matrix. From KitKat on it clips the canvas to the shape and draws the drawable into computed
 * bounds. The bounds field, inset by half the border, drives both the image and the border, and is
 * refreshed on size and border changes; the shader is refreshed on size and image changes.
 */
package com.selvivo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.common.util.BitmapUtils;

import com.selvivo.R;

public class ShapeImageView extends AppCompatImageView {

    /**
     * Only the pre-KitKat shader path reads this copy of the image; it is refilled on every
     * setImageDrawable or setImageResource.
     */
    public Bitmap bitmap;
    public BitmapShader shader;
    public int borderColor = Color.WHITE;
    public ShapeType shape = ShapeType.RECTANGLE;
    /**
     * General radius, used only as the default for the four corner radii.
     */
    public float radius = 0f;
    public float borderSize = 0;
    public float radiusLeftTop;
    public float radiusLeftBottom;
    public float radiusRightTop;
    public float radiusRightBottom;
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF bounds = new RectF();
    /**
     * drawableBounds, matrix and clipPath are reused on each draw or shader update rather than
     * allocated each time.
     */
    public Rect drawableBounds = new Rect();
    public final Matrix matrix = new Matrix();
    public Paint imagePaint = new Paint();
    public Path clipPath = new Path();

    public enum ShapeType {
        RECTANGLE, CIRCLE, OVAL
    }

    public ShapeImageView(Context context) {
        this(context, null);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read before the paints are configured, since the stroke width and color
        // come from them.
        loadAttributes(attrs);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);

        imagePaint.setDither(true);
        imagePaint.setAntiAlias(true);

        // Calls super directly because this class's setScaleType accepts CENTER_CROP without
        // passing it on.
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    private float[] getRadii() {
        // Path.addRoundRect takes x and y radius pairs clockwise from top-left; both values of
        // each pair are equal, so each corner is a circular arc.
        float[] radii = new float[8];
        radii[0] = radii[1] = radiusLeftTop;
        radii[2] = radii[3] = radiusRightTop;
        radii[4] = radii[5] = radiusRightBottom;
        radii[6] = radii[7] = radiusLeftBottom;
        return radii;
    }

    public final ShapeType toShape(int index) {
        // Index 0, index 1 and any unknown value all give RECTANGLE.
        switch (index) {
        case 0:
        default:
            return ShapeType.RECTANGLE;
        case 1:
            return ShapeType.RECTANGLE;
        case 2:
            return ShapeType.CIRCLE;
        case 3:
            return ShapeType.OVAL;
        }
    }

    /**
     * Update the bounds of this ShapeImageView, inset by half the border size
     */
    public final void updateBounds() {
        // A stroke is centered on its path, so insetting by half its width keeps the whole border
        // inside the view; e.g. width 100 with border 4 gives left 2 and right 98.
        float half = borderSize / 2f;
        bounds.top = half;
        bounds.left = half;
        bounds.right = getWidth() - half;
        bounds.bottom = getHeight() - half;
    }

    public final void loadAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ShapeImageView);
        shape = toShape(array.getInt(R.styleable.ShapeImageView_shape, 0));
        radius = array.getDimension(R.styleable.ShapeImageView_radius, radius);
        borderSize = array.getDimension(R.styleable.ShapeImageView_border_size, borderSize);
        borderColor = array.getColor(R.styleable.ShapeImageView_border_color, borderColor);
        // Each corner falls back to the general radius read above, so that read must come first.
        radiusLeftBottom = array.getDimension(R.styleable.ShapeImageView_radius_leftBottom,radius);
        radiusLeftTop = array.getDimension(R.styleable.ShapeImageView_radius_leftTop,radius);
        radiusRightBottom = array.getDimension(R.styleable.ShapeImageView_radius_rightBottom,radius);
        radiusRightTop = array.getDimension(R.styleable.ShapeImageView_radius_rightTop,radius);
        array.recycle();
    }

    /**
     * Updates the BitmapShader applied to the Paint used to draw the image
     */
    public final void updateShader() {
        // The superclass constructor can set an image from attributes before this class's field
        // initializers run, while imagePaint is still null.
        if (null == imagePaint) {
            // Paint has not been created yet.
            return;
        }

        if (null == bitmap) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setShader(shader);

        matrix.set(null);

        // Taking the larger ratio makes the image cover both dimensions; e.g. view 200x100 and
        // bitmap 100x100 give scale 2, a 200x200 image, dx 0 and dy -50, centering the overflow.
        final float scale = Math.max(
                1.0f * getWidth() / bitmap.getWidth(),
                1.0f * getHeight() / bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2f;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2f;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        shader.setLocalMatrix(matrix);
        invalidate();
    }

    public float getBorderSize() {
        return borderSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The shader branch needs a bitmap from updateShader; the clip branch reads getDrawable
        // and needs a positive intrinsic size.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            if (null == bitmap) {
                // Nothing to draw; only the border below.
            } else if (shape == ShapeType.CIRCLE) {
                // Draw a circle that is as large as possible to fit this view.
                canvas.drawCircle(bounds.right / 2f, bounds.bottom / 2f,
                        Math.min(bounds.right, bounds.bottom) / 2f, imagePaint);
            } else if (shape == ShapeType.OVAL) {
                // Draw an oval that is as large as possible to fit this view.
                canvas.drawOval(bounds, imagePaint);
            } else {
                clipPath.reset();
                clipPath.addRoundRect(bounds, getRadii(), Path.Direction.CW);
                canvas.drawPath(clipPath, imagePaint);
            }
        } else {
            Drawable drawable = getDrawable();
            if (null == drawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // Nothing to draw; only the border below.
            } else {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                // save and restore confine the clip to the image, so the border below draws
                // unclipped.
                canvas.save();
                if (shape == ShapeType.CIRCLE) {
                    clipPath.reset();
                    // The circle's diameter is the smaller of bounds.right and bounds.bottom,
                    // centered at half of each.
                    float min = Math.min(bounds.right, bounds.bottom);
                    clipPath.addCircle(bounds.right / 2f, bounds.bottom / 2f, min / 2f, Path.Direction.CCW);
                    canvas.clipPath(clipPath);

                    // The shorter image side is fitted to the diameter and the longer one is
                    // scaled to keep the aspect ratio; e.g. diameter 100 and a 300x150 drawable
                    // give height 100 and width 200, centered, with the clip hiding the sides.
                    if (intrinsicWidth > intrinsicHeight) {
                        drawableBounds.top = (int) Math.floor(bounds.bottom / 2f - min / 2f);
                        drawableBounds.bottom = (int) Math.ceil(bounds.bottom / 2f + min / 2f);
                        float width = min * intrinsicWidth / intrinsicHeight;
                        drawableBounds.left = (int) Math.floor(bounds.right / 2f - width / 2f);
                        drawableBounds.right = (int) Math.ceil(bounds.right / 2f + width / 2f);
                    } else {
                        drawableBounds.left = (int) Math.floor(bounds.right / 2f - min / 2f);
                        drawableBounds.right = (int) Math.ceil(bounds.right / 2f + min / 2f);
                        float height = min * intrinsicHeight / intrinsicWidth;
                        drawableBounds.top = (int) Math.floor(bounds.bottom / 2f - height / 2f);
                        drawableBounds.bottom = (int) Math.ceil(bounds.bottom / 2f + height / 2f);
                    }
                } else {
                    if (shape == ShapeType.OVAL) {
                        clipPath.reset();
                        clipPath.addOval(bounds, Path.Direction.CW);
                        canvas.clipPath(clipPath);
                        // Cross-multiplying compares aspect ratios without division; it is true
                        // when the drawable is relatively wider than bounds, so its height fills
                        // bounds and its width overflows equally on both sides. E.g. 400x100 in
                        // bounds 200x100: 40000 > 20000, width 400, left -100, right 300.
                        if (intrinsicWidth * bounds.bottom > intrinsicHeight * bounds.right) {
                            drawableBounds.top = 0;
                            drawableBounds.bottom = (int) Math.ceil(bounds.bottom);
                            float width = intrinsicWidth * bounds.bottom / intrinsicHeight;
                            drawableBounds.left = (int) Math.floor(bounds.right / 2f - width / 2f);
                            drawableBounds.right = (int) Math.ceil(bounds.right / 2f + width / 2f);
                        } else {
                            drawableBounds.left = 0;
                            drawableBounds.right = (int) Math.ceil(bounds.right);
                            float height = intrinsicHeight * bounds.right * 1.0f / intrinsicWidth;
                            drawableBounds.top = (int) Math.floor(bounds.bottom / 2f - height / 2f);
                            drawableBounds.bottom = (int) Math.ceil(bounds.bottom / 2f + height / 2f);
                        }
                    } else {
                        clipPath.reset();
                        clipPath.addRoundRect(bounds, getRadii(), Path.Direction.CW);
                        canvas.clipPath(clipPath);
                        // The same center-crop fit as the oval case, here inside the rounded-rect
                        // clip.
                        if (intrinsicWidth * bounds.bottom > intrinsicHeight * bounds.right) {
                            drawableBounds.top = 0;
                            drawableBounds.bottom = (int) Math.ceil(bounds.bottom);
                            float width = intrinsicWidth * bounds.bottom * 1.0f / intrinsicHeight;
                            drawableBounds.left = (int) Math.floor(bounds.right / 2f - width / 2f);
                            drawableBounds.right = (int) Math.ceil(bounds.right / 2f + width / 2f);
                        } else {
                            drawableBounds.left = 0;
                            drawableBounds.right = (int) Math.ceil(bounds.right);
                            float height = intrinsicHeight * bounds.right * 1.0f / intrinsicWidth;
                            drawableBounds.top = (int) Math.floor(bounds.bottom / 2f - height / 2f);
                            drawableBounds.bottom = (int) Math.ceil(bounds.bottom / 2f + height / 2f);
                        }
                    }
                }
                // floor and ceil round outward, so the integer bounds leave no gap inside the
                // clip.
                drawable.setBounds(drawableBounds);
                drawable.draw(canvas);
                canvas.restore();
            }
        }

        if (borderSize > 0) {
            // The circle is drawn half a border smaller than the image circle, so the stroke's
            // outer edge meets the image edge.
            if (shape == ShapeType.CIRCLE) {
                // Draw a circle that is as large as possible to fit this view.
                canvas.drawCircle(
                        bounds.right / 2f,
                        bounds.bottom / 2f,
                        Math.min(bounds.right, bounds.bottom) / 2f - borderSize / 2f,
                        borderPaint);
            } else if (shape == ShapeType.OVAL) {
                // Draw an oval that is as large as possible to fit this view.
                canvas.drawOval(bounds, borderPaint);
            } else {
                // The oval and rounded-rect borders are stroked on bounds itself, so with the
                // half-border inset their outer edge reaches the view edge.
                clipPath.reset();
                clipPath.addRoundRect(bounds, getRadii(), Path.Direction.CW);
                canvas.drawPath(clipPath, borderPaint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Both are refreshed from the new size; the shader's center-crop matrix depends on
        // getWidth and getHeight.
        updateBounds();
        updateShader();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderSize(int size) {
        borderSize = size;
        // Changing the border moves only bounds; the shader, sized to the full view, is left as it
        // is.
        borderPaint.setStrokeWidth(borderSize);
        updateBounds();
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The bitmap copy feeds only the pre-KitKat shader path; updateShader returns early if it
        // is null.
        bitmap = BitmapUtils.drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // super must run first so that getDrawable returns the drawable for resId.
        bitmap = BitmapUtils.drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any type other than CENTER_CROP throws; CENTER_CROP itself is accepted but not passed to
        // super.
        if (scaleType != ScaleType.CENTER_CROP) {
            throw new IllegalArgumentException(
                    String.format("ScaleType %s not supported.", scaleType));
        }
    }

}
