import java.util.Vector;

/**
 * A party member: the player picks its command, skill, item and targets.
 */
public class Hero extends Combatant {
    private static final String[] COMMANDS = { "攻击", "技能", "物品", "商店", "上古神力" };
    /**
     * Must stay parallel to COMMANDS: entry i is what choosing COMMANDS[i] returns.
     */
    private static final int[] COMMAND_CODES = { 1, 2, 3, 5, 6 };
    private int command;

    /** The command menu; a confused hero attacks by itself. A retry keeps the last command. */
    public int selectAction(boolean automatic) {
        if (automatic) {
            // A confused hero never sees the menu and always attacks.
            return 1;
        }
        if (!Config.actionPending) {
            // A fresh turn puts the cursor on 攻击, while a retry leaves it on the command that fell
            // through.
            command = 0;
        }
        showMarker = true;
        int choice = MenuUi.choose(name, COMMANDS, command, null, 0);
        if (choice < 0) {
            return -1;
        }
        command = choice;
        return COMMAND_CODES[choice];
    }

    /** The hero's skills; one whose cost can't be paid shows why and is not taken. */
    public ItemData chooseSkill(boolean automatic) {
        ItemData[] skills = skillsOf(this);
        if (automatic || skills.length == 0) {
            return null;
        }
        String[] names = new String[skills.length];
        for (int i = 0; i < skills.length; ++i) {
            names[i] = skills[i].title;
        }
        // The index is kept across refusals, so the cursor stays on the skill that could not be
        // paid.
        int index = 0;
        while (true) {
            index = MenuUi.choose("技能", names, index, null, 0);
            if (index < 0) {
                return null;
            }
            if (checkSkillCost(2, skills[index])) {
                return skills[index];
            }
            // Shows the reason for 20 frames, then offers the list again.
            MenuUi.showMessage(Battle.graphics, failReason, 20, 0);
        }
    }

    /** The party's table-1 items with their counts. */
    public ItemData chooseItem(Config allies, boolean automatic) {
        Inventory inventory = Battle.inventory;
        if (automatic || inventory.itemCount == 0) {
            return null;
        }
        ItemData[] items = new ItemData[inventory.itemCount];
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; ++i) {
            // Inventory ids are looked up in table 1.
            items[i] = ItemTable.getItemData(1, inventory.ids[i]);
            // Each entry reads "title xN".
            names[i] = new StringBuffer().append(items[i].title).append(" x").append(inventory.counts[i]).toString();
        }
        int index = MenuUi.choose("物品", names, 0, null, 0);
        return index < 0 ? null : items[index];
    }

    /** Table-2 skills whose role (type 0: role, type 1: bRole) is the unit's type. */
    static ItemData[] skillsOf(Combatant unit) {
        Vector found = new Vector();
        for (int i = 0; i < ItemTable.itemCount2; ++i) {
            ItemData skill = ItemTable.getItemData(2, i);
            // The skill's type decides which of its two fields is compared with the unit's type.
            if ((skill.type == 0 ? skill.role : skill.bRole) == unit.type) {
                found.addElement(skill);
            }
        }
        ItemData[] skills = new ItemData[found.size()];
        found.copyInto(skills);
        return skills;
    }

    public void setAnimationState(int state) {
        playState(this, state);
    }

    public void afterAttack(Config allies, Config enemies, Combatant attacker) {
        showFallen(this);
    }

    /**
     * The unit's sprite plays action state: 0 idle at home (looping), 12 run (looping); the rest
     * (1 hit, 2 dodge, 3 strike, 5 item, 13 cast) play once where the sprite stands.
     */
    static void playState(Combatant unit, int state) {
        // Only idle goes back to the home point; every other state plays where the sprite stands.
        int x = state == 0 ? unit.posX : unit.sprite.x;
        int y = state == 0 ? unit.posY : unit.sprite.y;
        // The sprite is shown and not hidden when a one-shot ends. It loops only for idle and run,
        // and keeps its current facing.
        unit.sprite.play(state, true, false, state == 0 || state == 12, unit.sprite.flipped, x, y);
    }

    /** A fallen unit leaves the field and the caption says so. */
    static void showFallen(Combatant unit) {
        if (!unit.alive) {
            unit.sprite.setShown(false);
            MenuUi.setCaption(new StringBuffer().append(unit.name).append("倒下了").toString());
        }
    }
}
