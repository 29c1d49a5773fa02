/*
 * A hash-map key pairing a Resources object with a theme. Equality and hash both use the two
 * fields, so one Resources object under two themes occupies two cache slots.
 */
package compat;

import android.content.res.Resources;

import java.util.Objects;

/** Key of the colour-state-list cache: the resources and the theme they were resolved against. */
public final class ColorCacheKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ColorCacheKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ColorCacheKey that = (ColorCacheKey) o;
        // resources must be non-null or equals throws. theme may be null, and Objects.equals
        // treats two null themes as equal.
        return resources.equals(that.resources) && Objects.equals(theme, that.theme);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts a null theme and agrees with equals, as a map key requires.
        return Objects.hash(resources, theme);
    }
}
