/**
 * Supplies the state, position and per-tick update that SpriteAdapter forwards to.
 */
public interface Game {

    byte getState();

    int getX();

    int getY();

    void setPosition(int x, int y);

    void update();
}
