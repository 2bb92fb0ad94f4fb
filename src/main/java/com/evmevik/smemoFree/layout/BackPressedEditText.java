/*
 * Lets a screen find out when the back key is pressed while this text field has focus. onKeyPreIme
 * sees the key before the input method handles it. It calls the listener registered through
 * setOnBackPressedListener, then still passes the event on to the normal EditText handling.
 */
package com.evmevik.smemoFree.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Override EditText to interrupted when key pressed 
 * 
 * @see android.widget.EditText
 */
public class BackPressedEditText extends EditText {
    private static final String TAG = "BackPressedEditText";
    
    public interface OnBackPressedListener { 
        void onBackPressed(); 
    } 
    /**
     * Null until it is set. With no listener, the back key is just passed on.
     */
    private OnBackPressedListener listener;
    
    public BackPressedEditText(Context context) {
        super(context);
    }
    
    public BackPressedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public BackPressedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override 
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The key's action is not checked, so the listener can run on both the down event and the
        // up event of one press.
        if(keyCode == KeyEvent.KEYCODE_BACK){ 
            if(listener != null){ 
                listener.onBackPressed(); 
            }
        } 
        return super.onKeyPreIme(keyCode, event); 
    } 
    
    public void setOnBackPressedListener(OnBackPressedListener listener){ 
        this.listener = listener; 
    } 
}
