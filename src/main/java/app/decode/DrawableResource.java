/*
 * Wraps a Drawable as a resource whose get returns a new Drawable built from the wrapped one's
 * constant state, or the wrapped instance itself when it has no constant state.
 */
package app.decode;

import android.graphics.drawable.Drawable;

import engine.Initializable;
import engine.Resource;

public abstract class DrawableResource implements Resource, Initializable {
    public final Drawable drawable;

    public DrawableResource(Drawable drawable) {
        com.bumptech.glide.d_2.g("Argument must not be null", drawable);
        this.drawable = drawable;
    }

    @Override
    public final Object get() {
        Drawable drawable = this.drawable;
        Drawable.ConstantState constantState = drawable.getConstantState();
        return constantState == null ? drawable : constantState.newDrawable();
    }
}
