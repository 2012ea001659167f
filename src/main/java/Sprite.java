import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation cut from one image: row a holds the frames of action a, frames[a] of them, each
 * frameWidth by frameHeight. It is drawn with its bottom centre at x, y.
 */
public class Sprite {
    public int x;
    public int y;
    public boolean flipped;
    public boolean visible;
    public boolean enabled = true;
    public boolean dirty;
    public boolean done;
    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    private final short[] frames;
    private int action;
    private int frame;
    private boolean hideAtEnd;
    private boolean loop;
    private boolean marked;

    public Sprite(Image image, int frameWidth, int frameHeight, short[] frames) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frames = frames;
    }

    public Sprite copy() {
        Sprite copy = new Sprite(image, frameWidth, frameHeight, frames);
        // The copy restarts at frame 0 of the same action with the same settings.
        copy.play(action, visible, hideAtEnd, loop, flipped, x, y);
        return copy;
    }

    /** Starts action at x, y: shown or not, hidden when a one-shot ends, looping, flipped. */
    public void play(int action, boolean shown, boolean hideAtEnd, boolean loop, boolean flipped, int x, int y) {
        this.action = action;
        this.visible = shown;
        this.hideAtEnd = hideAtEnd;
        this.loop = loop;
        this.flipped = flipped;
        this.x = x;
        this.y = y;
        frame = 0;
        done = false;
        dirty = true;
    }

    /** Next frame; a one-shot action is done on its last frame and stays there. */
    public void update() {
        if (done) {
            return;
        }
        // A looping action restarts at frame 0. A one-shot holds its last frame and marks itself
        // done, after which update does nothing.
        if (++frame < getActionLength()) {
            dirty = true;
        } else if (loop) {
            frame = 0;
            dirty = true;
        } else {
            frame = getActionLength() - 1;
            done = true;
            // Hidden at the end only when hideAtEnd was set; otherwise the sprite stays as it was.
            visible = !hideAtEnd && visible;
        }
    }

    public void draw(Graphics g, int dx, int dy) {
        if (!visible || image == null) {
            return;
        }
        // Column and row are clamped to the image's grid, so counts beyond the image reuse its
        // last frame or row.
        int column = Math.min(frame, image.getWidth() / frameWidth - 1);
        int row = Math.min(action, image.getHeight() / frameHeight - 1);
        // Transform 2 is the MIDP mirror. The frame is anchored at its bottom centre.
        g.drawRegion(image, column * frameWidth, row * frameHeight, frameWidth, frameHeight, flipped ? 2 : 0, x + dx, y + dy, Graphics.BOTTOM | Graphics.HCENTER);
        if (marked) {
            g.setColor(0xffff00);
            // The mark is drawn one pixel outside the frame on every side.
            g.drawRect(x + dx - frameWidth / 2 - 1, y + dy - frameHeight - 1, frameWidth + 1, frameHeight + 1);
        }
        dirty = false;
    }

    public void setShown(boolean b) {
        visible = b;
    }

    /** Marks the sprite a skill singles out with a frame. */
    public void setMarked(boolean b) {
        marked = b;
    }

    /** The current action's length in frames. */
    public int getActionLength() {
        // An action with no entry or a count of 0 still has length 1, so update never runs on an
        // empty action.
        return action < frames.length && frames[action] > 0 ? frames[action] : 1;
    }
}
