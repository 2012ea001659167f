/*
 * Checks on the running game that a tapped key lasts one frame, that a hidden screen holds frame
 * waits until the right soft key, and that a tip dialog blocks until a key closes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Keys, the pause screen and the dialog box. */
public class ScreenTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start(false);
    }

    @Test
    public void aTappedKeyIsSeenInOneFrameOnly() {
        GameCanvas.instance.keyPressed(Phone.FIRE);
        GameCanvas.instance.keyReleased(Phone.FIRE);
        MenuUi.waitFrames(1);
        // The tap shows as just pressed in the next frame only, and it is not held after release.
        assertTrue(GameCanvas.isJustPressed(256));
        MenuUi.waitFrames(1);
        assertFalse(GameCanvas.isJustPressed(256));
        assertFalse(GameCanvas.isHeld(256));
    }

    @Test
    public void thePauseScreenHoldsTheBattleUntilTheRightSoftKey() throws InterruptedException {
        GameCanvas.instance.hideNotify();
        assertTrue(GameCanvas.pausedScreen);
        // Stands in for the battle thread, whose one-frame wait must block while the game is
        // paused.
        Thread battle = new Thread() {
            public void run() {
                MenuUi.waitFrames(1);
            }
        };
        battle.start();
        // Neither left soft nor fire resumes the game.
        GameCanvas.instance.keyPressed(Phone.LEFT_SOFT);
        GameCanvas.instance.keyPressed(Phone.FIRE);
        battle.join(300);
        assertTrue(battle.isAlive());
        assertTrue(GameCanvas.pausedScreen);
        // Right soft ends the pause and frees the waiting thread.
        GameCanvas.instance.keyPressed(Phone.RIGHT_SOFT);
        battle.join(2000);
        assertFalse(battle.isAlive());
        assertFalse(GameCanvas.pausedScreen);
    }

    @Test
    public void aTipShowsInTheDialogUntilAKeyClosesIt() {
        // Queued first, the feeder taps UP once the tip's dialog shows, and showTip returns when
        // the dialog closes.
        Phone.keys(Phone.UP);
        GameUtils.showTip(0);
        assertEquals("失忆铁匠", Battle.dialogBox.speaker);
        assertNull(Battle.dialogBox.lines);
    }
}
