/*
 * Builds and places one enemy team. loadTeam reads the team's member ids from /EnemyTeam.bin and
 * allocates an empty members array. createUnit builds one Enemy from /enemy.bin, and the member
 * slots must be filled before spawnTeam reads them. spawnTeam places each member on a spawn point
 * chosen by team size, then resets the inherited battle state.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class EnemyTeam extends Config {
    /**
     * One row per team size: row n-1 lists the spawn point index for each of n members. For
     * example, 3 members go to points 1, 2 and 3, and a lone member goes to point 2. Teams
     * therefore need 1 to 5 members.
     */
    private static final byte[][] patterns;

    public EnemyTeam(final int teamIndex) {
        this.teamIndex = (short)teamIndex;
    }

    public void resetDefaults() {
        this.meter = 100;
    }

    public void spawnTeam(final int[][] spawnPoints) {
        // Turn and action state is zeroed on every spawn, so a team can be spawned again for a new
        // battle.
        this.defeated = false;
        this.turnCounter = 0;
        this.actionIndex = 0;
        // The member count selects the pattern row; a 4-member team uses {1, 2, 3, 4}.
        final byte[] pattern = EnemyTeam.patterns[this.members.length - 1];
        for (int i = 0; i < this.members.length; ++i) {
            this.members[i].setAnimationState(0);
            this.members[i].sprite.x = spawnPoints[pattern[i]][0];
            this.members[i].sprite.y = spawnPoints[pattern[i]][1];
            // A single member keeps point 2's x but takes its y from Engine.formationPoints[1][1].
            if (this.members.length == 1) {
                this.members[i].sprite.y = Engine.formationPoints[1][1];
            }
            // Pushes a tall sprite down so that its top (y - height) is no higher than 25. For
            // example, height 40 at y 50 fails 40 > 25 and becomes y 65, with its top at 25.
            if (this.members[i].height > this.members[i].sprite.y - 25) {
                this.members[i].sprite.y = 25 + this.members[i].height;
            }
            // posX/posY hold the final position; the status sprite sits height pixels above it and
            // the marker sits at it.
            this.members[i].posX = (short)this.members[i].sprite.x;
            this.members[i].posY = (short)this.members[i].sprite.y;
            this.members[i].statusSprite.x = this.members[i].posX;
            this.members[i].statusSprite.y = this.members[i].posY - this.members[i].height;
            this.members[i].markerSprite.x = this.members[i].posX;
            this.members[i].markerSprite.y = this.members[i].posY;
            // The flag is only ever set here, never cleared, so a sprite flipped earlier stays
            // flipped.
            if (this.members[i].mirrored) {
                this.members[i].sprite.flipped = true;
            }
            // Members spawned right of x 88 get a flipped marker.
            if (this.members[i].posX > 88) {
                this.members[i].markerSprite.flipped = true;
            }
        }
        // Runs after placement so the meter restarts at 100; spawnCount records countMembers() as
        // it stands at spawn time.
        this.resetDefaults();
        this.spawnCount = this.countMembers();
    }


    /**
     * Jumps to this team's record with teamOffsets, then reads the team id, the member count and
     * the member ids; the member slots are allocated but left empty.
     */
    public void loadTeam() {
        final String path = "/EnemyTeam.bin";
        DataInputStream dataStream = new DataInputStream(path.getClass().getResourceAsStream(path));
        try {
            // The warning is only printed; the read goes on with the same index.
            if (this.teamIndex >= ItemTable.teamOffsets.length - 1) {
				System.err.println("好像没有这个怪物队伍吧,仔细检查T5昂~");
            }
            // teamOffsets holds each team record's byte offset in the file.
            dataStream.skipBytes(ItemTable.teamOffsets[this.teamIndex]);
            // teamIndex is replaced by the id stored in the record itself.
            this.teamIndex = dataStream.readShort();
            this.memberCount = dataStream.readShort();
            this.memberIds = new short[this.memberCount];
            for (int i = 0; i < this.memberCount; ++i) {
                this.memberIds[i] = dataStream.readShort();
            }
            this.members = new Enemy[this.memberCount];
            dataStream.close();
        }
        catch (IOException ex) {}
    }

    /**
     * Builds the Enemy for memberIds[index]: /enemy.bin holds the enemy records back to back, so
     * the records before it are read over.
     */
    public Combatant createUnit(final int index) {
        final String path = "/enemy.bin";
        DataInputStream dataStream = new DataInputStream(path.getClass().getResourceAsStream(path));
        final Enemy unit = new Enemy();
        // Loads memberIds[index] + 1 records in sequence, so the unit ends up holding the last one
        // read. Id 0 reads one record; id 2 reads three.
        for (int i = 0; i <= this.memberIds[index]; ++i) {
            unit.load(dataStream);
        }
        try {
            dataStream.close();
        }
        catch (IOException ex) {}
        // Stats are refreshed before restoreAll, and sprites are made last, once the unit's data
        // is final.
        unit.refreshStats();
        unit.restoreAll();
        Battle.createSprites(unit);
        return unit;
    }

    static {
        patterns = new byte[][] { { 2 }, { 1, 3 }, { 1, 2, 3 }, { 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 } };
    }
}
