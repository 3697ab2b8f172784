package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in (see DiscreteScrollView): changes an item by its position from the centre, in items
 * (0 in the centre, negative to the left).
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
