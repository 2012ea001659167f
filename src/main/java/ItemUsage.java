/**
 * The 上古神力 strike: every enemy of the user falls at once.
 */
public class ItemUsage {
    public void start(Combatant user) {
        // An Enemy user strikes the party; any other user strikes the enemy team.
        Config foes = user instanceof Enemy ? Engine.screen.heroes : Engine.screen.enemies;
        // Despite its name, this fills the screen white for the next 4 frames.
        MenuUi.setShake(4, 0xffffff);
        for (int i = 0; i < foes.members.length; ++i) {
            if (foes.members[i].alive) {
                foes.members[i].takeDamage(-foes.members[i].hp);
                foes.members[i].playEffect(8);
            }
        }
        // Ten frames let the flash and the effect play before fallen units are hidden and
        // announced.
        MenuUi.waitFrames(10);
        for (int i = 0; i < foes.members.length; ++i) {
            foes.members[i].afterAttack(foes, null, user);
        }
    }
}
