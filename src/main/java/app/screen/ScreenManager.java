/*
 * Base for a screen that is drawn in place of the game while its active flag is set; the flag
 * starts false and subclasses supply render.
 */
package app.screen;

import com.badlogic.gdx.utils.Disposable;

/**
 * A screen drawn instead of the game while it is active.
 */
public abstract class ScreenManager implements Disposable {
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public abstract void render(float delta);
}
