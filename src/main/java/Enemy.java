/**
 * An enemy: it picks its action, skill and targets by itself.
 */
public class Enemy extends Combatant {

    /** A skill now and then when one can be paid; a retry falls back to a plain attack. */
    public int selectAction(boolean automatic) {
        // A retry goes straight to a plain attack. Otherwise a roll under 30 tries a skill, and
        // the attack is the fallback when none can be paid.
        if (!Config.actionPending && GameUtils.randomBelow(99) < 30 && chooseSkill(true) != null) {
            return 2;
        }
        return 1;
    }

    /** A random skill of its own that it can pay for, or null. */
    public ItemData chooseSkill(boolean automatic) {
        ItemData[] skills = Hero.skillsOf(this);
        // The scan starts at a random skill and wraps, so each skill is checked once.
        int start = GameUtils.randomBelow(skills.length);
        for (int i = 0; i < skills.length; ++i) {
            ItemData skill = skills[(start + i) % skills.length];
            if (checkSkillCost(2, skill)) {
                return skill;
            }
        }
        return null;
    }

    /** Enemies carry no items. */
    public ItemData chooseItem(Config allies, boolean automatic) {
        return null;
    }

    public void setAnimationState(int state) {
        Hero.playState(this, state);
    }

    public void afterAttack(Config allies, Config enemies, Combatant attacker) {
        Hero.showFallen(this);
    }
}
