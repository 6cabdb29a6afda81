// Stand-in for Bukkit's BlockBreakEvent: only what the plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockBreakEvent {
    private final Block block;

    public BlockBreakEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
}
