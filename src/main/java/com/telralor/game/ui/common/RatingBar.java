/*
 * A row of star images that shows a float rating and, when clickable, lets touches and drags set
 * it. The constructor reads its settings and three drawables from styled attributes, adds maxStars
 * star views once and draws the starting rating. setStar is the one path that redraws the stars.
 * Touches go through computeRating, which turns an x position into a score, and then updateRating,
 * which skips repeats before calling setStar.
 */
package com.telralor.game.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telralor.game.esports.R;

import java.math.BigDecimal;

public class RatingBar extends LinearLayout {
    public static enum StepSize {
        Half(0),
        Full(1),;

        int value;

        private StepSize(int value) {
            this.value = value;
        }

        public static StepSize fromValue(int value) {
            for (StepSize stepSize : StepSize.values()) {
                if (stepSize.value == value) {
                    return stepSize;
                }
            }
            // Any attribute value other than the two listed makes the constructor throw.
            throw new IllegalArgumentException();
        }
    }

    /**
     * The last score set by touch, times ten. It is -1 until a touch and again after each
     * ACTION_UP, so a new press always applies.
     */
    int touchedStep = -1;

    private float starSize;
    private float starMargin;  // 星间边距
    private boolean clickable;
    private Drawable emptyDrawable;
    private Drawable fillDrawable;
    private Drawable halfDrawable;

    // 得分等级
    private int minStars;     // 星星最小个数
    private int maxStars;     // 星星最大个数
    private float rating;         // 当前分数

    private StepSize stepSize;
    private OnRatingChangeListener listener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);

        starSize = attributeArray.getDimension(6, 60);
        starMargin = attributeArray.getDimension(8, 10);
        stepSize = StepSize.fromValue(attributeArray.getInt(9, 1));

        // 最多星星个数
        maxStars = attributeArray.getInteger(2, 5);
        minStars = attributeArray.getInteger(7, 0);
        minStars = Math.max(0, minStars);

        rating = attributeArray.getFloat(1, 1);
        // Only the integer part is checked: with 5 stars, a rating of 5.5 stays 5.5, and setStar
        // then shows five full stars and no half.
        if ((int) rating < minStars) {
            rating = minStars;
        }
        if ((int) rating > maxStars) {
            rating = maxStars;
        }

        emptyDrawable = attributeArray.getDrawable(3);
        fillDrawable = attributeArray.getDrawable(4);
        halfDrawable = attributeArray.getDrawable(5);
        // 是否可点击
        clickable = attributeArray.getBoolean(0, true);
        // 回收
        attributeArray.recycle();
        // Stars are created only here, so starSize and starMargin set later do not resize existing
        // stars.
        for (int i = 0; i < this.maxStars; i++) {
            addView(createStarView(i == 0));
        }
        setStar(this.rating);
    }

    public void setStarHalfDrawable(Drawable halfDrawable) {
        this.halfDrawable = halfDrawable;
    }

    public void setStarFillDrawable(Drawable fillDrawable) {
        this.fillDrawable = fillDrawable;
    }

    public void setStarEmptyDrawable(Drawable emptyDrawable) {
        this.emptyDrawable = emptyDrawable;
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setStarImageSize(float starSize) {
        this.starSize = starSize;
    }

    public void setStepSize(StepSize stepSize) {
        this.stepSize = stepSize;
    }

    private ImageView createStarView(boolean isFirst) {
        ImageView imageView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(Math.round(starSize), Math.round(starSize));
        if (!isFirst) {
            params.setMargins(Math.round(starMargin), 0, 0, 0);
        }
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(emptyDrawable);
        imageView.setMinimumWidth(10);
        return imageView;
    }

    public void setStar(float rating) {
        // The listener is told of each call with the rating as given, before it is stored or
        // clamped.
        if (listener != null) {
            listener.onRatingChanged(rating);
        }

        // 分数值
        this.rating = rating;
        // 星数值
        int lstar = (int) rating;    // 0,1,2,3
        if (lstar < this.minStars) {
            lstar = this.minStars;
        }
        if (lstar > this.maxStars) {
            lstar = this.maxStars;
        }

        // Going through decimal strings gives an exact fraction: 2.5 minus 2 yields 0.5 with no
        // float rounding. A rating below minStars gives a negative value and no half star.
        BigDecimal bd1 = new BigDecimal(Float.toString(rating));
        BigDecimal bd2 = new BigDecimal(Integer.toString(lstar));
        float lstep = bd1.subtract(bd2).floatValue();    // 0, 0.5, 1

        // 设置全星
        for (int i = 0; i < lstar; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            imageView.setImageDrawable(fillDrawable);
            // Set visible again because the empty-star loop hides stars when there is no empty
            // drawable.
            imageView.setVisibility(View.VISIBLE);
        }

        // 设置空星
        for (int i = lstar; i < this.maxStars; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            if (emptyDrawable == null) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageDrawable(emptyDrawable);
            }
        }

        // 有半颗星星,且半颗星星不是最后一个
        if (this.stepSize == StepSize.Half && lstep > 0 && lstar < this.maxStars) {
            ImageView imageViewHalfStar = (ImageView) getChildAt(lstar);
            imageViewHalfStar.setImageDrawable(halfDrawable);
        }

    }

    public float getRating() {
        return this.rating;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clickable) {
            return super.onTouchEvent(event);
        }

        float touchX = event.getX();
        float touchY = event.getY();
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_UP:
                touchedStep = -1;
                break;
            case MotionEvent.ACTION_DOWN:
                updateRating(computeRating(touchX));
                break;
            case MotionEvent.ACTION_MOVE:
                updateRating(computeRating(touchX));
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    private float computeRating(float touchX) {
        int star_width = 0;
        int star_margin = 0;
        if (this.maxStars <= 1) {
            star_width = this.getChildAt(0).getWidth();
            star_margin = 0;
        } else {
            // The pitch from one star's left edge to the next, so it includes the margin.
            star_width = this.getChildAt(1).getLeft() - this.getChildAt(0).getLeft();
            star_margin = star_width - this.getChildAt(0).getWidth();
        }

        // Before layout, the widths are 0, and the integer division below would throw.
        if (star_width == 0) {
            return 0;
        }

        if (stepSize == StepSize.Full) {
            int score = 0;
            if (touchX > 0) {
                // Counts the stars reached, with the margin in front of each star added. With 60px
                // stars and 10px margins the pitch is 70, so x = 50 gives 59/70+1 = 1, and x = 61,
                // in the gap, gives 70/70+1 = 2.
                score = ((int) (touchX + star_margin) - 1) / star_width + 1;
            }
            if (score >= this.maxStars) {
                score = this.maxStars;
            } else if (score < minStars) {
                score = minStars;
            }
            return score;
        } else {
            // The cast applies to the sum, then integer division follows: x = 110 with a pitch of
            // 70 gives s = 120/70 = 1.
            int s = (int) (touchX + star_margin) / star_width;
            if (s < 0) {
                s = 0;
            }
            if (s < this.minStars) {
                return this.minStars;
            }
            if (s >= this.maxStars) {
                return this.maxStars;
            }
            // Continuing the example, 110 - 70 = 40 is more than 35, half the pitch, so the score
            // is 1.5; x = 100 leaves 30 and gives a score of 1.
            if (touchX - star_width * s > star_width * 0.5) {
                return (float) (s + 0.5);
            } else {
                return (float) s;
            }
        }
    }

    private void updateRating(float score) {
        // Scores are whole or half, so times ten they map to distinct ints; for example, 2.5 gives
        // 25.
        int lscore = (int) (score * 10);
        // 与上次相同则不重复设置
        if (lscore == touchedStep) {
            return;
        }
        touchedStep = lscore;
        setStar(score);
    }

    public static interface OnRatingChangeListener {

        void onRatingChanged(float paramFloat);
    }
}
