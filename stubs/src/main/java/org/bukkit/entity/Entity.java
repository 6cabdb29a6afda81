// Stand-in for Bukkit's Entity: only what the plug-in calls, and teleport for the console.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {
    private Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() { return location; }
    public void teleport(Location location) { this.location = location; }
}
