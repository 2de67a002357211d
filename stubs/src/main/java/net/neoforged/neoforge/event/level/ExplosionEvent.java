// Stand-in for NeoForge's ExplosionEvent: an explosion is about to break blocks (nothing explodes here).
package net.neoforged.neoforge.event.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
    private final Level level;

    protected ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static class Detonate extends ExplosionEvent {
        /**
         * The list always starts empty here, while NeoForge fills it with the blocks the explosion
         * will destroy.
         */
        private final List<BlockPos> affected = new ArrayList<>();

        public Detonate(Level level) {
            super(level);
        }

        public List<BlockPos> getAffectedBlocks() {
            return affected;
        }
    }
}
