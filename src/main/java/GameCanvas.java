/*
 * Full-screen MIDP canvas for a fixed 176x204 layout that turns key and touch events into bit
 * masks and offers drawing helpers. Key callbacks OR masks into keyState. The game loop calls
 * updateKeys once per frame to find new presses, then polls isJustPressed, isHeld or
 * isPressedOnce. waitFrame drives each frame: paint either draws the pause screen or hands its
 * Graphics to this object and Battle. Being hidden stops the music and pauses; key mask 8192
 * resumes. measureGlyphs calibrates textTop and textHeight, which the aligned-draw helpers use to
 * place text by its visible pixels rather than the font box.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
{
    public static GameCanvas instance;
    public static int frameCounter = 0;
    public static int screenHeight = 0;
    public static int lineHeight;
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    private Graphics graphics;
    /**
     * More than two alpha levels means the display supports partial transparency.
     */
    public static final boolean alphaSupported = Display.getDisplay(GameMIDlet.instance).numAlphaLevels() > 2;
    /**
     * shakeTimer counts the remaining paints of a screen shake; shakeOffset is the ±3 pixel jitter
     * derived from it.
     */
    public static int shakeTimer = 0;
    public static int shakeOffset = 0;
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;
    public static boolean pausedScreen = false;
    private static int tickCount = 0;
    public static int keyState = 0;
    /**
     * Keys that went down since the previous updateKeys call.
     */
    private static int newlyPressedKeys = 0;
    private static int lastKeyState = 0;
    /**
     * Releases that arrived before any updateKeys saw the key down; clearReleasedKeys applies them
     * later.
     */
    private static int releasedKeys = 0;
    int savedPadX;
    int savedPadRight;
    int savedPadY;
    int savedPadWidth;
    int savedPadHeight;
    /**
     * Default soft-key pad areas are 50x30: the left one at x 0-50, the right at 126-176, both at
     * y 174-204.
     */
    int padWidth = 50;
    int padHeight = 30;
    int padX = 0;
    int padRight = 176 - padWidth;
    int padY = 204 - padHeight;
    public static int leftButtonX = 0;
    public static int rightButtonX = 0;
    public static int buttonY = 0;
    public static long startTime = 0L;
    public static int repeatCount = 0;
    public static int[] slotValues = new int[14];
    public static boolean[] slotUsed = new boolean[14];
    public static int[] slotCounts = new int[14];
    /**
     * Time in milliseconds until which the select mask (256) is ignored by isJustPressed and
     * isBackJustPressed.
     */
    public static long inputBlockUntil = 0L;
    /**
     * Visible glyph rows within a font line; the defaults 0..11 give a height of 12 until
     * measureGlyphs measures the real font.
     */
    public static int textTop = 0;
    public static int textBottom = 11;
    public static int textHeight = textBottom - textTop + 1;
    public static int glyphWidth = smallFont.charWidth('\u54c8');
    public static int glyphBackground;
    public static int glyphForeground;

    public GameCanvas()
    {
        this.setFullScreenMode(true);
        // The logical height is fixed at 204 whatever the device reports.
        screenHeight = 204;
        // One extra pixel separates lines of small text.
        lineHeight = smallFont.getHeight() + 1;
        instance = this;
    }

    public Graphics getGraphics()
    {
        return graphics;
    }

    public void paint(Graphics g)
    {
        // While paused, only this screen is painted: a black fill with white text centred and at
        // the bottom-right.
        if (pausedScreen) {
            g.setFont(smallFont);
            g.setColor(0);
            g.fillRect(0, 0, 176, 204);
            g.setColor(16777215);
            g.drawString("\u6309\u4e0b\u5de6\u8f6f\u952e\u8fd4\u56de\u6e38\u620f", 88, 102, Graphics.TOP | Graphics.HCENTER);
            g.drawString("\u8fd4\u56de\u6e38\u620f", 176, 178, Graphics.TOP | Graphics.RIGHT);
        } else {
            if (shakeTimer > 0) {
                shakeTimer--;
                // Alternates on each paint: a timer going 4→3 gives -3 and 2 gives +3. When it
                // reaches 0 the offset stays at +3.
                shakeOffset = (shakeTimer & 1) == 0 ? 3 : -3;
                this.graphics = g;
                Battle.graphics = g;
                g.setFont(smallFont);
            } else {
				this.graphics = g;
				Battle.graphics = g;
				g.setFont(smallFont);
	       }
	    }
	}


    public static void setClipRect(Graphics g, int x, int y, int width, int height) {
        // Only one clip is saved in static fields, so nested setClipRect calls overwrite the outer
        // saved clip.
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        g.setClip(x, y, width, height);
        g.clipRect(x, y, width, height);
    }

    public static void restoreClipRect(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.clipRect(clipX, clipY, clipWidth, clipHeight);
    }

    public void waitFrame() {
        // serviceRepaints blocks until paint has run, so each call yields one painted frame plus a
        // 20 ms sleep.
        this.repaint();
        this.serviceRepaints();

        try {
            Thread.sleep(20L);
        } catch (InterruptedException ex) {
            ;
        }
    }

    public static boolean rectsOverlap(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        // Edges are inclusive, so rectangles that only touch count as overlapping.
        return ax1 <= bx2 && ax2 >= bx1 && ay1 <= by2 && ay2 >= by1;
    }

    public static int flagsToIndex(boolean first, boolean second) {
        // Returns a MIDP drawRegion transform: first alone gives 2 (mirror), second alone gives 1
        // (mirror + 180°, a vertical flip), both give 3 (180° rotation), neither gives 0.
        if (first) {
            return second ? 3 : 2;
        } else {
            return second ? 1 : 0;
        }
    }

    public void drawImageRegion(Image image, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
        // Trims the region to the image so drawRegion is not asked for pixels past the edge. For
        // example, srcX 90 with width 20 on a 100-wide image gives width 10.
        if (srcX + width > image.getWidth()) {
            width = image.getWidth() - srcX;
        }

        if (srcY + height > image.getHeight()) {
            height = image.getHeight() - srcY;
        }

        this.graphics.drawRegion(image, srcX, srcY, width, height, transform, destX, destY, anchor);
    }

    protected void hideNotify() {
        GameUtils.stopMusic();
        pausedScreen = true;
    }

    protected void showNotify() {
        // Music restarts here, but pausedScreen stays set until keyPressed sees mask 8192.
        GameUtils.playMusic(GameUtils.currentMusicId, GameUtils.loopMusic);
    }

    public static void clearInput() {
        tickCount = 0;
        keyState = 0;
        newlyPressedKeys = 0;
        lastKeyState = 0;
        releasedKeys = 0;
        repeatCount = 0;
    }

    public static void updateKeys() {
        // Edge detection: last 0b0001 and now 0b0101 gives new presses 0b0100.
        newlyPressedKeys = ~lastKeyState & keyState;
        lastKeyState = keyState;
        ++tickCount;
    }

    public static void clearReleasedKeys() {
        // A key tapped and released within one frame stays down for at least one updateKeys pass
        // before this clears it.
        keyState &= ~releasedKeys;
        releasedKeys = 0;
    }

    protected void keyPressed(int keyCode) {
        int mask = keyToMask(keyCode);
        keyState |= mask;
        if (pausedScreen) {
            // Only mask 8192 leaves the pause screen. The input cleared afterwards includes the
            // key just pressed, so it does not also act in the game.
            if (mask == 8192) {
                pausedScreen = false;
                GameUtils.playMusic(GameUtils.currentMusicId, GameUtils.loopMusic);
            }

            clearInput();
        }
    }

    protected void keyReleased(int keyCode) {
        int mask = keyToMask(keyCode);
        // If updateKeys has already seen the press, the key is dropped now and auto-repeat
        // restarts; otherwise the release is deferred.
        if ((lastKeyState & mask) != 0) {
            keyState &= ~mask;
            repeatCount = 0;
        } else {
            releasedKeys |= mask;
        }

    }

    public void resetLayout() {
        this.setLayout(0, 0, 176, 204, 30, 15);
    }

    /**
     * Widens the area by a 10-pixel margin on each side and grows the slot and padding sizes by
     * 20, then recomputes the pad rectangles. Only the last layout is saved for restoreLayout.
     * resetLayout's values give padWidth 52, padHeight 37, padX -11, padRight 135 and padY 178.
     */
    public void setLayout(int startX, int startY, int width, int height, int slotSize, int padding) {
        int margin = 10;
        int gap = 20;
        startX -= margin;
        width += gap;
        startY -= margin;
        height += gap;
        slotSize += gap;
        padding += gap;
        this.savedPadX = this.padX;
        this.savedPadRight = this.padRight;
        this.savedPadY = this.padY;
        this.savedPadWidth = this.padWidth;
        this.savedPadHeight = this.padHeight;
        this.padWidth = slotSize + 2;
        this.padHeight = padding + 2;
        this.padX = startX - 1;
        this.padRight = startX + width - this.padWidth + 1;
        this.padY = startY + height - padding - 1;
    }

    public void restoreLayout() {
        this.padWidth = this.savedPadWidth;
        this.padHeight = this.savedPadHeight;
        this.padX = this.savedPadX;
        this.padRight = this.savedPadRight;
        this.padY = this.savedPadY;
    }

    protected void pointerPressed(int x, int y) {
        // The left area is either the movable leftButtonX box or the bottom-left 50x30 corner
        // (code 21, mask 4096); the right side is the same with code 22 (mask 8192).
        if (!GameUtils.isInRect(x, y, leftButtonX, buttonY, leftButtonX + 50, buttonY + 30) && !GameUtils.isInRect(x, y, 0, 154, 50, 204)) {
            if (GameUtils.isInRect(x, y, rightButtonX, buttonY, rightButtonX + 50, buttonY + 30) || GameUtils.isInRect(x, y, 126, 154, 176, 204)) {
                this.keyPressed(22);
            }
        } else {
            this.keyPressed(21);
        }

        // The press is wiped at once, so taps act on release. A right-side press can still end the
        // pause screen first, because keyPressed runs before the clear.
        clearInput();
    }

    /**
     * Input is cleared before the release is mapped, so the synthesized key press survives until
     * the next frame; the top corners map to the 7 and 9 keys.
     */
    protected void pointerReleased(int x, int y) {
        clearInput();
        if (!GameUtils.isInRect(x, y, leftButtonX, buttonY, leftButtonX + 50, buttonY + 30) && !GameUtils.isInRect(x, y, 0, 154, 50, 204)) {
            if (!GameUtils.isInRect(x, y, rightButtonX, buttonY, rightButtonX + 50, buttonY + 30) && !GameUtils.isInRect(x, y, 126, 154, 176, 204)) {
                if (GameUtils.isInRect(x, y, 0, 0, 50, 30)) {
                    this.keyPressed(KEY_NUM7);
                } else if (GameUtils.isInRect(x, y, 176 - 50, 0, 176, 30)) {
                    this.keyPressed(KEY_NUM9);
                }
            } else {
                this.keyPressed(22);
            }
        } else {
            this.keyPressed(21);
        }

    }

    public static boolean isHeld(int mask) {
        return (keyState & mask) != 0;
    }

    public static boolean isJustPressed(int mask) {
        // Only the select mask is suppressed during the block window; other masks still report.
        return mask == 256 && System.currentTimeMillis() < inputBlockUntil ? false : (newlyPressedKeys & mask) != 0;
    }

    public static boolean isPressedOnce(int mask) {
        // Auto-repeat: the first poll with a key down returns true, the next 10 polls return
        // false, and from the 12th poll on it is true every poll while held. repeatCount is shared
        // by all masks and resets only on a release or clearInput.
        if (repeatCount == 0) {
            if ((keyState & mask) == 0) {
                return false;
            } else {
                ++repeatCount;
                return true;
            }
        } else if (repeatCount > 10) {
            return (keyState & mask) != 0;
        } else {
            ++repeatCount;
            return false;
        }
    }

    public static boolean isAnyJustPressed() {
        // 16383 sets bits 0-13, covering all 14 masks keyToMask can return.
        return isJustPressed(16383);
    }

    private static int keyToMask(int keyCode) {
        if (keyCode < 0) {
            // Negative device key codes are folded, so -5 and 5 give the same mask.
            keyCode = -keyCode;
        }

        // The eight keypad keys around 5 get bits 1 to 128 clockwise, starting at 2: 2→1, 3→2,
        // 6→4, 9→8, 8→16, 7→32, 4→64, 1→128. Key 5 (or code 20) is select, 256.
        switch(keyCode) {
        case 0:
        default:
            return 0;
        case 1:
        case KEY_NUM2:
            return 1;
        case 2:
        case KEY_NUM4:
            return 64;
        case 5:
        case KEY_NUM6:
            return 4;
        case 6:
        case KEY_NUM8:
            return 16;
        case 20:
        case KEY_NUM5:
            return 256;
        case 21:
            return 4096;
        case 22:
            return 8192;
        case KEY_POUND:
            return 512;
        case KEY_STAR:
            return 2048;
        case KEY_NUM0:
            return 1024;
        case KEY_NUM1:
            return 128;
        case KEY_NUM3:
            return 2;
        case KEY_NUM7:
            return 32;
        case KEY_NUM9:
            return 8;
        }
    }

    public static boolean isLeftSoftJustPressed() {
        return isJustPressed(4096);
    }

    public static void blockInputBriefly() {
        // Blocks select presses for one second from now.
        inputBlockUntil = System.currentTimeMillis() + 1000L;
    }

    public static boolean isBackJustPressed() {
        if (System.currentTimeMillis() < inputBlockUntil) {
            return false;
        } else {
            // Accepts either mask 8192 or select; both are ignored during the block window.
            return isJustPressed(0x2000 | 0x100);
        }
    }

    /**
     * Draws sample text in red into a new 50x30 mutable image and compares every pixel with the
     * untouched corner pixel. This finds the rows the glyphs really cover and records the last
     * differing pixel's colour as the foreground.
     */
    public void measureGlyphs(Font font) {
        int width = 50;
        int height = 30;
        int top = height;
        int bottom = 0;
        int[] pixels = new int[width * height];
        Image image = Image.createImage(width, height);
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int bgColor = pixels[0];
        glyphBackground = bgColor;
        Graphics gfx = image.getGraphics();
        gfx.setFont(font);
        gfx.setColor(16711680);
        gfx.drawString("\u5f20\u4e09", 0, 0, 0);
        image.getRGB(pixels, 0, width, 0, 0, width, height);

        // find the first and last pixel rows touched by the drawn text
        for (int row = 0; row < height; ++row) {
            for (int col = 0; col < width; ++col) {
                if (pixels[row * width + col] != bgColor) {
                    glyphForeground = pixels[row * width + col];
                    if (row < top) {
                        top = row;
                    }

                    if (row > bottom) {
                        bottom = row;
                    }
                }
            }
        }

        // Nothing drawn leaves top 30 and bottom 0, and a single-row result also fails; both fall
        // back to rows 0..17.
        if (top >= bottom) {
            top = 0;
            bottom = 17;
        }

        textTop = top;
        textBottom = bottom;
        textHeight = textBottom - textTop + 1;
        glyphWidth = font.charWidth('\u9ad8');
    }

    public void drawAlignedString(Graphics g, String s, int x, int y, int anchor) {
        // Anchor bits follow Graphics: 8 RIGHT, 1 HCENTER, 32 BOTTOM, 2 VCENTER; other bits act as
        // TOP|LEFT. Subtracting textTop makes y the first visible row. For example, with textTop 2
        // and textHeight 12, BOTTOM at y 100 draws at 86, so visible rows are 88..99.
        if ((anchor & 8) != 0) {
            x -= g.getFont().stringWidth(s);
        } else if ((anchor & 1) != 0) {
            x -= g.getFont().stringWidth(s) >> 1;
        }

        y -= textTop;
        if ((anchor & 32) != 0) {
            y -= textHeight;
        } else if ((anchor & 2) != 0) {
            y -= textHeight >> 1;
        }

        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawAlignedChar(Graphics g, char c, int x, int y, int anchor) {
        // Same placement rules as drawAlignedString, but measures a single character's width.
        if ((anchor & 8) != 0) {
            x -= g.getFont().charWidth(c);
        } else if ((anchor & 1) != 0) {
            x -= g.getFont().charWidth(c) >> 1;
        }

        y -= textTop;
        if ((anchor & 32) != 0) {
            y -= textHeight;
        } else if ((anchor & 2) != 0) {
            y -= textHeight >> 1;
        }

        g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
