/*
 * A back button control: it inflates an image and a label into this layout and sets the label from
 * the android:text attribute. Clicks on either child go to one handler, which calls the listener
 * given to setOnClickListener, or finishes the hosting Activity when none is set.
 */
package com.obterix.zhongxue.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterix.zhongxue.R;

public class BackTextView extends LinearLayout {
	private TextView textView;
	private View.OnClickListener clickListener;
	
	public BackTextView(Context context) {
		this(context, null);
	}
	
	public BackTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Passing this as the root attaches the inflated children to this layout, so the
		// findViewById lookups below search them.
		View rootView = LayoutInflater.from(context).inflate(R.layout.view_back_text, this); 
				
		ImageView imageView = (ImageView)rootView.findViewById(R.id.imageView);
		imageView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				handleClick(v);				
			}
		});

		textView = (TextView)rootView.findViewById(R.id.textView);
		textView.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				handleClick(v);				
			}
		});
		
		// Only android:text is read; a missing or empty value keeps the label text from the
		// layout, and recycle frees the array for reuse.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BackTextView);
		String text = ta.getString(R.styleable.BackTextView_android_text);
		if (text != null && !text.isEmpty()) { 
			textView.setText(text);
		}			

		ta.recycle();
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	// 未设置监听器时关闭所在的Activity
	private void handleClick(View view) {
		if (clickListener == null) {
			((Activity)this.getContext()).finish();
		} else {
			// The listener receives this whole control as its view, not the child that was tapped.
			clickListener.onClick(this);
		}
	}

}
