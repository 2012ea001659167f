/*
 * Drives battle code straight from the test's thread, because Phone.start(false) leaves no battle
 * thread running. Before each test, freshBattle clears the battle flags and actionPending, loads
 * enemy team 0, and fully restores both party heroes with zero rage, so no test sees another's
 * leftovers. Menu tests queue taps with Phone.keys on a daemon thread and then call takeTurn,
 * which blocks in the game's lists and dialogs until each tap arrives. The tests expect 1 when the
 * unit acted, 0 when it was refused or backed out, and 2 when an enemy's turn beat the party.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Turns, attacks, skills and items of the battle, run on the test's thread with team 0. */
public class BattleTest {
    private Hero hero;
    private Hero ally;

    @BeforeClass
    public static void startPhone() {
        Phone.start(false);
    }

    @Before
    public void freshBattle() {
        Engine.battleFlags = 0;
        Engine.screen.loadTeam(0);
        Config.actionPending = false;
        hero = Battle.partyMembers[0];
        ally = Battle.partyMembers[1];
        hero.restoreAll();
        ally.restoreAll();
        hero.rage = 0;
        ally.rage = 0;
    }

    private static Config heroes() {
        return Engine.screen.heroes;
    }

    private static Config enemies() {
        return Engine.screen.enemies;
    }

    @Test
    public void anAttackLandsAndItsOwnCriticalDecidesTheRage() {
        Combatant enemy = enemies().members[0];
        hero.critical = true; // left over from an earlier strike
        hero.attackUnit(enemy, 50, false);
        // Expected damage traced: 10 / 10 is 1, so the hit takes 50 * 94 / 100 = 47 off the
        // enemy's maxHp.
        assertEquals(enemy.maxHp - 50 * (100 - 5 - 10 / 10) / 100, enemy.hp);
        // A plain hit gives 5 rage to striker and target alike, and the critical field still true
        // from before does not count.
        assertEquals(5, hero.rage);
        assertEquals(5, enemy.rage);
        hero.attackUnit(enemy, 50, true);
        // Passing true for critical adds 10 rage, taking the hero from 5 to 15.
        assertEquals(15, hero.rage);
    }

    @Test
    public void underFlag40EnemiesAlwaysHitAndTakeNoHarm() {
        // Flag 0x40 lets enemies hit through any dodge rate, while the heroes' strikes leave enemy
        // hp untouched.
        Engine.battleFlags = 0x40;
        Combatant enemy = enemies().members[0];
        hero.dodgeRate = 10000; // no dodge roll can pass this
        enemy.attackUnit(hero, 50, false);
        assertTrue(hero.hp < hero.maxHp);
        hero.attackUnit(enemy, 50, false);
        assertEquals(enemy.maxHp, enemy.hp);
    }

    @Test
    public void anAttackSkillFromTheMenuPaysItsCostAndHurts() {
        Combatant enemy = enemies().members[0];
        Phone.keys(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE); // skill, 烈火斩, first enemy
        // A return of 1 means the turn was spent.
        assertEquals(1, hero.takeTurn(heroes(), enemies(), false));
        // The skill's hp cost of 15 comes off the caster.
        assertEquals(hero.maxHp - 15, hero.hp);
        assertTrue(enemy.hp < enemy.maxHp);
    }

    @Test
    public void aSkillItCannotPayIsRefusedWithItsReason() {
        hero.hp = 10; // 烈火斩 costs 15
        Phone.keys(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        // Refused for want of hp, the turn returns 0 and failReason names the shortfall. The two
        // left-soft taps back out of the skill list and then the action menu.
        assertEquals(0, hero.takeTurn(heroes(), enemies(), false));
        assertEquals("生命不足", hero.failReason);
        assertEquals(10, hero.hp);

        // 横扫千军 costs 50 rage, which 斗神丹 gives
        Config.actionPending = false;
        // A DOWN inside the skill list picks the second skill.
        Phone.keys(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertEquals(0, hero.takeTurn(heroes(), enemies(), false));
        assertEquals("怒气不足", hero.failReason);
        // Item (1, 5) supplies the 50 rage, after which the same skill passes its cost check.
        hero.applyEffect(heroes(), ItemTable.getItemData(1, 5));
        assertTrue(hero.checkSkillCost(2, ItemTable.getItemData(2, 1)));

        // 冰封术 costs 25 of 紫烟's 60 mp
        ItemData ice = ItemTable.getItemData(2, 4);
        assertTrue(ally.checkSkillCost(2, ice));
        // Ten mp is below the 25 mp cost, and the refusal must leave mp at 10.
        ally.mp = 10;
        Config.actionPending = false;
        // Two DOWNs in the ally's skill list reach its third skill.
        Phone.keys(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT, Phone.LEFT_SOFT);
        assertEquals(0, ally.takeTurn(heroes(), enemies(), false));
        assertEquals("精气不足", ally.failReason);
        assertEquals(10, ally.mp);
    }

    @Test
    public void aSupportSkillHealsTheChosenAlly() {
        hero.hp = 100;
        Phone.keys(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE); // skill, 回春术, the first hero
        assertEquals(1, ally.takeTurn(heroes(), enemies(), false));
        // The heal adds 30% of maxHp plus 40 on top of the 100 hp left, assuming the total stays
        // below maxHp; the caster pays 5 hp.
        assertEquals(100 + hero.maxHp * 30 / 100 + 40, hero.hp);
        assertEquals(ally.maxHp - 5, ally.hp);
    }

    @Test
    public void anItemFromTheMenuHealsAndIsUsedUp() {
        hero.hp = 100;
        // Slot 0 holds 金创药, and its count must drop by one.
        int count = Battle.inventory.counts[0];
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.FIRE); // item, 金创药, the first hero
        assertEquals(1, hero.takeTurn(heroes(), enemies(), false));
        // The heal is 30% of maxHp plus 50, matching the hpRestorePercent and hpRestore that
        // DataTest reads for this item.
        assertEquals(100 + hero.maxHp * 30 / 100 + 50, hero.hp);
        assertEquals(count - 1, Battle.inventory.counts[0]);
    }

    @Test
    public void itemsReviveCureAndEscapeOnlyWhereAllowed() {
        // Damage is passed as a negative amount, so minus the current hp brings it to zero and
        // kills.
        ally.takeDamage(-ally.hp);
        ally.applyEffect(heroes(), ItemTable.getItemData(1, 1)); // 还魂丹
        assertTrue(ally.alive);
        // The ally is revived at 20% of maxHp.
        assertEquals(ally.maxHp * 20 / 100, ally.hp);

        hero.freezeTurns = 2;
        hero.burnTurns = 2;
        hero.confusedTurns = 2;
        hero.applyEffect(heroes(), ItemTable.getItemData(1, 2)); // 清心丹
        assertEquals(0, hero.freezeTurns + hero.burnTurns + hero.confusedTurns);

        // Flag 4 forbids escape, so using the item is refused and the battle goes on.
        Engine.battleFlags = 4;
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE); // 遁地符, then close the refusal
        assertFalse(hero.useItem(heroes(), enemies(), false));
        assertFalse(heroes().battleOver);
        Engine.battleFlags = 0;
        // Without the flag, item (1, 3), whose escapes field is set, ends the battle.
        hero.applyEffect(heroes(), ItemTable.getItemData(1, 3));
        assertTrue(heroes().battleOver);
    }

    @Test
    public void theShopShowsItsOfferAndTheTurnGoesOn() {
        // shop, close the offer, then back out of the menu
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.LEFT_SOFT);
        // Backing out of the menu after the shop's offer returns 0 and leaves the hero unacted,
        // with the dialog last spoken by the hero.
        assertEquals(0, hero.takeTurn(heroes(), enemies(), false));
        assertEquals(hero.name, Battle.dialogBox.speaker);
        assertFalse(hero.acted);
    }

    @Test
    public void ancientPowerUnpaidIsRefusedAndChangesNothing() {
        int payments = Battle.paymentCount;
        Phone.keys(Phone.FIRE, Phone.FIRE); // confirm the purchase, close "not paid"
        assertFalse(hero.useAncientPower());
        assertEquals(2, enemies().countAlive());
        assertEquals(payments, Battle.paymentCount);
    }

    @Test
    public void aYinduItemStrikesDownEveryEnemy() {
        // item, 印度神符 (the fifth)
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // The fifth item fells every enemy in one use, and Engine.state 1 is what the test expects
        // once the team is beaten.
        assertEquals(1, hero.takeTurn(heroes(), enemies(), false));
        assertEquals(0, enemies().countAlive());
        assertEquals(1, Engine.state);
    }

    @Test
    public void anEnemyTakesItsTurnByItself() {
        Combatant enemy = enemies().members[0];
        // A hit rate of 200 with zero dodge on both heroes makes the enemy's strike land whichever
        // hero it picks.
        enemy.hitRateBase = 200;
        hero.dodgeRate = 0;
        ally.dodgeRate = 0;
        // Passing true lets the enemy act with no keys queued.
        assertEquals(1, enemy.takeTurn(enemies(), heroes(), true));
        assertTrue(enemy.acted);
        assertTrue(hero.hp < hero.maxHp || ally.hp < ally.maxHp);
    }

    @Test
    public void aConfusedHeroStrikesItsOwnSideAndItsBurnTicks() {
        hero.confusedTurns = 1;
        hero.burnTurns = 2;
        ally.dodgeRate = 0;
        // Confusion turns the strike on the ally and leaves the enemies untouched.
        assertEquals(1, hero.takeTurn(heroes(), enemies(), false)); // no key: it acts by itself
        assertTrue(ally.hp < ally.maxHp);
        assertEquals(enemies().members[0].maxHp, enemies().members[0].hp);
        // Each status counter drops by one per turn, and the burn costs a tenth of maxHp.
        assertEquals(0, hero.confusedTurns);
        assertEquals(1, hero.burnTurns);
        assertEquals(hero.maxHp - hero.maxHp / 10, hero.hp);
    }

    @Test
    public void aBeatenPartyThatRefusesTheReviveHasLost() {
        ally.takeDamage(-ally.hp);
        hero.hp = 1;
        hero.dodgeRate = 0;
        Combatant enemy = enemies().members[0];
        enemy.hitRateBase = 200;
        Phone.keys(Phone.LEFT_SOFT); // refuse the revive offer
        // The killing hit brings the revive offer; once it is refused, the turn returns 2 and
        // Engine.state becomes 2.
        assertEquals(2, enemy.takeTurn(enemies(), heroes(), true));
        assertEquals(2, Engine.state);
        assertFalse(hero.alive);
    }
}
