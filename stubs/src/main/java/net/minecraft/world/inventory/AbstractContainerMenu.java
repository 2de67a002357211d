// Stand-in for Minecraft's AbstractContainerMenu: the stack held on the cursor.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    private ItemStack carried = ItemStack.EMPTY;

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack s) {
        carried = s;
    }

    /**
     * Does nothing here; Minecraft syncs slots to listeners.
     */
    public void broadcastChanges() {
    }
}
