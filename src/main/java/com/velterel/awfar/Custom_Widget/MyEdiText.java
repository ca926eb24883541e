/*
 * An EditText subclass with no behaviour of its own; each of its three constructors passes its
 * arguments straight to the matching EditText constructor, so XML inflation and style attributes
 * work as usual.
 */
package com.velterel.awfar.Custom_Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEdiText extends EditText {

    public MyEdiText(Context context) {
        super(context);
    }

    public MyEdiText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEdiText(Context context, AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
