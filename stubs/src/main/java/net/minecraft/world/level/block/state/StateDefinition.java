// Stand-in for Minecraft's StateDefinition: a block's properties; states are made on demand.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final S any;

    private StateDefinition(List<Property<?>> properties, S any) {
        this.properties = properties;
        this.any = any;
    }

    public S any() {
        return any;
    }

    public static class Builder<O, S> {
        final List<Property<?>> properties = new ArrayList<>();

        public Builder<O, S> add(Property<?>... props) {
            properties.addAll(List.of(props));
            return this;
        }

        public StateDefinition<O, S> create(java.util.function.Function<List<Property<?>>, S> factory) {
            // Only one state is made, from the property list, unlike Minecraft, which builds a
            // state for every combination of values.
            return new StateDefinition<>(List.copyOf(properties), factory.apply(properties));
        }
    }
}
