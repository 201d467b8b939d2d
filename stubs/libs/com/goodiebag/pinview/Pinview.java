// Stand-in for the PIN entry view (com.goodiebag.pinview.Pinview): that library is not served by
// any registry reachable here. A single number field holding at most 4 digits.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class Pinview extends AppCompatEditText {
    public Pinview(Context context) {
        this(context, null);
    }

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
    }

    /** The digits entered so far ("" when empty). */
    public String getValue() {
        return getText() == null ? "" : getText().toString();
    }
}
