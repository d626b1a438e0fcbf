/**
 * Sprite whose state, position and per-tick behaviour all come from a wrapped Game. tick runs the
 * game's update, and the getters and setPosition forward to it, while the SpriteData goes to
 * SpriteBase.
 */
public class SpriteAdapter extends SpriteBase {
    
    private Game game;
    
    public SpriteAdapter(SpriteData data, Game game) {
        super(data);
        this.game = game;
    }
    
    public void tick() {
        game.update();
    }
 
    public void onAttach() {
    }

    public byte getState() {
        return game.getState();
    }

    public int getX() {
        return game.getX();
    }

    public int getY() {
        return game.getY();
    }

    public void setPosition(int x, int y) {
        game.setPosition(x, y);
    }
}
