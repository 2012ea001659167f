/*
 * Checks a paid revive, track playback from the game's music data, and GameUtils' packing, sine
 * and random helpers. Each test class starts the game without a battle thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.sound.midi.Sequencer;

import org.junit.BeforeClass;
import org.junit.Test;

/** A paid purchase through the billing stand-in, the music from /s.bin and GameUtils' arithmetic. */
public class PurchaseAndMusicTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start(false);
    }

    @Test
    public void aPaidReviveBringsEveryHeroBack() {
        Hero[] heroes = Battle.partyMembers;
        heroes[0].takeDamage(-heroes[0].hp);
        heroes[1].takeDamage(-heroes[1].hp);
        int payments = Battle.paymentCount;
        // Billing answers paid only inside the try, and finally restores unpaid so later tests in
        // this JVM see refusals.
        SmsBilling.answerPaid(true);
        try {
            Phone.keys(Phone.FIRE, Phone.FIRE); // confirm, then close the result
            // Choice 2 buys the revive, so both heroes come back at full hp and one payment is
            // counted.
            assertTrue(MenuUi.showItemUseResult(Battle.graphics, 2));
        } finally {
            SmsBilling.answerPaid(false);
        }
        assertEquals(payments + 1, Battle.paymentCount);
        assertTrue(heroes[0].alive && heroes[1].alive);
        assertEquals(heroes[1].maxHp, heroes[1].hp);
    }

    @Test
    public void theMusicPlaysTheTrackAskedForOutOfSBin() throws Exception {
        assertTrue(GameUtils.musicEnabled);
        GameUtils.playMusic(1, false);
        // Lengths are in microseconds: 1,500,000 is six quarter-second notes.
        assertEquals(1500000, trackLength()); // six notes of a quarter second
        GameUtils.playMusic(-1, true); // no music
        // Track -1 stops the music, then track 0, twice as long, is loaded and started.
        GameUtils.playMusic(0, true);
        assertEquals(3000000, trackLength());
        // 400 is the MIDP Player's STARTED state.
        assertEquals(400, GameUtils.player.getState());
    }

    private static long trackLength() throws Exception {
        // Reads the player's private sequencer field by reflection to get the loaded sequence's
        // length.
        Field sequencer = GameUtils.player.getClass().getDeclaredField("sequencer");
        sequencer.setAccessible(true);
        return ((Sequencer) sequencer.get(GameUtils.player)).getSequence().getMicrosecondLength();
    }

    @Test
    public void packedBytesRandomsAndAnglesStayInRange() throws Exception {
        // The four bytes pack big-endian and unsigned into a long, so a high byte of 0x80 stays
        // positive.
        assertEquals(0x80000001L, GameUtils.packBytes((byte) 0x80, (byte) 0, (byte) 0, (byte) 1));
        assertEquals(-256, GameUtils.getSine(-18));
        Field random = GameUtils.class.getDeclaredField("random");
        random.setAccessible(true);
        Object saved = random.get(null);
        // nextInt is fixed at Integer.MIN_VALUE, the one int whose negation overflows, and the
        // helpers must still give results in range.
        random.set(null, new Random() {
            public int nextInt() {
                return Integer.MIN_VALUE;
            }
        });
        try {
            assertEquals(3, GameUtils.randomRange(3, 5));
            assertEquals(0, GameUtils.randomBelow(9));
        } finally {
            random.set(null, saved);
        }
    }
}
