// Stand-in for a Bukkit server's console: loads every jar in FOLDER/plugins and reads lines from
// standard input, a command as the console (which holds every permission) or one of the words below.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;

public class Console {
    public final Server server;
    private final PrintStream out;
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender sender = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) { return true; }

        @Override
        public void sendMessage(String message) { out.println(ChatColor.stripColor(message)); }
    };

    public Console(File folder, PrintStream out) {
        this.server = new Server(new File(folder, "plugins"));
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : ".");
        Console console = new Console(folder, System.out);
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            console.server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                console.run(line);
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }
        }
        console.server.stop();
    }

    /** A player, made at 0 64 0 the first time its name is used. */
    public Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, new Location(0, 64, 0), out));
    }

    /**
     * op NAME; as NAME COMMAND...; move|break|place NAME X Y Z; hit NAME OTHER; else a command.
     */
    public void run(String line) throws ReflectiveOperationException {
        String[] w = line.trim().split("\\s+");
        PluginManager events = server.getPluginManager();
        switch (w[0]) {
            case "":
                break;
            case "op":
                player(w[1]).setOp(true);
                break;
            case "as":
                server.dispatch(player(w[1]), w[2], Arrays.copyOfRange(w, 3, w.length));
                break;
            case "move":
                Player player = player(w[1]);
                // Each move line fires the event, even to the spot the player already holds; a
                // running server fires PlayerMoveEvent only when position or view has changed past
                // a small threshold.
                events.callEvent(new PlayerMoveEvent(player.getLocation(), at(w)));
                player.teleport(at(w));
                break;
            case "break":
                events.callEvent(new BlockBreakEvent(new Block(at(w))));
                break;
            case "place":
                events.callEvent(new BlockPlaceEvent(new Block(at(w))));
                break;
            case "hit":
                events.callEvent(new EntityDamageByEntityEvent(player(w[1]), player(w[2])));
                break;
            default:
                server.dispatch(sender, w[0], Arrays.copyOfRange(w, 1, w.length));
        }
    }

    private static Location at(String[] w) {
        return new Location(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
    }
}
