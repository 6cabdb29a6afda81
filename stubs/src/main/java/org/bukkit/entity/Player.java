// Stand-in for Bukkit's Player: prints what it is sent, and holds permissions only as an operator.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final PrintStream out;
    private boolean op;

    public Player(String name, Location location, PrintStream out) {
        super(location);
        this.name = name;
        this.out = out;
    }

    public void setOp(boolean op) { this.op = op; }

    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) { out.println("[" + name + "] " + ChatColor.stripColor(message)); }
}
