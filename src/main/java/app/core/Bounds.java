/*
 * Stores a rectangle's position and size, set once in the constructor and read back only through
 * getters.
 */
package app.core;

import com.badlogic.gdx.utils.Disposable;

public class Bounds implements Disposable {

  private float x;
  private float y;
  private float width;
  private float height;

  public Bounds(float x, float y, float width, float height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public float getHeight() {
    return height;
  }

  public float getWidth() {
    return width;
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  @Override
  public void dispose() {
    x = 0;
    y = 0;
    width = 0;
    height = 0;
  }
}
