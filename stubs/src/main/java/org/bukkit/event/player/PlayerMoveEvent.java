// Stand-in for Bukkit's PlayerMoveEvent: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.Location;

public class PlayerMoveEvent {
    private final Location from, to;

    public PlayerMoveEvent(Location from, Location to) {
        this.from = from;
        this.to = to;
    }

    public Location getFrom() { return from; }
    public Location getTo() { return to; }
}
