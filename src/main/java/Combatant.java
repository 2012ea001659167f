/*
 * Runs the shared battle logic of a fighting unit: stats read from a binary record, the per-turn
 * loop, plain attacks, skills, items, status effects and drawing. Stats live in three layers: base
 * values from load or the copy constructor, then intermediate values set by applyBaseStats, then
 * working values copied by commitStats, which applyBuffs offsets while a timed buff runs.
 * refreshStats runs the first two steps in the order they need. Each round calls startRound and
 * then takeTurn, which goes through performAction to an attack, skill, item, shop or ancient-power
 * step chosen by the subclass's selectAction. Hp changes go through takeDamage, whose signed
 * lastDamage and damageDisplayTicks drive the floating numbers drawn by paint.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Subclasses supply action, skill and item choice, the animation states and the reaction after
 * being hit. Before paint, takeTurn or any effect call runs, sprite, statusSprite and markerSprite
 * must be set, because these methods use them without null checks.
 */
public abstract class Combatant {

    public short type;
    public String name;
    public String title;
    /**
     * Most stats come in a base / intermediate / working set: base is loaded, applyBaseStats
     * copies it into the middle field and commitStats copies that into the field used in combat.
     */
    public int baseMaxHp;
    public int hp;
    public int maxHp;
    public int baseMaxMp;
    public int mp;
    public int maxMp;
    public int baseMaxRage;
    public int rage;
    public int maxRage;
    public int baseAttack;
    /**
     * Working lower bound of the damage roll, taken from attack by commitStats and raised by
     * attackBuff while a buff runs.
     */
    public int minAttack;
    public int attack;
    public int baseDefense;
    /**
     * Working upper bound of the damage roll. commitStats loads it from defense, and applyBuffs
     * adds defenseBuff to it. A critical hit adds this value again on top of the roll.
     */
    public int maxAttack;
    public int defense;
    public int baseSpeed;
    /**
     * Speed after buffs. In the damage formula it is divided by the target's defenseFactor and the
     * result lowers the damage percentage.
     */
    public int actualSpeed;
    public int speed;
    public int baseAgility;
    /**
     * Dodge chance, compared against a roll from randomBelow(9999) in attackUnit, so it works on a
     * scale near ten thousand, not a percentage.
     */
    public int dodgeRate;
    public int agility;
    public int baseLuck;
    /**
     * Critical chance on the same scale near ten thousand as dodgeRate. For example, 500 beats the
     * roll only when the roll is below 500.
     */
    public int critRate;
    public int luck;
    public short baseHitRate;
    public short hitRate;
    public short hitRateBase;
    public short baseArmor;
    public short armor;
    public short armorBase;
    /**
     * Divisor in the damage formula. It must not be zero, or the integer division in attackUnit
     * and applySkillHit throws.
     */
    public short defenseFactor;
    public short baseMagicDivisor;
    public short magicDivisor;
    public short baseMagicPower;
    public short magicPower;
    public short baseFreezeDuration;
    public short freezeDuration;
    public short freezeDurationBase;
    public short baseBurnDuration;
    public short burnDuration;
    public short burnDurationBase;
    public short baseFreezeRate;
    public short freezeRate;
    public short freezeRateBase;
    public short baseBurnRate;
    public short burnRate;
    public short burnRateBase;
    public short baseConfuseRate;
    public short confuseRate;
    public short confuseRateBase;
    public short baseSkillBonus;
    public short skillBonus;
    public short skillBonusBase;
    public short baseCritBonus;
    public short critBonus;
    public short critBonusBase;
    public short baseWeakness;
    public short weakness;
    public short weaknessBase;
    public short baseDodgeBonus;
    public short dodgeBonus;
    public short dodgeBonusBase;
    public short baseLevel;
    public short level;

    /**
     * Bit field read from the record. Bit 0 sets mirrored; the other bits are only copied.
     */
    public int flags = 0;

    /**
     * Frame list read as a count followed by that many shorts.
     */
    public short animFrames[];
    public String iconName;
    public short targetIndex;
    public short width;
    public short height;
    public short posX;
    public short posY;
    /**
     * Text shown when an attack triggers the counter line. counterPhase 0 shows it before the
     * strike and 1 after; counterChance is compared against randomBelow(99).
     */
    public String counterText;
    public short counterPhase;
    public short counterChance;
    public boolean selected;
    public boolean mirrored;
    public Sprite sprite;
    public Sprite statusSprite;
    public Sprite markerSprite;
    public boolean acted;
    public boolean showMarker;
    public boolean alive;
    /**
     * Remaining turns of each status. Inflicting one status clears the other two, so at most one
     * is normally above zero.
     */
    public short confusedTurns;
    public short burnTurns;
    public short freezeTurns;
    /**
     * Buff turns left. -1 or 0 means no buff; applyBuffs uses up one per round while it is
     * positive.
     */
    public short buffTimer;
    public int defenseBuff;
    public int attackBuff;
    public int speedBuff;
    /**
     * Set on a target when the hit against it was critical. paint passes its negation to the
     * damage-number drawer.
     */
    public boolean critical;
    /**
     * Set true at the start of every attackUnit call and cleared by takeDamage, so it stays true
     * only when the hit missed or was dodged.
     */
    private boolean dodged;
    /**
     * Signed change from the last takeDamage: negative for damage, positive for healing, trimmed
     * to the hp actually gained.
     */
    private int lastDamage;
    /**
     * Frames left for the floating number. paint counts it down, and waitForAnimations waits that
     * many frames.
     */
    public int damageDisplayTicks;
    public String failReason;
    public final byte ROLE_ONE = 1;
    public final byte ROLE_TWO = 2;
    public final byte ROLE_THREE = 3;

    public Combatant() {
        alive = true;
        targetIndex = -1;
        posX = 20;
        posY = 20;
        animFrames = new short[0];
    }

    /**
     * Copies identity, layout and base stats only. Current hp, mp, rage, working stats, statuses,
     * baseLevel and the status and marker sprites stay at their defaults, so refreshStats (or
     * applyBaseStats then commitStats) must run before the copy fights.
     */
    public Combatant(Combatant source) {
        alive = true;
        targetIndex = -1;
        posX = 20;
        posY = 20;
        animFrames = new short[0];
        name = source.name;
        title = source.title;
        type = source.type;
        iconName = source.iconName;
        targetIndex = source.targetIndex;
        // The frame array and the sprite are duplicated, so changes to the copy do not reach the
        // source's objects.
        animFrames = GameUtils.cloneShorts(source.animFrames);
        if (source.sprite != null) {
            sprite = source.sprite.copy();
        }
        level = source.level;
        flags = source.flags;
        counterText = source.counterText;
        counterPhase = source.counterPhase;
        counterChance = source.counterChance;
        width = source.width;
        height = source.height;
        posX = source.posX;
        posY = source.posY;
        baseAttack = source.baseAttack;
        baseDefense = source.baseDefense;
        baseSpeed = source.baseSpeed;
        baseAgility = source.baseAgility;
        baseLuck = source.baseLuck;
        baseMaxHp = source.baseMaxHp;
        baseMaxMp = source.baseMaxMp;
        baseMaxRage = source.baseMaxRage;
        baseHitRate = source.baseHitRate;
        baseArmor = source.baseArmor;
        defenseFactor = source.defenseFactor;
        baseMagicPower = source.baseMagicPower;
        baseMagicDivisor = source.baseMagicDivisor;
        baseFreezeDuration = source.baseFreezeDuration;
        baseBurnDuration = source.baseBurnDuration;
        baseFreezeRate = source.baseFreezeRate;
        baseBurnRate = source.baseBurnRate;
        baseConfuseRate = source.baseConfuseRate;
        baseSkillBonus = source.baseSkillBonus;
        baseCritBonus = source.baseCritBonus;
        baseWeakness = source.baseWeakness;
        baseDodgeBonus = source.baseDodgeBonus;
    }

    /**
     * Field order here is the record format and must match the data exactly: max rage follows
     * type and max mp follows max hp. An IOException is swallowed, so a short
     * stream leaves the fields read so far set and the rest unchanged.
     */
    public void load(DataInputStream stream) {
        try {
            name = stream.readUTF();
            title = stream.readUTF();
            type = stream.readShort();
            baseMaxRage = stream.readShort();
            baseAttack = stream.readInt();
            baseDefense = stream.readInt();
            baseSpeed = stream.readInt();
            baseAgility = stream.readInt();
            baseLuck = stream.readInt();
            baseMaxHp = stream.readInt();
            baseMaxMp = stream.readShort();
            baseHitRate = stream.readShort();
            baseArmor = stream.readShort();
            defenseFactor = stream.readShort();
            baseMagicPower = stream.readShort();
            baseMagicDivisor = stream.readShort();
            baseFreezeRate = stream.readShort();
            baseFreezeDuration = stream.readShort();
            baseBurnDuration = stream.readShort();
            baseSkillBonus = stream.readShort();
            baseBurnRate = stream.readShort();
            baseConfuseRate = stream.readShort();
            baseDodgeBonus = stream.readShort();
            baseCritBonus = stream.readShort();
            baseWeakness = stream.readShort();
            baseLevel = stream.readShort();
            level = baseLevel;
            flags = stream.readUnsignedShort();
            // Flag bit 0 turns the unit's sprite round.
            mirrored = (flags & 1) != 0;
            iconName = stream.readUTF();
            targetIndex = stream.readShort();
            counterText = stream.readUTF();
            counterPhase = stream.readShort();
            counterChance = stream.readShort();
            width = stream.readShort();
            height = stream.readShort();
            // The count is a signed short. A negative count makes the array allocation throw
            // NegativeArraySizeException, which is not an IOException and so is not caught here.
            animFrames = new short[stream.readShort()];
            for (int index = 0; index < animFrames.length; index++) {
                animFrames[index] = stream.readShort();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Rebuilds the intermediate stats from base values only, discarding whatever commitStats or
     * buffs last produced. Magic power also gains speed divided by the divisor, for example speed
     * 45 and divisor 10 add 4. A divisor of zero or less skips the bonus and so avoids a division
     * by zero.
     */
    public void applyBaseStats() {
        maxHp = baseMaxHp;
        maxMp = baseMaxMp;
        maxRage = baseMaxRage;
        attack = baseAttack;
        defense = baseDefense;
        speed = baseSpeed;
        agility = baseAgility;
        luck = baseLuck;
        hitRateBase = baseHitRate;
        armorBase = baseArmor;
        magicDivisor = baseMagicDivisor;
        magicPower = baseMagicPower;
        if (magicDivisor > 0) {
            magicPower += speed / magicDivisor;
        }
        freezeDurationBase = baseFreezeDuration;
        burnDurationBase = baseBurnDuration;
        freezeRateBase = baseFreezeRate;
        burnRateBase = baseBurnRate;
        confuseRateBase = baseConfuseRate;
        skillBonusBase = baseSkillBonus;
        critBonusBase = baseCritBonus;
        weaknessBase = baseWeakness;
        dodgeBonusBase = baseDodgeBonus;
    }

    /**
     * Clamps the current pools into 0..max first, so lowering a max through applyBaseStats also
     * trims hp, mp or rage. It then copies every intermediate stat into its working field and
     * overwrites any buff offsets.
     */
    public void commitStats() {
        hp = GameUtils.clamp(hp, 0, maxHp);
        mp = GameUtils.clamp(mp, 0, maxMp);
        rage = GameUtils.clamp(rage, 0, maxRage);
        minAttack = attack;
        maxAttack = defense;
        actualSpeed = speed;
        dodgeRate = agility;
        critRate = luck;
        hitRate = hitRateBase;
        armor = armorBase;
        freezeDuration = freezeDurationBase;
        burnDuration = burnDurationBase;
        freezeRate = freezeRateBase;
        burnRate = burnRateBase;
        confuseRate = confuseRateBase;
        skillBonus = skillBonusBase;
        critBonus = critBonusBase;
        weakness = weaknessBase;
        dodgeBonus = dodgeBonusBase;
    }

    /**
     * Full restore of hp and mp plus clearing of all statuses and buffs. Rage is only clamped, not
     * refilled.
     */
    public void restoreAll() {
        alive = true;
        hp = maxHp;
        mp = maxMp;
        buffTimer = -1;
        confusedTurns = 0;
        freezeTurns = 0;
        burnTurns = 0;
        commitStats();
    }

    /**
     * A fallen unit comes back with a tenth of its pools, using integer division, so maxHp 95
     * gives 9 hp. A living unit keeps its current hp and mp. Statuses and the buff timer are
     * cleared in both cases.
     */
    public void resetForBattle() {
        if (!alive) {
            hp = maxHp / 10;
            mp = maxMp / 10;
        }
        alive = true;
        buffTimer = -1;
        confusedTurns = 0;
        freezeTurns = 0;
        burnTurns = 0;
        commitStats();
    }

    public void refreshStats() {
        applyBaseStats();
        commitStats();
    }

    /**
     * Each mask bit adds one blocking condition: 2 dead, 4 confused, 8 burning, 0x10 frozen. A
     * mask of 0 always passes. For example, a frozen living unit fails mask 0x12 but passes mask
     * 2.
     */
    public boolean canAct(int mask) {
        if (!alive && (mask & 2) != 0) {
            return false;
        }
        if (confusedTurns > 0 && (mask & 4) != 0) {
            return false;
        }
        if (burnTurns > 0 && (mask & 8) != 0) {
            return false;
        }
        return freezeTurns <= 0 || (mask & 0x10) == 0;
    }

    /**
     * Runs once per round before takeTurn. It resets the per-round flags and applies or expires
     * the buff. Dead units are skipped, so their flags keep their last values.
     */
    public void startRound() {
        if (alive) {
            acted = false;
            showMarker = false;
            setAnimationState(0);
            critical = false;
            applyBuffs();
        }
    }

    /**
     * While buffTimer is positive the buff offsets are added to the working stats and one tick is
     * used up; on the tick that reaches zero or below, stats fall back to the unbuffed values. A
     * timer of -1 means no buff.
     */
    private void applyBuffs() {
        if (buffTimer > 0) {
            buffTimer--;
            minAttack = attack + attackBuff;
            maxAttack = defense + defenseBuff;
            actualSpeed = speed + speedBuff;
            return;
        }
        minAttack = attack;
        maxAttack = defense;
        actualSpeed = speed;
    }

    /**
     * Returns 0 when the player cancels, 2 when the encounter ended and 1 when the turn is done. A
     * frozen or dead unit skips the action but still goes through the status countdown below.
     */
    public int takeTurn(Config allies, Config enemies, boolean automatic) {
        if (alive && freezeTurns <= 0) {
            // a confused combatant acts automatically against its own side
            if (confusedTurns > 0) {
                automatic = true;
                Config temp = allies;
                allies = enemies;
                enemies = temp;
            }
            // Hides the lingering status effect so it does not overlap the action's own effects.
            statusSprite.setShown(false);
            int result = performAction(allies, enemies, automatic);
            if (result != 1) {
                return result;
            }
            showMarker = false;
        }
        // After a swap for confusion this is the unit's enemy side. Without a swap it is its own
        // side, whose battleOver flag is set by escape items.
        if (allies.battleOver) {
            acted = true;
            return 1;
        }
        if (confusedTurns > 0) {
            confusedTurns--;
        }
        // Burn is counted down first and only deals damage if turns remain. Three burn turns
        // therefore give two damage ticks. Damage is a tenth of maxHp, for example 25 for maxHp
        // 250, and no tick happens while the other side has no living members.
        if (burnTurns > 0 && enemies.countAlive() > 0) {
            burnTurns--;
            if (burnTurns > 0) {
                statusSprite.play(2, true, false, true, false, posX, posY - height);
                // The amount is negative because takeDamage adds it to hp.
                takeDamage(-(maxHp * 10 / 100));
                MenuUi.waitFrames(8);
                statusSprite.setShown(false);
                afterAttack(allies, enemies, null);
                MenuUi.waitFrames(5);
            }
            Engine.screen.updateState();
            // State 2 is checked twice, because endEncounter may change Engine.state to 0 and let
            // the battle go on.
            if (Engine.state == 2) {
                endEncounter();
            }
            if (Engine.state == 2) {
                return 2;
            }
        }
        if (freezeTurns > 0) {
            freezeTurns--;
        }
        acted = true;
        return 1;
    }

    /**
     * Loops until an action reports that it used the turn. A choice that fails or is refused, such
     * as a cancelled target pick or an item that does not end the turn, asks again. Any action
     * value not listed, 4 included, also loops. actionPending ends up true whenever the last
     * choice did not proceed.
     */
    public int performAction(Config allies, Config enemies, boolean automatic) {
        boolean proceed = false;
        while (!proceed) {
            int action = selectAction(automatic);
            showMarker = false;
            switch (action) {
                case -1:
                    MenuUi.setCaption("取消出手");
                    // Returns 0 without touching Config.actionPending, so the caller sees the turn
                    // as cancelled.
                    return 0;
                case 0:
                    MenuUi.setCaption("未出手");
                    proceed = true;
                    break;
                case 1:
                    MenuUi.setCaption("普通攻击");
                    Config.actionPending = false;
                    proceed = attackTargets(allies, enemies, automatic);
                    break;
                case 2:
                    MenuUi.setCaption("释放技能");
                    proceed = useSkill(allies, enemies, automatic);
                    break;
                case 3:
                    MenuUi.setCaption("使用物品");
                    proceed = useItem(allies, enemies, automatic);
                    break;
                case 5:
                    MenuUi.setCaption("商店购物");
                    proceed = openShop(allies);
                    break;
                case 6:
                    MenuUi.setCaption("上古神力，破灭昆仑");
                    proceed = useAncientPower();
                    break;
            }
            // The screen state is checked after every action, so a battle ended by a kill stops
            // the loop at once with result 2.
            Engine.screen.updateState();
            if (Engine.state == 2) {
                endEncounter();
                return 2;
            }
            Config.actionPending = !proceed;
        }
        return 1;
    }

    /**
     * Only runs when neither battle flag 8 nor 0x40 is set and the dialog shown for mode 2 returns
     * true. It then bumps turnCount, empties the item count and sets Engine.state to 0, which the
     * callers' second state check relies on.
     */
    private void endEncounter() {
        if ((Engine.battleFlags & 8) == 0 && (Engine.battleFlags & 0x40) == 0 && MenuUi.showItemUseResult(Battle.graphics, 2)) {
            Battle.turnCount++;
            Battle.inventory.itemCount = 0;
            Engine.state = 0;
        }
    }

    public abstract int selectAction(boolean automatic);

    public abstract ItemData chooseSkill(boolean automatic);

    public abstract ItemData chooseItem(Config allies, boolean automatic);

    /**
     * Cost fields are signed deltas added to the pool, flat plus a percentage of the current
     * value; a negative result means it cannot be paid. E.g. hp 40, hpCost -10, hpCostPercent -50
     * gives 40 - 10 - 20 = 10, which passes. Actions other than 2 always pass.
     */
    public boolean checkSkillCost(int action, ItemData data) {
        if (action == 2) {
            if (hp + data.hpCost + data.hpCostPercent * hp / 100 < 0) {
                failReason = "生命不足";
                return false;
            }
            if (mp + data.mpCost + data.mpCostPercent * mp / 100 < 0) {
                failReason = "精气不足";
                return false;
            }
            if (rage + data.rageCost + data.rageCostPercent * rage / 100 < 0) {
                failReason = "怒气不足";
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false only when target choice gives null, which performAction treats as a cancel and
     * asks again. An empty target array still counts as a used turn. One damage roll is shared by
     * every target, and each target then gets its own hit and dodge check in attackUnit.
     */
    public boolean attackTargets(Config allies, Config enemies, boolean automatic) {
        MenuUi.setCaption("选择被打的对象");
        Combatant combatants[];
        if (automatic) {
            combatants = enemies.findTargetsForced(2, this, 1);
            MenuUi.waitFrames(8);
        } else {
            combatants = enemies.findTargets(2, this, 1);
        }
        if (combatants == null) {
            return false;
        }
        if (combatants.length > 0) {
            MenuUi.setCaption((new StringBuffer()).append(name).append("开始攻击").toString());
            if (counterText.length() > 0 && counterPhase == 0 && GameUtils.randomBelow(99) < counterChance) {
                MenuUi.setCaption(counterText);
                MenuUi.waitFrames(3);
            }
            // A confused unit may face the wrong way. When it stands closer to the screen centre
            // at x 88 than its target does, the sprite is flipped for this attack, and the flip is
            // undone below.
            boolean wasFlipped = sprite.flipped;
            if (confusedTurns > 0) {
                int centreX = 88;
                if (Math.abs(posX - centreX) < Math.abs(combatants[0].posX - centreX)) {
                    sprite.flipped = !sprite.flipped;
                }
            }
            setAnimationState(12);
            moveNear(combatants[0]);
            boolean critHit = GameUtils.randomBelow(9999) < critRate;
            // For example, a roll of 40 between minAttack 30 and maxAttack 60 becomes 100 on a
            // critical hit.
            int power = GameUtils.randomRange(minAttack, maxAttack) + (critHit ? maxAttack : 0);
            setAnimationState(3);
            combatants[0].playEffect(critHit ? 5 : 7);
            MenuUi.waitFrames(2);
            for (int index = 0; index < combatants.length; index++) {
                combatants[index].showMarker = false;
                attackUnit(combatants[index], power, critHit);
            }
            // The red shake depends only on whether the first target avoided the hit.
            if (critHit && !combatants[0].dodged) {
                MenuUi.setShake(3, 0xff0000);
            }
            waitForAnimations(combatants);
            MenuUi.setCaption(null);
            if (counterText.length() > 0 && counterPhase == 1 && GameUtils.randomBelow(99) < counterChance) {
                MenuUi.setCaption(counterText);
                MenuUi.waitFrames(3);
            }
            for (int target = 0; target < combatants.length; target++) {
                combatants[target].afterAttack(enemies, allies, this);
            }
            sprite.flipped = wasFlipped;
            MenuUi.waitFrames(5);
        }
        return true;
    }

    /**
     * Works out whether one target is hit and applies damage, rage, status and animation. The hit
     * rate is rebuilt for every call: base 90 with the attacker at level 10 and the target at
     * level 4 gives 90 + 6/3 = 92. Under battle flag 0x40 enemy attackers get 999.
     */
    public void attackUnit(Combatant target, int power, boolean critHit) {
        target.dodged = true;
        target.damageDisplayTicks = 5;
        hitRate = (short) (hitRateBase + (level - target.level) / 3);
        if ((Engine.battleFlags & 0x40) != 0 && (this instanceof Enemy)) {
            hitRate = 999;
        }
        if (GameUtils.randomBelow(99) < hitRate) {
            // Once the hit roll passes, a hit rate of 999 or a frozen target always lands; others
            // still face the dodge roll.
            if (hitRate >= 999 || GameUtils.randomBelow(9999) >= target.dodgeRate || target.freezeTurns > 0) {
                // With power 100, armor 20, actualSpeed 30 and defenseFactor 10, this gives 100 *
                // (100 - 20 - 3) / 100 = 77. Only a negative result is raised to 1; an exact zero
                // stays zero.
                int damage = power * (100 - target.armor - target.actualSpeed / target.defenseFactor) / 100;
                if (damage < 0) {
                    damage = 1;
                }
                target.critical = critHit;
                target.takeDamage(-damage);
                // A critical strike gains both sides more rage.
                if (!critHit) {
                    restoreRage(5);
                    target.restoreRage(5);
                } else {
                    restoreRage(10);
                    target.restoreRage(10);
                }
                target.inflictStatus(this);
                target.setAnimationState(1);
                target.playEffect(6);
            } else {
                target.setAnimationState(2);
                MenuUi.setCaption((new StringBuffer()).append(target.name).append("躲过攻击").toString());
            }
        } else {
            // A failed hit roll plays the miss animation but shows no caption. dodged stays true,
            // so paint shows the dodge text.
            target.setAnimationState(2);
        }
    }

    /**
     * Only works out and stores the damage in lastDamage; hp is not changed here. useSkill applies
     * the stored amount after the effect animation. Unlike attackUnit, zero damage is also raised
     * to 1, and a status roll happens for every target with no hit check.
     */
    public void applySkillHit(Combatant target, int power, boolean critHit, ItemData skill) {
        target.playEffect(skill.hitEffect);
        int damage = power * (100 - target.armor - target.actualSpeed / target.defenseFactor) / 100;
        if (damage <= 0) {
            damage = 1;
        }
        target.critical = critHit;
        target.lastDamage = -damage;
        target.applyStatusEffect(skill);
    }

    /**
     * targetMode picks side and count: 0-2 allies, 3-5 enemies; 0 and 3 single, 1 and 4 up to
     * grade, 2 and 5 the whole side with choice forced. Any other targetMode leaves side null,
     * which throws. Unless the effect revives, mask 2 keeps dead members out, so reviving effects
     * can target the fallen.
     */
    public Combatant[] selectTargets(Config allies, Config enemies, boolean automatic, ItemData data) {
        Config side = null;
        int maxCount = 1;
        switch (data.targetMode) {
            case 0:
                side = allies;
                maxCount = 1;
                break;
            case 1:
                side = allies;
                maxCount = data.grade;
                break;
            case 2:
                side = allies;
                maxCount = allies.members.length;
                automatic = true;
                break;
            case 3:
                side = enemies;
                maxCount = 1;
                break;
            case 4:
                side = enemies;
                maxCount = data.grade;
                break;
            case 5:
                side = enemies;
                maxCount = enemies.members.length;
                automatic = true;
                break;
        }
        int mask = 0;
        if (!data.revives) {
            mask |= 2;
        }
        if (automatic) {
            return side.findTargetsForced(mask, null, maxCount);
        }
        return side.findTargets(mask, null, maxCount);
    }

    /**
     * Returns false when no skill or no target is chosen, so performAction asks again. After that,
     * costs are paid and the turn counts as used. Costs are signed deltas sent through takeDamage,
     * restoreMp and restoreRage, so a negative cost spends and a positive one refills.
     * checkSkillCost is not called here.
     */
    public boolean useSkill(Config allies, Config enemies, boolean automatic) {
        MenuUi.setCaption("选择技能");
        ItemData skill = chooseSkill(automatic);
        if (skill == null) {
            return false;
        }
        Combatant combatants[] = selectTargets(allies, enemies, automatic, skill);
        if (combatants == null) {
            return false;
        }
        if (combatants.length <= 0) {
            return false;
        }
        if (skill.hpCostPercent != 0 || skill.hpCost != 0) {
            takeDamage(skill.hpCostPercent * hp / 100 + skill.hpCost);
        }
        restoreMp(skill.mpCostPercent * mp / 100 + skill.mpCost);
        restoreRage(skill.rageCostPercent * rage / 100 + skill.rageCost);
        MenuUi.setCaption((new StringBuffer()).append("使用技能").append(skill.title).toString());
        for (int index = 0; index < combatants.length; index++) {
            combatants[index].showMarker = false;
        }
        setAnimationState(13);
        playEffect(skill.castEffect);
        MenuUi.waitFrames(sprite.getActionLength() / 2);
        if (skill.effectMode == 2) {
            applySkillEffects(skill, allies, enemies, combatants[0]);
        }
        if (skill.type == 0) {
            boolean critHit = GameUtils.randomBelow(9999) < critRate;
            int power = GameUtils.randomRange(minAttack, maxAttack) + (critHit ? maxAttack : 0);
            // powerPercent scales power by percent and powerBonus adds flat, e.g. power 50,
            // powerPercent 20, powerBonus 5 gives 65.
            power = power * (100 + skill.powerPercent) / 100 + skill.powerBonus;
            // The caster gains rage from a damaging skill only when the skill does not spend rage,
            // flat or by percent.
            if (skill.rageCost >= 0 && skill.rageCostPercent >= 0) {
                if (!critHit) {
                    restoreRage(5);
                } else {
                    restoreRage(10);
                }
            }
            for (int index = 0; index < combatants.length; index++) {
                applySkillHit(combatants[index], power, critHit, skill);
                if (!critHit) {
                    combatants[index].restoreRage(5);
                } else {
                    combatants[index].restoreRage(10);
                }
            }
        } else if (skill.type == 1) {
            // Type 1 applies healing, revival and buffs at once, halfway through the caster's
            // effect animation.
            MenuUi.waitFrames(statusSprite.getActionLength() / 2);
            for (int index = 0; index < combatants.length; index++) {
                combatants[index].applySkillResult(skill);
                combatants[index].playEffect(skill.hitEffect);
            }

        }
        // Read before the wait so both waits add up to the first target's effect length, split
        // around the shake at shakeDelay.
        int effectFrames = combatants[0].statusSprite.getActionLength();
        MenuUi.waitFrames(skill.shakeDelay);
        if (skill.shakeDirection == 1) {
            MenuUi.startShake(true, false);
        } else if (skill.shakeDirection == 2) {
            MenuUi.startShake(false, true);
        } else if (skill.shakeDirection == 3) {
            MenuUi.startShake(true, true);
        }
        if (skill.flashMode == 1) {
            MenuUi.setShake(1, 0xff0000);
        } else if (skill.flashMode == 2) {
            MenuUi.setShake(1, 0xff0000);
        }
        MenuUi.waitFrames(effectFrames - skill.shakeDelay);
        // Damage from a type 0 skill lands here, after the effect and shake. Each target's stored
        // lastDamage is applied, and its afterAttack runs with the sides seen from the target.
        if (skill.type == 0) {
            for (int index = 0; index < combatants.length; index++) {
                combatants[index].takeDamage(combatants[index].lastDamage);
                combatants[index].afterAttack(enemies, allies, this);
            }
        }
        MenuUi.setFrameFlag(false);
        MenuUi.waitFrames(2);
        Engine.screen.refresh();
        return true;
    }

    /**
     * Returns item.endsTurn for normal items, so an item that does not end the turn reports false
     * and performAction asks for another action in the same turn.
     */
    public boolean useItem(Config allies, Config enemies, boolean automatic) {
        MenuUi.setCaption("选择物品");
        ItemData item = chooseItem(allies, automatic);
        if (item == null) {
            return false;
        }
        MenuUi.setCaption((new StringBuffer()).append("使用物品").append(item.title).toString());
        // Escape items are refused when battle flag 4 is set, and the refused item is not used up.
        // Otherwise applyEffect sets battleOver on the caster's side, which takeTurn checks right
        // after the action.
        if (item.escapes) {
            if ((Engine.battleFlags & 4) != 0) {
                MenuUi.showMessage(Battle.graphics, "不允许逃跑", -1, 3);
                return false;
            }
            applyEffect(allies, item);
            Battle.inventory.removeItem(item.id, 1);
            setAnimationState(5);
            playEffect(9);
            MenuUi.waitFrames(statusSprite.getActionLength());
            setAnimationState(0);
            MenuUi.waitFrames(2);
            return true;
        }
        // Items whose title starts with this prefix skip target choice and start the screen's
        // itemUsage sequence for this unit. They are refused under battle flag 0x40.
        if (item.title.startsWith("印度")) {
            if ((Engine.battleFlags & 0x40) != 0) {
                MenuUi.showMessage(Battle.graphics, "本次战斗不可使用", 10, 0);
                return false;
            }
            MenuUi.showMessage(Battle.graphics, (new StringBuffer()).append("使用").append(item.title).toString(), 10, 0);
            Engine.screen.itemUsage.start(this);
            Battle.inventory.removeItem(item.id, 1);
            setAnimationState(5);
            playEffect(9);
            MenuUi.waitFrames(statusSprite.getActionLength());
            setAnimationState(0);
            MenuUi.waitFrames(5);
            return true;
        }
        Combatant combatants[] = selectTargets(allies, enemies, automatic, item);
        if (combatants == null) {
            return false;
        }
        if (combatants.length == 0) {
            return false;
        }
        // The item is removed once, however many targets it affects.
        Battle.inventory.removeItem(item.id, 1);
        setAnimationState(5);

        for (int index = 0; index < combatants.length; index++) {
            combatants[index].applyEffect(allies, item);
            if (item.hpRestorePercent > 0 || item.hpRestore > 0) {
                combatants[index].damageDisplayTicks = 5;
            }
            combatants[index].playEffect(9);
        }

        waitForAnimations(combatants);
        return item.endsTurn;
    }

    /**
     * Starts the itemUsage sequence only when flag 0x40 is clear and the mode 13 dialog returns
     * true. Refusal or a declined dialog returns false, so the action menu comes back.
     */
    public boolean useAncientPower() {
        if ((Engine.battleFlags & 0x40) == 0) {
            if (MenuUi.showItemUseResult(Battle.graphics, 13)) {
                Engine.screen.itemUsage.start(this);
                return true;
            }
        } else {
            MenuUi.showMessage(Battle.graphics, "上古神力使用无效", -1, 3);
        }
        return false;
    }

    /**
     * Casts this to Hero, so it may only run for a Hero. It always returns false, so performAction
     * asks for another action after the message.
     */
    public boolean openShop(Config allies) {
        MenuUi.showActorMessage((Hero) this, ItemTable.getItemData(1, Battle.itemIds[0][1]));
        return false;
    }

    /**
     * Draws the body, an enemy hp bar, the target marker, the status effect and the floating
     * number, and advances their animations by one frame. Frozen units do not advance their body
     * sprite, which holds their pose.
     */
    public void paint(Graphics g) {
        if (sprite.visible && sprite.enabled) {
            sprite.draw(g, 0, 0);
            if (this instanceof Enemy) {
                int barWidth = 20;
                g.setColor(0x333333);
                g.drawRect(sprite.x - barWidth / 2 - 1, sprite.y - height - 5, barWidth + 1, 3);
                g.setColor(0xff0000);
                // The bar width follows the hp share: hp 30 of maxHp 120 gives 5 of 20 pixels.
                // maxHp must be above zero for enemies, or this division throws.
                g.fillRect(sprite.x - barWidth / 2, sprite.y - height - 4, hp * barWidth / maxHp, 2);
            }
        }
        if (showMarker) {
            markerSprite.visible = true;
            markerSprite.enabled = true;
            markerSprite.dirty = true;
            markerSprite.draw(g, 0, 0);
            markerSprite.update();
        } else {
            markerSprite.visible = false;
            markerSprite.enabled = false;
        }
        if (statusSprite.visible) {
            statusSprite.draw(g, 0, 0);
            statusSprite.update();
        }
        if (damageDisplayTicks > 0) {
            if (dodged) {
                // The y offset shrinks as the ticks count down from 5, so the text rises by one
                // pixel per frame.
                MenuUi.drawDamageNumbers(g, "闪避", posX, (posY - height - 20) + damageDisplayTicks, !critical);
            } else if (lastDamage != 0) {
                // Zero or less shows a minus sign, so a zero change is never drawn but healing
                // shows a plus.
                MenuUi.drawDamageNumbers(g, (new StringBuffer()).append(lastDamage <= 0 ? '-' : '+').append(String.valueOf(Math.abs(lastDamage))).toString(), posX, (posY - height - 20) + damageDisplayTicks, !critical);
            }
            damageDisplayTicks--;
        }
        if (freezeTurns <= 0) {
            sprite.update();
        }
    }

    public abstract void setAnimationState(int state);

    public void playEffect(int effectId) {
        statusSprite.play(effectId, true, true, false, false, sprite.x, sprite.y);
    }

    /**
     * Shows at most one looping status effect. Freeze has priority over confusion, and confusion
     * over burn, matching how inflicted statuses clear each other.
     */
    public void playStatusEffect() {
        if (!alive) {
            return;
        }
        if (freezeTurns > 0) {
            statusSprite.play(4, true, false, true, false, posX, posY);
        } else if (confusedTurns > 0) {
            statusSprite.play(3, true, false, true, false, posX, posY - height);
        } else if (burnTurns > 0) {
            statusSprite.play(2, true, false, true, false, posX, posY - height);
        } else {
            statusSprite.setShown(false);
        }
    }

    /**
     * Applies a skill's screen effects; markCaster highlights only the caster among allies,
     * markTarget only the target among enemies, and moveToSpots moves both to fixed spots.
     */
    public void applySkillEffects(ItemData skill, Config allies, Config enemies, Combatant target) {
        MenuUi.setFrameFlag(skill.darkenScreen);
        if (skill.markCaster) {
            for (int index = 0; index < allies.members.length; index++) {
                allies.members[index].sprite.setMarked(false);
            }

            sprite.setMarked(true);
        }
        if (skill.markTarget) {
            for (int index = 0; index < enemies.members.length; index++) {
                enemies.members[index].sprite.setMarked(false);
            }
            if (skill.moveToSpots) {
                target.resetPosition();
            }
            target.sprite.setMarked(true);

        }
        if (skill.moveToSpots) {
            resetPosition();
        }
    }

    /**
     * Walks the sprite toward the target over three frames, stopping 10 pixels short of touching.
     * posX and posY are not changed. From x 40 to a target at 120, with widths 20 and 20, dx
     * becomes 80 - 10 - 10 - 10 = 50, and the steps place the sprite at 40, 65 and 90. Party
     * member 1 aims 30 pixels further right.
     */
    public void moveNear(Combatant target) {
        if (target == null) {
            return;
        }
        int dx = target.posX - posX;
        if (this == Battle.partyMembers[1]) {
            dx += 30;
        }
        int dy = target.posY - posY;
        dx = (Math.abs(dx) - target.width / 2 - width / 2 - 10) * (dx <= 0 ? -1 : 1);
        int stepX = dx >> 1;
        int stepY = dy >> 1;
        for (int step = 0; step < 3; step++) {
            sprite.x = posX + GameUtils.clamp(stepX * step, 0, dx);
            sprite.y = posY + GameUtils.clamp(stepY * step, 0, dy) + 1;
            MenuUi.waitFrames(1);
        }
    }

    /**
     * Moves the sprite and status effect to a fixed spot on the unit's half of the 176 pixel wide
     * field, at x 44 on the left or 132 on the right. posX stays the same.
     */
    private void resetPosition() {
        int leftX = 44;
        int baseY = 122;
        if (posX < 88) {
            sprite.x = leftX;
            sprite.y = baseY;
            statusSprite.x = sprite.x;
            statusSprite.y = sprite.y;
        } else {
            sprite.x = 176 - leftX;
            sprite.y = baseY;
            statusSprite.x = sprite.x;
            statusSprite.y = sprite.y;
        }
    }

    /**
     * Waits frame by frame for at most about 32 frames. It stops early only when the caster's
     * sprite is done and no visible target status effect is still playing. Targets whose sprite
     * has finished go back to state 0 as they finish. It then waits out the first target's number
     * display, so targets must not be empty.
     */
    private void waitForAnimations(Combatant targets[]) {
        int ticks = 0;
        for (boolean finished = false; !finished; ) {
            if (ticks++ > 30) {
                break;
            }
            MenuUi.waitFrames(1);
            if (sprite.done) {
                setAnimationState(0);
                finished = true;
            }
            for (int index = 0; index < targets.length; index++) {
                if (targets[index].sprite.done) {
                    targets[index].setAnimationState(0);
                }
                if (targets[index].statusSprite.visible && !targets[index].statusSprite.done) {
                    finished = false;
                }
            }

        }

        MenuUi.waitFrames(targets[0].damageDisplayTicks);
    }

    /**
     * Type 0 heals by percent plus flat; a reviving item revives and clears status, and one that
     * does not end the turn lets all allies act again. Type 2 clears chosen statuses or sets
     * battleOver for escape.
     */
    public boolean applyEffect(Config allies, ItemData item) {
        // Returns true for types 0 and 2 and false for any other type. The heal is percent plus
        // flat: maxHp 200, 25 percent and 10 flat restore 60. Healing goes through takeDamage, so
        // it cannot raise hp above maxHp.
        boolean used = false;
        switch (item.type) {
            case 0:
                if (item.title.startsWith("斗神")) {
                    // This writes into the item object itself, so the full rage value stays on
                    // that ItemData for later uses.
                    item.rageRestore = 100;
                }
                takeDamage(maxHp * item.hpRestorePercent / 100 + item.hpRestore);
                restoreMp(maxMp * item.mpRestorePercent / 100 + item.mpRestore);
                restoreRage(item.rageRestore);
                if (item.revives) {
                    alive = true;
                    buffTimer = -1;
                    confusedTurns = 0;
                    freezeTurns = 0;
                    burnTurns = 0;
                    // Reviving does not restore hp by itself; the heal above must have raised hp,
                    // or takeDamage has already marked the unit dead again.
                    if (!item.endsTurn && allies.members != null) {
                        for (int index = 0; index < allies.members.length; index++) {
                            allies.members[index].acted = false;
                        }

                    }
                }
                used = true;
                break;
            case 2:
                if (item.curesFreeze) {
                    freezeTurns = 0;
                }
                if (item.curesBurn) {
                    burnTurns = 0;
                }
                if (item.curesConfusion) {
                    confusedTurns = 0;
                }
                if (item.escapes) {
                    allies.battleOver = true;
                }
                used = true;
                break;
        }
        return used;
    }

    /**
     * Applies the healing part first, then revival, then any buff. Healing runs before revival, so
     * a healed dead unit has alive set by takeDamage only when hp is still zero.
     */
    public void applySkillResult(ItemData skill) {
        takeDamage(maxHp * skill.healHpPercent / 100 + skill.healHp);
        restoreMp(maxMp * skill.healMpPercent / 100 + skill.healMp);
        if (skill.revives) {
            alive = true;
            buffTimer = -1;
            confusedTurns = 0;
            freezeTurns = 0;
            burnTurns = 0;
        }
        // buffTurns sets the buff length in turns. buffKind 1 boosts attack and defense, 2 speed
        // and 3 all three by buffPercent percent plus buffAmount. Other values keep the previous
        // offsets.
        if (skill.buffTurns > 0) {
            buffTimer = skill.buffTurns;
            if (skill.buffKind == 1) {
                defenseBuff = defense * skill.buffPercent / 100 + skill.buffAmount;
                attackBuff = attack * skill.buffPercent / 100 + skill.buffAmount;
                speedBuff = 0;
            }
            if (skill.buffKind == 2) {
                defenseBuff = 0;
                attackBuff = 0;
                speedBuff = speed * skill.buffPercent / 100 + skill.buffAmount;
            } else if (skill.buffKind == 3) {
                defenseBuff = defense * skill.buffPercent / 100 + skill.buffAmount;
                attackBuff = attack * skill.buffPercent / 100 + skill.buffAmount;
                speedBuff = speed * skill.buffPercent / 100 + skill.buffAmount;
            }
            // Called at once, so the buff takes effect immediately and uses up one tick. buffTurns
            // 3 leaves a timer of 2. For example, attack 80 with 25 percent and 5 flat gives
            // attackBuff 25.
            applyBuffs();
        }
    }

    /**
     * The target resists when the roll does not exceed its resistance. For freeze the resistance
     * is freezeRate, for burn skillBonus and for confusion dodgeBonus. Only the branch matching
     * statusKind rolls, and a successful status replaces the other two.
     */
    public void applyStatusEffect(ItemData skill) {
        if (skill.statusKind == 1 && GameUtils.randomBelow(99) > freezeRate) {
            freezeTurns = skill.statusTurns;
            burnTurns = 0;
            confusedTurns = 0;
            MenuUi.setCaption((new StringBuffer()).append(name).append("冰冻").append(freezeTurns).append("回合").toString());
        } else if (skill.statusKind == 2 && GameUtils.randomBelow(99) > skillBonus) {
            burnTurns = skill.statusTurns;
            confusedTurns = 0;
            freezeTurns = 0;
            MenuUi.setCaption((new StringBuffer()).append(name).append("灼烧").append(burnTurns).append("回合").toString());
        } else if (skill.statusKind == 3 && GameUtils.randomBelow(99) > dodgeBonus) {
            confusedTurns = skill.statusTurns;
            burnTurns = 0;
            freezeTurns = 0;
            MenuUi.setCaption((new StringBuffer()).append(name).append("混乱").append(confusedTurns).append("回合").toString());
        }
    }

    /**
     * Dead comes first, then freeze, burn and confusion in that order, the same priority used by
     * playStatusEffect.
     */
    public String getStatus() {
        String status = "";
        if (hp <= 0) {
            status = "死亡";
        } else if (freezeTurns > 0) {
            status = "冰冻";
        } else if (burnTurns > 0) {
            status = "灼烧";
        } else if (confusedTurns > 0) {
            status = "混乱";
        } else {
            status = "正常";
        }
        return status;
    }

    /**
     * Tries each status in turn, freeze then burn then confusion, and stops at the first that
     * lands. Each chance is an attacker stat minus this unit's matching resistance. Freeze uses
     * freezeDuration against freezeRate and lasts burnDuration turns, burn uses burnRate against
     * skillBonus and lasts confuseRate turns, and confusion uses critBonus against dodgeBonus and
     * lasts weakness turns. A difference of zero or less does not land.
     */
    public void inflictStatus(Combatant attacker) {
        if (GameUtils.randomBelow(99) < attacker.freezeDuration - freezeRate) {

            freezeTurns = attacker.burnDuration;
            burnTurns = 0;
            confusedTurns = 0;
            MenuUi.setCaption((new StringBuffer()).append(name).append("冰冻").append(freezeTurns).append("回合").toString());
        } else if (GameUtils.randomBelow(99) < attacker.burnRate - skillBonus) {

            burnTurns = attacker.confuseRate;
            confusedTurns = 0;
            freezeTurns = 0;
            MenuUi.setCaption((new StringBuffer()).append(name).append("灼烧").append(burnTurns).append("回合").toString());
        } else if (GameUtils.randomBelow(99) < attacker.critBonus - dodgeBonus) {

            confusedTurns = attacker.weakness;
            burnTurns = 0;
            freezeTurns = 0;
            MenuUi.setCaption((new StringBuffer()).append(name).append("混乱").append(confusedTurns).append("回合").toString());
        }
    }

    /**
     * Signed delta clamped to 0..maxMp; negative values spend mp.
     */
    public void restoreMp(int amount) {
        mp += amount;
        mp = GameUtils.clamp(mp, 0, maxMp);
    }

    public void restoreRage(int amount) {
        rage += amount;
        rage = GameUtils.clamp(rage, 0, maxRage);
    }

    /**
     * Positive amounts heal and negative ones damage. Under battle flag 0x40 an Enemy's hp is left
     * as it is, but the amount is still recorded and shown. Overhealing is trimmed from
     * lastDamage: hp 90 of 100 healed by 30 records 10. Reaching zero marks the unit dead, and no
     * separate death handling runs here.
     */
    public void takeDamage(int amount) {
        if ((Engine.battleFlags & 0x40) == 0 || !(this instanceof Enemy)) {
            hp += amount;
        }
        lastDamage = amount;
        if (hp <= 0) {
            hp = 0;
            alive = false;
        } else if (hp > maxHp) {
            lastDamage -= hp - maxHp;
            hp = maxHp;
        }
        dodged = false;
        damageDisplayTicks = 5;
    }

    public abstract void afterAttack(Config allies, Config enemies, Combatant attacker);
}
