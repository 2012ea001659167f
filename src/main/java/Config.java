/**
 * One side of the battle: its members and how targets are chosen among them.
 */
public class Config {
    /** Set while the actor's last choice fell through, so its selector can tell a retry. */
    public static boolean actionPending = false;
    public Combatant[] members = new Combatant[0];
    public boolean battleOver = false;
    public short teamIndex;
    public int memberCount;
    public short[] memberIds;
    public int meter;
    public boolean defeated;
    public int turnCounter;
    public int actionIndex;
    public int spawnCount;

    public int countAlive() {
        int count = 0;
        for (int i = 0; i < members.length; ++i) {
            // Null slots are skipped and don't count.
            if (members[i] != null && members[i].alive) {
                ++count;
            }
        }
        return count;
    }

    public int countMembers() {
        int count = 0;
        for (int i = 0; i < members.length; ++i) {
            if (members[i] != null) {
                ++count;
            }
        }
        return count;
    }

    /**
     * The player moves over the members that pass canAct(mask) and confirms; up to max of them
     * from the one chosen on are marked and returned. Backing out gives null.
     */
    public Combatant[] findTargets(int mask, Combatant actor, int max) {
        Combatant[] found = candidates(mask, actor);
        if (found.length == 0) {
            return found;
        }
        String[] names = new String[found.length];
        for (int i = 0; i < found.length; ++i) {
            // Each entry reads "name hp/maxHp".
            names[i] = new StringBuffer().append(found[i].name).append(' ').append(found[i].hp).append('/').append(found[i].maxHp).toString();
        }
        int index = MenuUi.choose("选择目标", names, 0, found, max);
        if (index < 0) {
            return null;
        }
        // The max targets are taken from the chosen one on, wrapping past the end.
        return pick(found, index, max);
    }

    /** The same choice made without the player, from a random member on. */
    public Combatant[] findTargetsForced(int mask, Combatant actor, int max) {
        Combatant[] found = candidates(mask, actor);
        if (found.length == 0) {
            return found;
        }
        // Forced targets are marked the same way the player's list would mark them.
        Combatant[] chosen = pick(found, GameUtils.randomBelow(found.length - 1), max);
        for (int i = 0; i < chosen.length; ++i) {
            chosen[i].showMarker = true;
        }
        return chosen;
    }

    private Combatant[] candidates(int mask, Combatant actor) {
        int count = 0;
        // Sized for every member, then trimmed to the count actually found.
        Combatant[] found = new Combatant[members.length];
        for (int i = 0; i < members.length; ++i) {
            if (members[i] != actor && members[i].canAct(mask)) {
                found[count++] = members[i];
            }
        }
        Combatant[] result = new Combatant[count];
        System.arraycopy(found, 0, result, 0, count);
        return result;
    }

    private static Combatant[] pick(Combatant[] found, int start, int max) {
        // A max above the candidate count takes each candidate once. For example, 3 found, start
        // 2, max 2 gives found[2] then found[0].
        Combatant[] chosen = new Combatant[Math.min(max, found.length)];
        for (int i = 0; i < chosen.length; ++i) {
            chosen[i] = found[(start + i) % found.length];
        }
        return chosen;
    }
}
