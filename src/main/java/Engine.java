/**
 * The running battle: the two sides, the background map and the battle state.
 */
public class Engine {
    public static Engine screen;
    /** 0 fighting, 1 enemy team beaten, 2 party beaten. */
    public static int state = 0;
    /** Bit 4 forbids escape, 8 and 0x40 refuse the revive offer; 0x40 also makes enemies unhurt and sure to hit. */
    public static int battleFlags = 0;
    /** The five enemy spawn points; EnemyTeam's patterns pick among them by team size. */
    public static final int[][] formationPoints = { { 34, 80 }, { 60, 105 }, { 34, 130 }, { 60, 155 }, { 34, 180 } };
    public Config heroes;
    public EnemyTeam enemies;
    public TileMap map;
    public ItemUsage itemUsage = new ItemUsage();
    public int teamNumber;

    public Engine() {
        heroes = new Config();
        // This is the same array as Battle.partyMembers, so changes to heroes show in both.
        heroes.members = Battle.partyMembers;
    }

    /** Loads team number index of /EnemyTeam.bin, builds its members and places them. */
    public void loadTeam(int index) {
        teamNumber = index;
        enemies = new EnemyTeam(index);
        enemies.loadTeam();
        for (int i = 0; i < enemies.members.length; ++i) {
            // Every slot is filled before spawnTeam places the members.
            enemies.members[i] = enemies.createUnit(i);
        }
        enemies.spawnTeam(formationPoints);
        // A new team clears the escape flag and the state, so the next round starts fighting.
        heroes.battleOver = false;
        state = 0;
    }

    public void updateState() {
        // The party is checked first, so if both sides are down at once it counts as a defeat (2).
        if (heroes.countAlive() == 0) {
            state = 2;
        } else if (enemies.countAlive() == 0) {
            state = 1;
        } else {
            state = 0;
        }
    }

    /** After a skill: the units it singled out lose their marks and show their status again. */
    public void refresh() {
        for (int i = 0; i < heroes.members.length; ++i) {
            heroes.members[i].sprite.setMarked(false);
            heroes.members[i].playStatusEffect();
        }
        for (int i = 0; i < enemies.members.length; ++i) {
            enemies.members[i].sprite.setMarked(false);
            enemies.members[i].playStatusEffect();
        }
    }
}
