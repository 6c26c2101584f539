/*
 * Each column keeps its raw array in columns and shows it through a StringWheelAdapter on the
 * matching WheelView. setItems must run before setSelection, because setSelection skips columns
 * that are still null. On a button tap, current() reads each column's current row, and the typed
 * values go to that button's listener before the dialog is dismissed.
 */
package com.telralor.game.ui.release;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telralor.game.esports.R;
import com.telralor.game.ui.action.StringWheelAdapter;
import com.telralor.game.ui.action.WheelView;

import java.util.Arrays;

/**
 * 底部弹出的多列滚轮选择框: 最多5列, 各列互不关联; 为 null 的列不显示.
 * 按左右按钮时把各列的当前项交给对应的 OnSelectListener, 然后关闭
 */
public class MultiWheelDialog<A, B, C, D, E> extends Dialog {

    /**
     * Receives the current item of each of the five columns, or null for a column that is null or
     * empty.
     */
    public interface OnSelectListener<A, B, C, D, E> {
        boolean onSelect(View view, A a, B b, C c, D d, E e);
    }

    private static final int COLUMN_COUNT = 5;
    private static final int[] WHEEL_IDS = {
            R.id.multi_wheel_1, R.id.multi_wheel_2, R.id.multi_wheel_3, R.id.multi_wheel_4, R.id.multi_wheel_5
    };

    private final TextView titleView;
    private final TextView cancelButton;
    private final TextView confirmButton;
    /**
     * Index i of wheels, columns and WHEEL_IDS always refers to the same column.
     */
    private final WheelView[] wheels = new WheelView[COLUMN_COUNT];
    private final Object[][] columns = new Object[COLUMN_COUNT][];

    private OnSelectListener<A, B, C, D, E> cancelListener;
    private OnSelectListener<A, B, C, D, E> confirmListener;

    public MultiWheelDialog(Context context) {
        super(context, R.style.MultiWheelDialog);
        setContentView(R.layout.multi_wheel_dialog);

        // Stretches the dialog to full width at the bottom of the screen, with its height fitted
        // to the content.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        titleView = (TextView) findViewById(R.id.multi_wheel_title);
        cancelButton = (TextView) findViewById(R.id.multi_wheel_cancel);
        confirmButton = (TextView) findViewById(R.id.multi_wheel_confirm);
        for (int i = 0; i < COLUMN_COUNT; i++) {
            wheels[i] = (WheelView) findViewById(WHEEL_IDS[i]);
            // Every column starts hidden until setItems gives it data.
            wheels[i].setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deliver(view, cancelListener);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deliver(view, confirmListener);
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** 每列的行高(像素) */
    public void setItemHeight(int height) {
        // Applies to all five wheels, hidden ones included.
        for (WheelView wheel : wheels) {
            wheel.setItemHeight(height);
        }
    }

    /** 左按钮; 文字为空时用默认的"取消" */
    public void setCancelButton(String text, OnSelectListener<A, B, C, D, E> listener) {
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }
        cancelListener = listener;
    }

    /** 右按钮; 文字为空时用默认的"确定" */
    public void setConfirmButton(String text, OnSelectListener<A, B, C, D, E> listener) {
        if (!TextUtils.isEmpty(text)) {
            confirmButton.setText(text);
        }
        confirmListener = listener;
    }

    public void setItems(A[] a, B[] b, C[] c, D[] d, E[] e) {
        // Example: setItems(years, months, null, null, null) shows two wheels and hides three, and
        // the last three slots of columns stay null.
        Object[][] items = {a, b, c, d, e};
        for (int i = 0; i < COLUMN_COUNT; i++) {
            columns[i] = items[i];
            if (items[i] == null) {
                // A null column also drops its adapter, and its stored array is null, so current()
                // returns null for it.
                wheels[i].setViewAdapter(null);
                wheels[i].setVisibility(View.GONE);
            } else {
                wheels[i].setViewAdapter(new StringWheelAdapter(getContext(), Arrays.asList(items[i])));
                wheels[i].setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSelection(int a, int b, int c, int d, int e) {
        int[] positions = {a, b, c, d, e};
        for (int i = 0; i < COLUMN_COUNT; i++) {
            if (columns[i] != null) {
                // Positions go to the wheel as given. Values for null columns are ignored.
                wheels[i].setCurrentItem(positions[i]);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(View view, OnSelectListener<A, B, C, D, E> listener) {
        if (listener != null) {
            // These casts hold because each columns[i] was stored from the setItems parameter of
            // the matching type.
            listener.onSelect(view, (A) current(0), (B) current(1), (C) current(2),
                    (D) current(3), (E) current(4));
        }
        // Runs after the listener, whatever the listener returns, and also when no listener is
        // set.
        dismiss();
    }

    private Object current(int column) {
        Object[] items = columns[column];
        if (items == null || items.length == 0) {
            return null;
        }
        // The wheel's current row indexes the array stored by setItems. Example: with months =
        // {Jan, Feb} and the wheel on row 1, this returns Feb.
        return items[wheels[column].getCurrentItem()];
    }
}
