// Stand-in for the EasyFlipView library (com.wajahatkarim3.easyflipview): a FrameLayout holding a front
// (first child) and a back (second child) of which one is shown; flipTheView() swaps them, without animation.
package com.wajahatkarim3.easyflipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class EasyFlipView extends FrameLayout {
    private boolean frontShown = true;

    public EasyFlipView(Context context) {
        super(context);
    }

    /**
     * The flip attributes from XML are ignored here, whereas the library reads them.
     */
    public EasyFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    public void flipTheView() {
        frontShown = !frontShown;
        showSide();
    }

    private void showSide() {
        if (getChildCount() < 2) {
            return;
        }
        getChildAt(0).setVisibility(frontShown ? View.VISIBLE : View.GONE);
        getChildAt(1).setVisibility(frontShown ? View.GONE : View.VISIBLE);
    }
}
