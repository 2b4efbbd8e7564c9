/*
 * Builds the sizes, ConstraintLayout parameters and styled views for a pig card: a 78 by 90 dp
 * card, a grade icon as wide as the card, and a 23 by 28 dp corner label. Sizes are converted to
 * pixels once, when the class loads, so they reflect the screen density at that moment. Each
 * factory returns a new object and leaves adding it to a layout to the caller.
 */
package app.pig.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.DensityUtil;

import com.cyvovia.normetec.common.views.OutlineTextView;
import com.yqs.cn.jsb.R;

public class PigViews {
    public final static int cardHeight = DensityUtil.dpToPx(90f);
    public final static int cardWidth = DensityUtil.dpToPx(78f);

    public final static int smallMargin = DensityUtil.dpToPx(6f);
    public final static int gradeIconSize = cardWidth;
    public final static int labelWidth = DensityUtil.dpToPx(23f);
    public final static int labelHeight = DensityUtil.dpToPx(28f);

    /**
     * Gives the vertical step for stacking cards: one card height plus the 6 dp gap.
     */
    public static int getCardHeightWithMargin() {
        return cardHeight + smallMargin;
    }

    public static ConstraintLayout.LayoutParams createGradeIconParams(int parentId) {
        ConstraintLayout.LayoutParams gradeParams = new ConstraintLayout.LayoutParams(gradeIconSize, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        gradeParams.leftToLeft = parentId;
        gradeParams.rightToRight = parentId;
        gradeParams.bottomToBottom = parentId;
        // In dp this is 6 + 90/2 - 30/2 = 36 above the parent's bottom; the pixel values are
        // halved as ints, so odd sizes round down by up to a pixel each.
        gradeParams.bottomMargin = smallMargin + cardHeight / 2 - DensityUtil.dpToPx(30f) / 2;
        return gradeParams;
    }

    /**
     * Pins the label to the parent's bottom-right corner with no margin.
     */
    public static ConstraintLayout.LayoutParams createLabelParams(int parentId) {
        ConstraintLayout.LayoutParams valueParams = new ConstraintLayout.LayoutParams(labelWidth, labelHeight);
        valueParams.rightToRight = parentId;
        valueParams.bottomToBottom = parentId;
        return valueParams;
    }

    public static ImageView createImageView(Context context, int visibility) {
        ImageView image = new AppCompatImageView(context);
        // CENTER_CROP scales the image to fill the view and crops any overflow.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setVisibility(visibility);
        return image;
    }

    public static TextView createGradeLabel(Context context) {

        TextView textView = new OutlineTextView(context, Color.parseColor("#904922"), DensityUtil.dpToPx(1f));
        textView.setBackground(context.getResources().getDrawable(R.drawable.farm_pig_grade_bg));
        // setTextSize with one argument is in sp, so the label follows the user's font scale.
        textView.setTextSize(12);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        // Shifts the label 6 dp right of its laid-out position; it starts invisible, so callers
        // must show it.
        textView.setTranslationX(DensityUtil.dpToPx(6f));
        textView.setVisibility(View.INVISIBLE);
        return textView;
    }

    public static ConstraintLayout.LayoutParams createCardParams() {
        ConstraintLayout.LayoutParams cardParams = new ConstraintLayout.LayoutParams(cardWidth, cardHeight);
        cardParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        cardParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        return cardParams;
    }

    /**
     * Centers the card horizontally on the given view, aligns its bottom with that view's bottom,
     * and lifts it 6 dp.
     */
    public static ConstraintLayout.LayoutParams createCardParamsAnchored(int textViewMatch) {
        ConstraintLayout.LayoutParams cardParams = new ConstraintLayout.LayoutParams(cardWidth, cardHeight);
        cardParams.leftToLeft = textViewMatch;
        cardParams.rightToRight = textViewMatch;
        cardParams.bottomToBottom = textViewMatch;
        cardParams.bottomMargin = smallMargin;
        return cardParams;
    }

    public static OutlineTextView createOutlineTextView(Context context) {
        OutlineTextView priceText = new OutlineTextView(context);
        priceText.setTextColor(Color.WHITE);
        priceText.setTypeface(priceText.getTypeface(), Typeface.BOLD);
        priceText.setStrokeColor(0xFF934105);
        priceText.setIncludeFontPadding(false);
        // setLines(1) fixes the view's height to exactly one line of text.
        priceText.setLines(1);
        priceText.setGravity(Gravity.CENTER);
        return priceText;
    }
}
