/*
 * Image view that draws its content rotated about its centre by an angle in degrees that can be
 * set.
 */
package com.obterix.zhongxue.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可手动设置旋转角度的图片
 */
public class RotationImageView extends ImageView {
    private int degree;

    public RotationImageView(Context context) {
        this(context, null);
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(int degree) {
        this.degree = degree;
        // Forces a redraw so the new angle shows at once.
        invalidate();
    }

    public int getDegree() {
        return degree;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The angle is reduced modulo 360, so 450 draws as 90 while -30 stays -30. Save and
        // restore keep the rotation from affecting later drawing on the canvas.
        canvas.rotate(this.degree % 360, this.getWidth() / 2, this.getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }
}
