/*
 * Listens to player movement, block break, block place and player-versus-player damage events, and
 * bins each one into a square grid cell whose counters it increments. Cells live in a concurrent
 * map keyed by "x,z" corner strings, which is filled from a JSON file at construction and written
 * back by saveData. Other classes read a copied snapshot of the map, or clear it and the file
 * through resetData.
 */
package com.renlero;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class DataCollector implements Listener {
    private final HeatmapPlugin plugin;
    private final Map<String, ChunkData> activityData;
    private final Gson gson;
    /**
     * A single counter shared by all players, so the every-tenth sampling applies to the combined
     * stream of moves.
     */
    private int moveThrottle = 0;

    public DataCollector(HeatmapPlugin plugin) {
        this.plugin = plugin;
        this.activityData = new ConcurrentHashMap<>();
        this.gson = new GsonBuilder().setPrettyPrinting().create();

        // Listeners are registered before the saved data is loaded, so events may arrive while
        // loadData is still filling the map.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        loadData();
    }

    /**
     * The block coordinate is rounded down to the cell's lower corner. With grid size 16, block x
     * 35 gives floorDiv 2 and so 32, while block x -1 gives -1 and so -16, because floorDiv rounds
     * toward negative infinity where / would give 0.
     */
    private String getGridKey(Location loc) {
        int gridSize = plugin.getConfigManager().getGridSize();
        int x = Math.floorDiv(loc.getBlockX(), gridSize) * gridSize;
        int z = Math.floorDiv(loc.getBlockZ(), gridSize) * gridSize;
        return x + "," + z;
    }

    private ChunkData getOrCreateChunk(Location loc) {
        String key = getGridKey(loc);
        // The key is split back into numbers, so a new cell records the same corner coordinates
        // that its key holds.
        return activityData.computeIfAbsent(key, k -> {
            String[] parts = k.split(",");
            return new ChunkData(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        });
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Moves that stay in the same block column, such as turning the head or only moving
        // vertically, are ignored before the throttle counter is touched.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX() &&
            event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }

        moveThrottle++;
        if (moveThrottle % 10 != 0) return; // Only track every 10th movement

        ChunkData chunk = getOrCreateChunk(event.getTo());
        chunk.incrementMovement();
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        ChunkData chunk = getOrCreateChunk(event.getBlock().getLocation());
        chunk.incrementMine();
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        ChunkData chunk = getOrCreateChunk(event.getBlock().getLocation());
        chunk.incrementBuild();
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player && event.getEntity() instanceof Player) {
            // The cell is taken from the damaged player's position, not the attacker's.
            ChunkData chunk = getOrCreateChunk(event.getEntity().getLocation());
            chunk.incrementPvp();
        }
    }

    public void saveData() {
        try {
            File dataFile = new File(plugin.getDataFolder(), "data/activity.json");
            // Creates the data folder when it is missing, so the first save does not fail.
            dataFile.getParentFile().mkdirs();

            try (Writer writer = new FileWriter(dataFile)) {
                // Wrap the chunks in an object under the "chunks" key
                Map<String, Object> data = new HashMap<>();
                // Gson writes each cell's fields, giving a "chunks" array of objects with x, z and
                // the four counts.
                data.put("chunks", activityData.values());
                gson.toJson(data, writer);
            }

            plugin.getLogger().info("Saved " + activityData.size() + " chunks of activity data");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save activity data: " + e.getMessage());
        }
    }

    private void loadData() {
        try {
            File dataFile = new File(plugin.getDataFolder(), "data/activity.json");
            // With no saved file, the map simply stays empty.
            if (!dataFile.exists()) return;

            try (Reader reader = new FileReader(dataFile)) {
                JsonObject data = gson.fromJson(reader, JsonObject.class);
                // Saved cells go back under their "x,z" key, so new activity there adds to them.
                for (ChunkData chunk : gson.fromJson(data.get("chunks"), ChunkData[].class)) {
                    activityData.put(chunk.getX() + "," + chunk.getZ(), chunk);
                }
                plugin.getLogger().info("Loaded existing activity data");
            }
        } catch (IOException e) {
            // A read failure is only logged, and any cells already loaded remain in the map.
            plugin.getLogger().warning("Could not load previous data: " + e.getMessage());
        }
    }

    public void resetData() {
        // Both memory and the file are cleared, so a later restart does not bring back the old
        // counts.
        activityData.clear();
        File dataFile = new File(plugin.getDataFolder(), "data/activity.json");
        if (dataFile.exists()) {
            dataFile.delete();
        }
    }

    public Map<String, ChunkData> getActivityData() {
        // The map is copied, but the cells inside are the same live objects, so their counts can
        // still change after the copy.
        return new HashMap<>(activityData);
    }
}
