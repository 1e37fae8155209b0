/*
 * Scales the children of this layout's first child so their sizes follow the container's size. The
 * first measure pass records each such view's layout params and original width and height. Each
 * layout pass with changed bounds rescales those stored sizes from the container's size and
 * reapplies the params. onMeasure must run before onLayout, since the arrays are filled there.
 */
package net.peltanex.jblapps.halma;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Handle scaling of layout when screen dimensions change
 */
class MainLayout extends RelativeLayout
{
    private static final String TAG = "MainLayout";

    private ViewGroup child;

    private int no_of_children;

    private View[] child_view;
    private int[] child_width;
    private int[] child_height;
    private ViewGroup.LayoutParams[] child_params;

    private boolean first_measure = true;

    MainLayout(Context context) {
        super(context);
    }

    ViewGroup getMainView() { return child; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (first_measure) {
            first_measure = false;
            // Assumes the first child exists and is a ViewGroup.
            child = (ViewGroup) getChildAt(0);
            no_of_children = child.getChildCount();
            child_view = new View[no_of_children];
            child_width = new int[no_of_children];
            child_height = new int[no_of_children];
            child_params = new ViewGroup.LayoutParams[no_of_children];
            for (int i = 0; i < no_of_children; i++) {
                child_view[i] = child.getChildAt(i);
                if (child_view[i] != null) {
                    child_params[i] = child_view[i].getLayoutParams();
                    // Keeps the original sizes apart from the shared params objects, so each
                    // rescale starts from them and factors never compound.
                    child_width[i] = child_params[i].width;
                    child_height[i] = child_params[i].height;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Rescaling only on changed bounds stops a loop, since setLayoutParams asks for another
        // layout.
        if (changed) {
            /* scale factors from the device independent pixel width and height */
            float width_factor  = (r - l) / 95.0f / Halma.Screen.density;
            // Example: 760 px tall at density 2 gives 760 / 95 / 2 = 4, so a stored height of 50
            // becomes 200.
            float height_factor = (b - t) / 95.0f / Halma.Screen.density;

            /* scale the known view sizes */
            for (int i = 0; i < no_of_children; i++) {
                if (child_view[i] != null) {
                    int cw = child_width[i];
                    int ch = child_height[i];
                    ViewGroup.LayoutParams cp = child_params[i];
                    // Values of zero or below, such as MATCH_PARENT or WRAP_CONTENT, pass through
                    // unscaled.
                    cp.width = cw > 0 ? (int) (cw * width_factor) : cw;
                    cp.height = ch > 0 ? (int) (ch * height_factor) : ch;
                    child_view[i].setLayoutParams(child_params[i]);
                }
            }
        }
    }
}
