/*
 * Plugin entry point that creates the configuration manager, the data collector and the generator,
 * and binds the heatmap command to its handler. The other classes reach each other through the
 * getters here, and collected activity is saved when the plugin is disabled.
 */
package com.renlero;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class HeatmapPlugin extends JavaPlugin {
    private DataCollector dataCollector;
    private HeatmapGenerator generator;
    private ConfigManager configManager;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no config file exists yet.
        saveDefaultConfig();

        // Create data directory
        File dataFolder = new File(getDataFolder(), "data");
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        // Initialize components
        configManager = new ConfigManager(this);
        dataCollector = new DataCollector(this);
        generator = new HeatmapGenerator(this);

        // Register commands
        getCommand("heatmap").setExecutor(new HeatmapCommand(this));

        getLogger().info("Universal Web Heatmap Plugin enabled!");
    }

    @Override
    public void onDisable() {
        // The null check covers shutdown after an enable that stopped before the collector was
        // created.
        if (dataCollector != null) {
            dataCollector.saveData();
        }
        getLogger().info("Universal Web Heatmap Plugin disabled!");
    }

    public DataCollector getDataCollector() {
        return dataCollector;
    }

    public HeatmapGenerator getGenerator() {
        return generator;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }
}
