// Stand-in (not the real ViewPagerIndicator library, which Maven Central serves only as an
// apklib) for com.viewpagerindicator.CirclePageIndicator: a plain View, used only as a field type.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator placeholder; draws nothing.
 */
public class CirclePageIndicator extends View {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
