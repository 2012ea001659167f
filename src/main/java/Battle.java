import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The war canvas: loads the party, the item tables, the enemy teams and the background, then runs
 * the battle round after round on its own thread.
 */
public class Battle implements Runnable {
    public static GameCanvas screen;
    public static Graphics graphics;
    public static Hero[] partyMembers;
    public static Inventory inventory;
    public static short[][] itemIds;
    public static DialogBox dialogBox;
    public static int[] tipCounts;
    public static int turnCount = 0;
    public static int paymentCount = 0;
    public static int bonusSilver = 8000;
    // frames of each effect on /effect.png, one row an effect
    private static final short[] EFFECT_FRAMES = { 4, 4, 4, 4, 4, 4, 4, 4, 8, 6, 6, 6, 6, 6, 6, 6 };
    private static final short[] CURSOR_FRAMES = { 1 };
    // shared by every unit's effect sprite and target marker
    private static Image effects;
    private static Image cursor;
    // home points of the heroes, right of the enemies
    private static final int[][] HERO_POINTS = { { 140, 110 }, { 150, 160 } };
    /**
     * Enemy team numbers run from 0 to TEAM_COUNT - 1. A victory over the last team wraps back to
     * team 0.
     */
    private static final int TEAM_COUNT = ItemTable.teamOffsets.length - 1;

    /**
     * Shows the loading bar while the item tables, the party from /hero.bin (heroes, inventory,
     * shop rows), the background and enemy team 0 load, then starts the battle music.
     */
    public static Battle create() {
        screen = new GameCanvas();
        // drawing goes to an offscreen image until the first paint hands over the screen's
        graphics = Image.createImage(176, 204).getGraphics();
        MenuUi.drawLoadingBar(0);
        ItemTable.loadItemData("/item0.bin", 0);
        ItemTable.loadItemData("/item1.bin", 1);
        ItemTable.loadItemData("/item2.bin", 2);
        MenuUi.drawLoadingBar(30);
        final String path = "/hero.bin";
        // String's class is used only to reach the resource. The leading slash makes the path
        // absolute from the jar's root.
        DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
        try {
            // The read order must match /hero.bin: hero count and heroes, then the inventory count
            // and (id, count) pairs, then the shop row count, each row a length followed by its
            // ids.
            partyMembers = new Hero[in.readShort()];
            for (int i = 0; i < partyMembers.length; ++i) {
                Hero hero = new Hero();
                hero.load(in);
                hero.refreshStats();
                hero.restoreAll();
                createSprites(hero);
                // HERO_POINTS holds two home points, so /hero.bin must hold at most two heroes.
                hero.posX = (short) HERO_POINTS[i][0];
                hero.posY = (short) HERO_POINTS[i][1];
                hero.markerSprite.x = hero.posX;
                hero.markerSprite.y = hero.posY;
                // Heroes stand right of the enemies, so their target markers are mirrored.
                hero.markerSprite.flipped = true;
                hero.setAnimationState(0);
                partyMembers[i] = hero;
            }
            inventory = new Inventory();
            inventory.itemCount = in.readShort();
            inventory.ids = new short[inventory.itemCount];
            inventory.counts = new short[inventory.itemCount];
            for (int i = 0; i < inventory.itemCount; ++i) {
                inventory.ids[i] = in.readShort();
                inventory.counts[i] = in.readShort();
            }
            itemIds = new short[in.readShort()][];
            for (int i = 0; i < itemIds.length; ++i) {
                itemIds[i] = new short[in.readShort()];
                for (int j = 0; j < itemIds[i].length; ++j) {
                    itemIds[i][j] = in.readShort();
                }
            }
            in.close();
        } catch (IOException e) {
            // A read error is only logged, and loading carries on with whatever was read.
            logError("loadHero", e);
        }
        dialogBox = new DialogBox();
        tipCounts = new int[2];
        MenuUi.drawLoadingBar(50);
        Engine.screen = new Engine();
        Engine.screen.map = TileMap.load(0, 176, 204);
        Engine.screen.map.enabled = true;
        // The layers take up their images before the first frame draws the map.
        Engine.screen.map.update();
        Engine.screen.loadTeam(0);
        MenuUi.drawLoadingBar(100);
        GameUtils.musicEnabled = true;
        GameUtils.playMusic(0, true);
        return new Battle();
    }

    /**
     * Rounds in which every living hero, then every living enemy, takes its turn. A beaten enemy
     * team brings the next one of /EnemyTeam.bin; a beaten party whose revive was refused, or an
     * escape, loses the battle and starts it again.
     */
    public void run() {
        Engine engine = Engine.screen;
        try {
            while (true) {
                for (int i = 0; i < engine.heroes.members.length; ++i) {
                    engine.heroes.members[i].startRound();
                }
                for (int i = 0; i < engine.enemies.members.length; ++i) {
                    engine.enemies.members[i].startRound();
                }
                // The enemies only take their turns if the heroes' turns left the fight running.
                // Both returning true means a full round, and the next round begins.
                if (takeTurns(engine.heroes, engine.enemies, false) && takeTurns(engine.enemies, engine.heroes, true)) {
                    continue;
                }
                // Any other outcome (party beaten, or an escape with state still 0) counts as a
                // loss.
                if (Engine.state == 1) {
                    MenuUi.showMessage(graphics, "战斗胜利", -1, 0);
                    for (int i = 0; i < partyMembers.length; ++i) {
                        partyMembers[i].resetForBattle();
                    }
                    // Only the party's battle state is reset here, so damage carries over into the
                    // next team.
                    engine.loadTeam((engine.teamNumber + 1) % TEAM_COUNT);
                } else {
                    MenuUi.showMessage(graphics, "战斗失败", -1, 0);
                    for (int i = 0; i < partyMembers.length; ++i) {
                        partyMembers[i].restoreAll();
                    }
                    // The same team again, with the party fully restored.
                    engine.loadTeam(engine.teamNumber);
                }
                for (int i = 0; i < partyMembers.length; ++i) {
                    partyMembers[i].setAnimationState(0);
                }
                engine.refresh();
                MenuUi.setCaption(null);
            }
        } catch (Throwable t) {
            logError("run", t);
        }
    }

    /**
     * Each living member of side that has not acted takes its turn, first one first; a cancelled
     * turn is asked again. False once the fight has stopped (a side beaten or an escape).
     */
    static boolean takeTurns(Config side, Config other, boolean automatic) {
        for (int i = 0; i < side.members.length; ++i) {
            if (side.members[i].alive && !side.members[i].acted) {
                // an encounter that ended and was paid back into play still used this turn
                if (side.members[i].takeTurn(side, other, automatic) == 2) {
                    side.members[i].acted = true;
                }
                Engine.screen.updateState();
                if (Engine.state != 0 || side.battleOver) {
                    return false;
                }
                // a revive can let members that acted act again, so the scan starts over
                i = -1;
            }
        }
        return true;
    }

    /** The unit's sprite from its image and frames, its effect sprite and its target marker. */
    static void createSprites(Combatant unit) {
        // Both shared images load on the first unit only, and every later unit reuses them.
        if (effects == null) {
            effects = createImage("/effect.png");
            cursor = createImage("/cursor.png");
        }
        unit.sprite = new Sprite(createImage("/" + unit.iconName + ".png"), unit.width, unit.height, unit.animFrames);
        unit.statusSprite = new Sprite(effects, 32, 32, EFFECT_FRAMES);
        unit.markerSprite = new Sprite(cursor, 16, 8, CURSOR_FRAMES);
    }

    /**
     * Gives null when the image can't be read. Sprite.draw and TileLayer.draw skip a null image.
     */
    public static Image createImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            logError(path, e);
            return null;
        }
    }

    public static void logError(String where, Throwable throwable) {
        System.err.println(new StringBuffer().append(where).append(": ").append(throwable).toString());
        throwable.printStackTrace();
    }
}
