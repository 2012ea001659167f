import org.microemu.app.Headless;

/** Starts GameMIDlet in MicroEmulator inside the test's JVM and presses the phone's keys. */
public class Phone {
    static final int UP = 1;
    static final int DOWN = 6;
    static final int FIRE = 20;
    static final int LEFT_SOFT = 21;
    static final int RIGHT_SOFT = 22;

    /**
     * With battleThread the phone starts the game as it would (create, then the battle thread);
     * without it, a Battle set beforehand keeps startApp from building one, and the test's own
     * thread loads the game and runs its code.
     */
    static void start(boolean battleThread) {
        if (!battleThread) {
            // Set before the emulator starts, so startApp finds it already there.
            GameMIDlet.battle = new Battle();
        }
        // The system class loader makes the game's statics the same ones the tests read and set.
        Headless.main(new String[] { "--usesystemclassloader", "GameMIDlet" });
        if (!battleThread) {
            Battle.create();
        }
    }

    /** Taps the keys in turn, each once the game shows a list or a dialog waiting for a key. */
    static Thread keys(final int... codes) {
        Thread feeder = new Thread() {
            public void run() {
                for (int i = 0; i < codes.length; ++i) {
                    // until gives up after 20 s; the key is then tapped anyway.
                    until(new Condition() {
                        public boolean holds() {
                            return shown() != null;
                        }
                    });
                    pause(60);
                    final Object shown = shown();
                    // Recorded so the wait below can see this key taken.
                    final int index = MenuUi.listIndex;
                    GameCanvas.instance.keyPressed(codes[i]);
                    GameCanvas.instance.keyReleased(codes[i]);
                    // the next key waits until the game has taken this one
                    until(new Condition() {
                        public boolean holds() {
                            // A key that only moves the selection leaves the same list showing but
                            // changes its index.
                            return shown() != shown || MenuUi.listIndex != index;
                        }
                    });
                }
            }
        };
        // A feeder still waiting never keeps the JVM alive once the tests end.
        feeder.setDaemon(true);
        feeder.start();
        return feeder;
    }

    private static Object shown() {
        // An open list is looked at before the dialog.
        return MenuUi.listItems != null ? (Object) MenuUi.listItems : Battle.dialogBox.lines;
    }

    interface Condition {
        boolean holds();
    }

    /** Waits up to 20 s for the condition; false if it never held. */
    static boolean until(Condition condition) {
        // 2000 rounds of 10 ms come to about 20 s.
        for (int i = 0; i < 2000; ++i) {
            if (condition.holds()) {
                return true;
            }
            pause(10);
        }
        return false;
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
