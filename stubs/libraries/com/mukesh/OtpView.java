// Stand-in for the OtpView library (com.mukesh.OtpView), written from the app's calls: only the members
// the app uses. An EditText limited to itemCount characters that reports the code once it is complete.
// Java, so that Kotlin callers can write both `lineColor = x` and `setLineColor(x)`.
package com.mukesh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    private int itemCount = 4;
    private int lineColor;
    private OnOtpCompletionListener otpCompletionListener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemCount)});
    }

    public void setOtpCompletionListener(OnOtpCompletionListener otpCompletionListener) {
        this.otpCompletionListener = otpCompletionListener;
    }

    public int getLineColor() {
        return lineColor;
    }

    /**
     * Colours the underline (the EditText background).
     */
    public void setLineColor(int color) {
        lineColor = color;
        setSupportBackgroundTintList(ColorStateList.valueOf(color));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also runs from the TextView constructor, before the listener can be set.
        if (otpCompletionListener != null && text.length() == itemCount) {
            otpCompletionListener.onOtpCompleted(text.toString());
        }
    }
}
