/*
 * A number picker made of a minus button, a count label and a plus button inflated from a layout.
 * The value field mirrors the label: getValue re-parses the label, and setValue writes both. Each
 * button click steps the value by one within minValue..maxValue, rewrites the label and then
 * reports the new value to the listener. XML attributes can supply the starting value, the bounds
 * and the button images.
 */
package com.telralor.game.ui.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;

/**
 * <pre>
 * 带加减按钮的自定义数字输入框
 */
public class NumberAddSubView extends LinearLayout implements View.OnClickListener {
    private TextView valueText; //输入框对象
    private ImageView subButton, addButton; //加减按钮对象

    private int value = 1; //当前的值
    private int minValue = -10000; //最小值
    private int maxValue = 10000; //最大值

    public NumberAddSubView(Context context) {
        this(context, null);
    }

    public NumberAddSubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @TargetApi(16)
    public NumberAddSubView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.number_add_sub_layout, this);

        this.subButton = (ImageView) findViewById(R.id.btn_sub);
        this.addButton = (ImageView) findViewById(R.id.btn_add);
        this.valueText = (TextView) findViewById(R.id.tv_count);

        // Seeds value from the layout's initial label text, so that text must parse as an integer.
        this.getValue();

        this.addButton.setOnClickListener(this);
        this.subButton.setOnClickListener(this);

        if (attrs != null) {
            TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.NumberAddSubView);

            // Attributes are read by index within the NumberAddSubView styleable: 4 value, 1 min,
            // 0 max, 2 add image, 3 sub image. Only positive numbers are applied, so a zero or
            // negative value in XML leaves the field's default.
            int tempValue = typedArray.getInt(4, 0);
            if (tempValue > 0) {
                this.setValue(tempValue);
            }
            tempValue = typedArray.getInt(1, 0);
            if (tempValue > 0) {
                this.setMinValue(tempValue);
            }

            tempValue = typedArray.getInt(0, 0);
            if (tempValue > 0) {
                this.setMaxValue(tempValue);
            }

            Drawable drawable = typedArray.getDrawable(2);
            if (drawable != null) {
                this.addButton.setImageDrawable(drawable);
            }
            drawable = typedArray.getDrawable(3);
            if (drawable != null) {
                this.subButton.setImageDrawable(drawable);
            }
        }

    }


    /**
     * 获取当前的值
     */
    public int getValue() {
        String tempValue = this.valueText.getText().toString().trim();
        if (tempValue != null) {
            // Integer.valueOf throws NumberFormatException when the trimmed label is empty or not
            // an integer.
            this.value = Integer.valueOf(tempValue);
        }
        return value;
    }

    /**
     * 设置当前的值
     */
    public void setValue(int value) {
        // Does no range check, so the value can be set outside minValue..maxValue.
        this.value = value;
        this.valueText.setText(String.valueOf(value));
    }

    /**
     * 获取最小值
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * 设置最小的值
     */
    public void setMinValue(int minValue) {
        // Changing a bound does not adjust the current value.
        this.minValue = minValue;
    }

    /**
     * 获取最大值
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * 设置最大值
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // Any clicked view other than the add button is treated as the subtract button.
        if (v.getId() == R.id.btn_add) { //点击了增加按钮
            increment();//增加值
            if (this.numberChangeListener != null) {
                // The listener is called even when the value was already at the bound and did not
                // change.
                numberChangeListener.onAdd(v, value);
            }
        } else { //点击了减少按钮
            decrement();//减少值
            if (this.numberChangeListener != null) {
                numberChangeListener.onSubtract(v, value);
            }
        }
    }


    /**
     * 减少值
     */
    private void decrement() {
        // At or below the minimum the value stays put but is still written back; with a minimum of
        // 1 and a value of 1, onSubtract still receives 1.
        if (value > minValue) {
            value--;
        }
        setValue(value);
    }

    /**
     * 增加值
     */
    private void increment() {
        if (value < maxValue) {
            value++;
        }
        setValue(value);
    }

    /**
     * 设置数值改变的监听事件
     */

    public void setOnNumberChangeListener(NumberChangeListener numberChangeListener) {
        this.numberChangeListener = numberChangeListener;
    }

    private NumberChangeListener numberChangeListener;

    public interface NumberChangeListener {

        void onAdd(View view, int value);

        void onSubtract(View view, int value);
    }


}
