// Stand-in for akash's RevealSwitch (library not served): a two-state switch drawn as a track with
// a knob; a tap flips it, and every change of state, setEnable's too, is told to the listener.
package com.akash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.akash.revealswitch.OnToggleListener;

public class RevealSwitch extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean on;
    private OnToggleListener listener;

    public RevealSwitch(Context context) {
        this(context, null);
    }

    public RevealSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> setEnable(!on));
    }

    public void setToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    public void setEnable(boolean enable) {
        if (enable == on)
            return;
        on = enable;
        invalidate();
        if (listener != null)
            listener.onToggle(on);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        paint.setColor(on ? 0xFF43A047 : 0xFFB0BEC5);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(on ? w - r : r, r, r * 0.8f, paint);
    }
}
