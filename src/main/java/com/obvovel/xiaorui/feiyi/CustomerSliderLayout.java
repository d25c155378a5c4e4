/*
 * Extends the slider library's layout so the host can gate swipes with three public flags: one
 * decides whether a touch is taken from the child views, and two decide whether paging backward or
 * forward is allowed. A down event records where the touch started, and each later move compares
 * its offset from that point to choose a direction.
 */
package com.obvovel.xiaorui.feiyi;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.daimajia.slider.library.SliderLayout;

public class CustomerSliderLayout extends SliderLayout{
    private int startX;
    private int startY;
    public boolean canPre = true;
    public boolean canNext = true;
    public boolean canTouch = true;

    public CustomerSliderLayout(Context context){
        super(context);
    }

    public CustomerSliderLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CustomerSliderLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        // Starts as true, so a horizontal move, and any action that is neither a down nor a
        // vertical move, is intercepted.
        boolean result = true;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startX = (int)event.getX();
                startY = (int)event.getY();
                // The down event is intercepted only while canTouch is false, which keeps a new
                // touch from reaching the children while the pager settles.
                result = !canTouch;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int)(event.getX() - startX);
                int dy = (int)(event.getY() - startY);
                Log.d("position", "X:" + dx + "\tY:" + dy);
                // A tie goes to the vertical branch: dx 5 and dy 5 return false, so the child
                // keeps the gesture.
                if(Math.abs(dx) > Math.abs(dy)){
                    // horizontal moves are always intercepted
                    if(dx > 0){
                        if(canPre){
                            movePrevPosition();
                        }
                    } else {
                        if(canNext){
                            moveNextPosition();
                        }
                    }
                } else {
                    result = false;
                }
            default:
                break;
        }
        return result;
    }
}
