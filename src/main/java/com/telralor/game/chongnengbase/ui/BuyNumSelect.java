/*
 * A plus/minus counter view. It inflates buy_number_select, and its two image buttons move the
 * value by step. A value outside [minValue, maxValue] is rejected rather than clamped, so the
 * counter keeps its current number. setRange sets the bounds, step and suffix, then resets the
 * value to the minimum. A change notifies the ValueChangeListener and, unless autoUpdateText is
 * off, shows the number followed by the suffix.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;

public class BuyNumSelect extends LinearLayout {
    // 标签显示的内容
    TextView numText;
    // 目前固定为图片形式
    ImageView reduceButton;
    // 目前固定为图片形式
    ImageView addButton;

    // 最小值
    int minValue = 0;
    // 最大值
    int maxValue = Integer.MAX_VALUE;

    // 当前值
    int currentValue = -1;

    // 步长
    int step = 1;

    /**
     * Appended directly to the number in the label; for example, value 3 with suffix "x" shows
     * "3x".
     */
    String suffix = "";

    ValueChangeListener listener;

    // 定义加载的界面
    public BuyNumSelect(Context context) {
        super(context);
        initViews(context);
    }

    // 添加一个带属性的构造方法. 属性从xml文件获取.
    public BuyNumSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    // 添加带默认值的构造方法.
    public BuyNumSelect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * When false, setValue changes the value but leaves the label alone, so the caller sets it
     * through setText.
     */
    boolean autoUpdateText = true;

    private void initViews(Context context) {
        View.inflate(context, R.layout.buy_number_select, this);
        reduceButton = (ImageView) findViewById(R.id.num_reduce);
        reduceButton.setOnClickListener(clickListener);

        addButton = (ImageView) findViewById(R.id.num_add);
        addButton.setOnClickListener(clickListener);

        numText = (TextView) findViewById(R.id.buy_num_tv);
    }

    public void setListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    public void setRange(int min, int max, int step, String suffix) {
        // A min of 0 or less keeps the previous minimum (initially 0), so negative ranges cannot
        // be set.
        if (min > 0) {
            minValue = min;
        }
        // A max below the minimum is ignored. For example, setRange(5, 3, 1, "") keeps the old
        // maximum.
        if (max >= minValue) {
            maxValue = max;
        }
        this.step = step;
        this.suffix = suffix;
        // Resetting to the minimum notifies the listener whenever the value actually changes.
        setValue(minValue);
    }

    public void setAutoUpdateText(boolean b) {
        autoUpdateText = b;
    }

    public int setValue(int value) {
        return setValueAndNotify(value, false);
    }

    public int setValueAndNotify(int value, boolean forceNotify) {
        boolean needNotify = false;
        int preValue = currentValue;
        // Out-of-range values change nothing and send no notification. With min 1, max 5 and step
        // 2, pressing add at 5 tries 7, which is rejected, so the value stays at 5.
        if (value > maxValue || value < minValue) {
            return currentValue;
        } else {
            currentValue = value;
            if (autoUpdateText) {
                numText.setText(value + suffix);
            }
        }
        // forceNotify lets callers fire the listener even when the value is unchanged.
        if (preValue != currentValue || forceNotify) {
            needNotify = true;
        }
        if (needNotify) {
            if (null != listener) {
                listener.onValueChanged(currentValue);
            }
        }
        return currentValue;
    }

    public int getValue() {
        // -1 means no value has been set yet; reads then report the minimum.
        if (currentValue == -1) {
            return minValue;
        }
        return currentValue;
    }

    public void setText(String text) {
        numText.setText(text);
    }

    public String getText() {
        return numText.getText().toString();
    }

    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Starting from getValue means the first click before any value is set moves from the
            // minimum.
            int value = getValue();

            if (arg0 == reduceButton) {
                setValue(value - step);

            } else if (arg0 == addButton) {
                setValue(value + step);
            }
        }
    };

    public interface ValueChangeListener {
        public void onValueChanged(int value);
    }
}
