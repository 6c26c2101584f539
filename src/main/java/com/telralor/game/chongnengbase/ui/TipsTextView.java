/*
 * Compound menu item that inflates its own layout into this RelativeLayout, fills the icon and
 * label from the android:src and android:text XML attributes, and shows a small count text whose
 * visibility follows setTipsText.
 */
package com.telralor.game.chongnengbase.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.esports.R;

/**
 * 带数量提示的菜单项: 图标, 文字(android:src / android:text), 右上角的提示数字; 提示为空时不显示
 */
public class TipsTextView extends RelativeLayout {
    private ImageView imageView;
    private TextView labelText;
    private TextView tipsText;

    public TipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.tips_text_view, this);
        imageView = (ImageView) findViewById(R.id.tips_icon);
        labelText = (TextView) findViewById(R.id.tips_label);
        tipsText = (TextView) findViewById(R.id.tips_count);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TipsTextView);
        // When no src attribute is given, the icon from the inflated layout is kept.
        if (a.getDrawable(R.styleable.TipsTextView_android_src) != null) {
            imageView.setImageDrawable(a.getDrawable(R.styleable.TipsTextView_android_src));
        }
        labelText.setText(a.getText(R.styleable.TipsTextView_android_text));
        // The TypedArray must be recycled once the attributes are read.
        a.recycle();

        // The count starts out hidden.
        setTipsText("");
    }

    public void setTipsText(String text) {
        tipsText.setText(text);
        // Null or empty text hides the count with GONE, so it takes no space; any other text,
        // including "0", shows it.
        tipsText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public ImageView getImageView() {
        return imageView;
    }
}
