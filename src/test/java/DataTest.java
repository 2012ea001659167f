/*
 * Loads enemy teams, the item and skill tables, an equipment summary and a background map from the
 * shipped data, and checks the fields that battle code reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped data as the game's loaders read it. */
public class DataTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start(false);
    }

    @Test
    public void aTeamLoadsItsMembersAndSpawnsThemAtItsPatternsPoints() {
        // Team 16 has five members, one per formation point.
        Engine.screen.loadTeam(16); // five members
        EnemyTeam team = Engine.screen.enemies;
        assertEquals(16, team.teamIndex);
        assertEquals(5, team.members.length);
        for (int i = 0; i < 5; ++i) {
            // Member ids run on from the team index modulo 6, so member 3 of team 16 is 19 % 6 =
            // 1. Each member stands on formation point i, with its status sprite drawn its height
            // above its feet.
            assertEquals((16 + i) % 6, team.memberIds[i]);
            assertEquals(Engine.formationPoints[i][0], team.members[i].posX);
            assertEquals(Engine.formationPoints[i][1], team.members[i].posY);
            assertEquals(team.members[i].posY - team.members[i].height, team.members[i].statusSprite.y);
        }
        assertEquals("石怪", team.members[1].name);
        assertTrue(team.members[1].sprite.flipped); // its data turns it round
        assertEquals(5, team.spawnCount);

        Engine.screen.loadTeam(50); // one member stands at point 2, at point 1's height
        Combatant single = Engine.screen.enemies.members[0];
        assertEquals(Engine.formationPoints[2][0], single.posX);
        assertEquals(Engine.formationPoints[1][1], single.posY);
    }

    @Test
    public void battleItemsAndSkillsCarryTheFieldsCombatantReads() {
        // Battle items come from table 1, skills from table 2 and equipment from table 0.
        ItemData potion = ItemTable.getItemData(1, 0);
        assertEquals("金创药", potion.title);
        assertEquals(30, potion.hpRestorePercent);
        assertEquals(50, potion.hpRestore);
        assertTrue(potion.endsTurn && !potion.revives);
        assertTrue(ItemTable.getItemData(1, 3).escapes);

        ItemData fire = ItemTable.getItemData(2, 0);
        assertEquals(0, fire.type);
        assertEquals(3, fire.targetMode);
        // A negative hpCost is paid in hp, 15 here, which BattleTest sees come off the caster.
        assertEquals(-15, fire.hpCost);
        assertEquals(50, fire.powerPercent);
        assertEquals(2, fire.statusKind);
        assertTrue(fire.markCaster && fire.markTarget);

        ItemData guard = ItemTable.getItemData(2, 3);
        // Type 1 marks a support skill carrying a three-turn buff.
        assertEquals(1, guard.type);
        assertEquals(3, guard.buffTurns);
        assertEquals(3, guard.buffKind);
        assertEquals(2, guard.grade);
    }

    @Test
    public void equipmentGetsItsSummary() {
        // The description is the flavour text, a '|' separator, then the summary built from the
        // stats.
        assertEquals("寻常铁匠所铸|等级:3,攻击12-20,闪避+1,暴击+3,冰冻抗性+5,混乱抗性+0", ItemTable.getItemData(0, 0).description);
    }

    @Test
    public void theBackgroundLoadsItsLayers() {
        TileMap map = TileMap.load(0, 176, 204);
        // There are two layers: the first is the tileset layer, and the second is a 143-tile grid
        // drawing from the same image.
        assertEquals(2, map.layerCount);
        assertEquals(map.layers[0], map.tilesetLayer);
        assertEquals(11 * 13, map.layers[1].tiles.length);
        assertTrue(map.layers[1].image == map.tilesetLayer.image && map.layers[1].image != null);
    }
}
