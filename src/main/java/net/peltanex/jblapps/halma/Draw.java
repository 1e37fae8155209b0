package net.peltanex.jblapps.halma;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

/* helper to get a drawable using the given resources and theme */
class Draw {
    private final Resources resource;
    private final Resources.Theme theme;

    Draw(@NonNull Resources res, @NonNull Resources.Theme theme) {
        resource = res;
        this.theme = theme;
    }

    /**
     * The theme is passed so that theme attribute references inside the drawable resolve.
     */
    Drawable getDrawable(int id) {
        return ResourcesCompat.getDrawable(resource, id, theme);
    }
}
