package net.peltanex.jblapps.halma;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds views that the app builds in code and gives no id from the layouts. */
final class Views {
    private Views() {}

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
