/*
 * A box made of an image and a label whose look switches between two drawables read from custom
 * XML attributes. The constructor inflates the layout, reads text, background and background2, and
 * shows the normal drawable; setChecked swaps the drawable and the text colour. No click handling
 * is set here, so the state changes only through setChecked.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obterix.zhongxue.R;

public class CheckButton extends FrameLayout {
    private TextView textView;
    private ImageView imageView;
    private String text;
    private boolean checked = false;
    private Drawable normalBackground;
    private Drawable checkedBackground;

    public CheckButton(Context context) {
        this(context, null);
    }

    public CheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(
                R.layout.view_checkbutton, this);
        imageView = (ImageView) view.findViewById(R.id.checkbutton_imageView);
        textView = (TextView) view.findViewById(R.id.checkbutton_textView);

        // When an attribute is missing from the XML, getString and getDrawable return null,
        // leaving the label or image empty.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CheckButton);

        text = typedArray.getString(R.styleable.CheckButton_text);
        textView.setText(text);
        normalBackground = typedArray.getDrawable(R.styleable.CheckButton_background);
        checkedBackground = typedArray.getDrawable(R.styleable.CheckButton_background2);
        imageView.setImageDrawable(normalBackground);
        // The array is recycled so the system can reuse it, and it must not be read after this.
        typedArray.recycle();
    }

    public boolean getChecked() {
        return checked;
    }

    public String getText() {
        return text;
    }

    public void setChecked(boolean checked) {
        // Does nothing when the state is unchanged; the colours are applied only on a change, so
        // before the first change the label keeps the colour the layout gives it.
        if (this.checked != checked) {
            this.checked = checked;
            if (checked) {
                imageView.setImageDrawable(checkedBackground);
                textView.setTextColor(Color.WHITE);
            } else {
                imageView.setImageDrawable(normalBackground);
                textView.setTextColor(Color.BLACK);
            }
        }
    }

}
