import javax.microedition.lcdui.Graphics;

/**
 * Draws the battle scene frame by frame (background, units, caption, lists, messages, shake and
 * flash) and runs the menus, messages and the purchase dialog on it.
 */
public class MenuUi {
    public static String caption;
    public static String listTitle;
    public static String[] listItems;
    public static int listIndex;
    public static String[] message;
    private static boolean frameFlag;
    private static int flashFrames;
    private static int flashColour;
    private static boolean shakeX;
    private static boolean shakeY;

    public static void setCaption(String text) {
        caption = text;
    }

    /**
     * Runs n frames of the scene; each waits for the screen, waits on while the pause screen
     * shows, then reads the keys once.
     */
    public static void waitFrames(int n) {
        for (int i = 0; i < n; ++i) {
            drawScene(Battle.graphics);
            GameCanvas.instance.waitFrame();
            // While paused, frames pass without redrawing or reading keys.
            while (GameCanvas.pausedScreen) {
                GameCanvas.instance.waitFrame();
            }
            GameCanvas.updateKeys();
            GameCanvas.clearReleasedKeys();
        }
    }

    private static void drawScene(Graphics g) {
        Engine engine = Engine.screen;
        // The scene is offset only while the shake timer runs.
        int shift = GameCanvas.shakeTimer > 0 ? GameCanvas.shakeOffset : 0;
        int dx = shakeX ? shift : 0;
        int dy = shakeY ? shift : 0;
        // Undone at the end of the frame, so the translation never builds up from one frame to the
        // next.
        g.translate(dx, dy);
        // A flash or the black frame replaces only the background; units and overlays are still
        // drawn over it.
        if (flashFrames > 0) {
            --flashFrames;
            g.setColor(flashColour);
            g.fillRect(0, 0, 176, 204);
        } else if (frameFlag) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 204);
        } else {
            // The map ticks only when it is drawn, so it stays still during a flash or a black
            // frame.
            engine.map.tick();
            engine.map.drawRange(g, 0, engine.map.layerCount - 1);
        }
        g.setClip(0, 0, 176, 204);
        for (int i = 0; i < engine.heroes.members.length; ++i) {
            engine.heroes.members[i].paint(g);
        }
        for (int i = 0; i < engine.enemies.members.length; ++i) {
            engine.enemies.members[i].paint(g);
        }
        if (caption != null) {
            g.setColor(0);
            // The caption strip is one text line plus 2 pixels tall.
            g.fillRect(0, 0, 176, GameCanvas.lineHeight + 2);
            g.setColor(0xffffff);
            g.drawString(caption, 88, 1, Graphics.TOP | Graphics.HCENTER);
        }
        if (listItems != null) {
            // The list sits 4 pixels above the bottom edge, with one row per item plus the title
            // row and 6 pixels of padding. For example, with lineHeight 14 and 3 items, y = 204 -
            // 4 - 56 - 6 = 138.
            drawBox(g, 4, 204 - 4 - (listItems.length + 1) * GameCanvas.lineHeight - 6, listTitle, listItems, listIndex);
        }
        if (message != null) {
            drawBox(g, -1, -1, null, message, -1);
        }
        if (Battle.dialogBox.lines != null) {
            Battle.dialogBox.paint(g);
        }
        g.translate(-dx, -dy);
    }

    /** A framed box of lines under an optional yellow title; x or y -1 centres it; line mark is highlighted. */
    static void drawBox(Graphics g, int x, int y, String title, String[] lines, int mark) {
        int rows = lines.length + (title == null ? 0 : 1);
        // The box width is the widest of the title and the lines, each line measured with its "> "
        // prefix.
        int width = title == null ? 0 : g.getFont().stringWidth(title);
        for (int i = 0; i < lines.length; ++i) {
            width = Math.max(width, g.getFont().stringWidth("> " + lines[i]));
        }
        // a centred box takes the screen's width: text is wrapped at 120 pixels of the small font
        width = x < 0 ? 172 : width + 12;
        // 3 pixels of padding above and below the rows.
        int height = rows * GameCanvas.lineHeight + 6;
        x = x < 0 ? (176 - width) / 2 : x;
        y = y < 0 ? (204 - height) / 2 : y;
        g.setColor(0x102040);
        g.fillRect(x, y, width, height);
        g.setColor(0xffffff);
        g.drawRect(x, y, width, height);
        int line = y + 3;
        if (title != null) {
            g.setColor(0xffff00);
            g.drawString(title, x + 4, line, Graphics.TOP | Graphics.LEFT);
            line += GameCanvas.lineHeight;
        }
        for (int i = 0; i < lines.length; ++i, line += GameCanvas.lineHeight) {
            g.setColor(i == mark ? 0xffff00 : 0xffffff);
            g.drawString(i == mark ? "> " + lines[i] : lines[i], x + 4, line, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A list the player moves through with up and down and confirms with fire or the right soft
     * key; the left soft key backs out with -1. With units, the max of them from the current one
     * on are marked as targets while it shows, and the marks go when it is backed out of.
     */
    public static int choose(String title, String[] items, int index, Combatant[] units, int max) {
        listTitle = title;
        listItems = items;
        while (true) {
            listIndex = index;
            for (int i = 0; units != null && i < units.length; ++i) {
                // A unit is marked when it lies fewer than max places after the cursor, wrapping.
                // For example, with 4 units, index 3 and max 2, units 3 and 0 are marked.
                units[i].showMarker = (i - index + units.length) % units.length < max;
            }
            waitFrames(1);
            // Confirming returns the current index and leaves the marks on for the chosen targets.
            if (GameCanvas.isBackJustPressed()) {
                break;
            }
            if (GameCanvas.isLeftSoftJustPressed()) {
                index = -1;
                for (int i = 0; units != null && i < units.length; ++i) {
                    units[i].showMarker = false;
                }
                break;
            }
            if (GameCanvas.isJustPressed(1 | 16)) {
                index = GameUtils.moveSelection(index, items.length, true);
            }
        }
        // Clearing listItems takes the list off the scene.
        listItems = null;
        return index;
    }

    /** Shows text for a frames (-1: in the dialog box, until a key), then runs b more frames. */
    public static void showMessage(Graphics g, String text, int a, int b) {
        if (a < 0) {
            // A negative count waits for a key in the dialog box instead of counting frames.
            Battle.dialogBox.showDialog(-1, -1, null, text);
        } else {
            message = GameUtils.splitText(text, '|', 120);
            waitFrames(a);
            message = null;
        }
        waitFrames(b);
    }

    /** The shop: the hero offers the item with its title, description and price. */
    public static void showActorMessage(Hero hero, ItemData item) {
        Battle.dialogBox.showDialog(-1, -1, hero.name, new StringBuffer().append(item.title).append('|').append(item.description).append('|').append("价格:").append(item.price).append("银").toString());
    }

    /**
     * The purchase dialog for feature index: its name, what it gives and the price. Confirmed, the
     * payment is sent; only a sent payment shows its result and grants it (2: every hero revived).
     */
    public static boolean showItemUseResult(Graphics g, int index) {
        String offer = new StringBuffer().append(GameUtils.featureDescriptions[index]).append('|').append(GameUtils.getInfoText((byte) 2)).toString();
        if (!Battle.dialogBox.showDialog(-1, -1, GameUtils.featureNames[index], offer)) {
            return false;
        }
        // If the payment isn't sent, nothing is granted and false is returned.
        if (!GameUtils.sendPayment(index)) {
            showMessage(g, "购买未成功", -1, 0);
            return false;
        }
        showMessage(g, GameUtils.resultMessages[index], -1, 0);
        // Feature 2 revives the whole party and sends every hero back to idle at home.
        if (index == 2) {
            for (int i = 0; i < Battle.partyMembers.length; ++i) {
                Battle.partyMembers[i].restoreAll();
                Battle.partyMembers[i].setAnimationState(0);
            }
        }
        return true;
    }

    /** Fills the screen with colour for the next frames (a flash). */
    public static void setShake(int frames, int colour) {
        // Despite the name, this sets a full-screen flash; startShake moves the scene.
        flashFrames = frames;
        flashColour = colour;
    }

    /** Shakes the scene sideways (x), up and down (y) or both. */
    public static void startShake(boolean x, boolean y) {
        shakeX = x;
        shakeY = y;
        // Setting shakeTimer starts the shake.
        GameCanvas.shakeTimer = 8;
    }

    /** While set, the scene is drawn on black instead of the background. */
    public static void setFrameFlag(boolean b) {
        frameFlag = b;
    }

    public static void drawDamageNumbers(Graphics g, String text, int x, int y, boolean normal) {
        g.setColor(normal ? 0xffffff : 0xffff00);
        g.drawString(text, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public static void drawLoadingBar(int percent) {
        Graphics g = Battle.graphics;
        g.setColor(0);
        g.fillRect(0, 0, 176, 204);
        g.setColor(0xffffff);
        g.drawRect(27, 96, 121, 9);
        // The bar's inner width is 120 pixels, so for example 30 percent fills 36 pixels.
        g.fillRect(28, 97, 120 * percent / 100, 8);
        // Waits one frame so each step of the bar is seen.
        GameCanvas.instance.waitFrame();
    }
}
