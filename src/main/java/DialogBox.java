import javax.microedition.lcdui.Graphics;

/**
 * A box of wrapped text under the speaker's name, drawn over the battle scene until a key closes
 * it.
 */
public class DialogBox {
    public String speaker;
    public String[] lines;
    private int x;
    private int y;

    /**
     * x or y -1 centres the box; '|' in the text breaks the line. True when fire or the right
     * soft key closed it.
     */
    public boolean showDialog(int x, int y, String speaker, String text) {
        this.x = x;
        this.y = y;
        this.speaker = speaker;
        // Non-null lines make drawScene paint the box on every frame it runs.
        lines = GameUtils.splitText(text, '|', 120);
        do {
            MenuUi.waitFrames(1);
        } while (!GameCanvas.isAnyJustPressed());
        // Clearing lines takes the box off the scene. Any other key closes it too, but returns
        // false.
        lines = null;
        return GameCanvas.isBackJustPressed();
    }

    public void paint(Graphics g) {
        MenuUi.drawBox(g, x, y, speaker, lines, -1);
    }
}
