/*
 * Plays the game through its own battle thread, acting only by keys and polling state with
 * Phone.until. The tests share one running game and build on each other: team 0 is attacked and
 * then beaten to bring in team 1, then the party loses to team 1 and restarts the fight.
 * NAME_ASCENDING runs them in their a-to-d order, which that chain needs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The game as the phone starts it: the battle thread runs and the tests play through the keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void startPhone() {
        Phone.start(true);
    }

    /**
     * The action list showing means the battle thread is waiting for a hero's command.
     */
    private static boolean menuShown() {
        return Phone.until(new Phone.Condition() {
            public boolean holds() {
                return MenuUi.listItems != null;
            }
        });
    }

    @Test
    public void a_startShowsTheBattleWithTeamZeroPlaced() {
        assertTrue(menuShown());
        assertTrue(Phone.until(new Phone.Condition() {
            public boolean holds() {
                return Display.getDisplay(GameMIDlet.instance).getCurrent() == Battle.screen;
            }
        }));
        EnemyTeam team = Engine.screen.enemies;
        // Team 0's two enemies stand on formation points 1 and 3.
        assertEquals(2, team.members.length);
        assertEquals(Engine.formationPoints[1][0], team.members[0].posX);
        assertEquals(Engine.formationPoints[3][0], team.members[1].posX);
        assertEquals(Engine.formationPoints[3][1], team.members[1].sprite.y);
        assertTrue(Battle.partyMembers[0].sprite.visible && Battle.partyMembers[1].sprite.visible);
        assertTrue(Engine.screen.map.tilesetLayer.image != null);
    }

    @Test
    public void b_attackFromTheMenuHurtsTheChosenEnemy() {
        final Combatant enemy = Engine.screen.enemies.members[0];
        assertTrue(menuShown());
        // Attack, then the first enemy.
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.until(new Phone.Condition() {
            public boolean holds() {
                return enemy.hp < enemy.maxHp;
            }
        }));
    }

    @Test
    public void c_beatingTheTeamBringsTheNextOne() {
        assertTrue(menuShown());
        Combatant[] enemies = Engine.screen.enemies.members;
        for (int i = 0; i < enemies.length; ++i) {
            // Kills both enemies before the turn, so the attack finds no target and the victory
            // path runs.
            enemies[i].takeDamage(-enemies[i].hp);
        }
        // the attack finds no one left; the victory message closes on a key
        Phone.keys(Phone.FIRE, Phone.FIRE);
        assertTrue(Phone.until(new Phone.Condition() {
            public boolean holds() {
                // Team 1 has loaded once its menu shows.
                return Engine.screen.teamNumber == 1 && MenuUi.listItems != null;
            }
        }));
        assertEquals(1, Engine.screen.enemies.teamIndex);
        assertEquals(2, Engine.screen.enemies.countAlive());
    }

    @Test
    public void d_aBeatenPartyThatRefusesTheReviveLosesAndFightsAgain() {
        assertTrue(menuShown());
        Hero[] heroes = Battle.partyMembers;
        // showMarker marks the hero whose turn it is; the other hero is killed and this one left
        // at 1 hp.
        Combatant current = heroes[0].showMarker ? heroes[0] : heroes[1];
        Combatant other = current == heroes[0] ? heroes[1] : heroes[0];
        other.takeDamage(-other.hp);
        current.hp = 1;
        current.dodgeRate = 0;
        Combatant[] enemies = Engine.screen.enemies.members;
        for (int i = 0; i < enemies.length; ++i) {
            // Every enemy now hits through zero dodge.
            enemies[i].hitRateBase = 200;
        }
        // attack, target, refuse the revive offer, close the defeat message
        Phone.keys(Phone.FIRE, Phone.FIRE, Phone.LEFT_SOFT, Phone.FIRE);
        assertTrue(Phone.until(new Phone.Condition() {
            public boolean holds() {
                // Full hp and the menu back mean the lost fight has restarted.
                return Battle.partyMembers[0].hp == Battle.partyMembers[0].maxHp && MenuUi.listItems != null;
            }
        }));
        // The same team is fought again, with no payment counted since the revive was refused.
        assertEquals(1, Engine.screen.teamNumber);
        assertTrue(heroes[0].alive && heroes[1].alive);
        assertEquals(0, Battle.paymentCount);
    }
}
