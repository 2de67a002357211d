// Stand-in for Minecraft's GoalSelector: runs goals by priority; a running goal stops when it can't continue.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private final List<Wrapped> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    /**
     * Every usable goal runs at once; unlike Minecraft, goals that share control flags don't shut
     * each other out, and priority only sets the order.
     */
    public void tick() {
        for (Wrapped w : goals) {
            if (w.running && !w.goal.canContinueToUse()) {
                w.running = false;
                w.goal.stop();
            } else if (!w.running && w.goal.canUse()) {
                w.running = true;
                w.goal.start();
            }
        }
        for (Wrapped w : goals) if (w.running) w.goal.tick();
    }

    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
