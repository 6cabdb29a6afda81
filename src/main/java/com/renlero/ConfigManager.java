/*
 * Registers default values for the plugin configuration and writes them out, then reads individual
 * settings for the rest of the plugin. Each getter reads the live configuration on every call, so
 * edits that are loaded into the configuration take effect without rebuilding this object.
 */
package com.renlero;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    private final HeatmapPlugin plugin;

    public ConfigManager(HeatmapPlugin plugin) {
        this.plugin = plugin;
        setupDefaultConfig();
    }

    private void setupDefaultConfig() {
        FileConfiguration config = plugin.getConfig();

        config.addDefault("grid-size", 16);
        config.addDefault("time-decay-enabled", false);
        config.addDefault("time-decay-days", 7);
        config.addDefault("github.enabled", false);
        config.addDefault("github.token", "your-github-token");
        config.addDefault("github.repo", "username/repo");
        config.addDefault("github.branch", "main");
        config.addDefault("github.api-url", "https://api.github.com");

        // copyDefaults(true) copies the added defaults into the configuration itself, so
        // saveConfig writes any missing keys to the file while keeping values already set there.
        config.options().copyDefaults(true);
        plugin.saveConfig();
    }

    public int getGridSize() {
        // The second argument is the fallback used only when the key yields no usable value.
        return plugin.getConfig().getInt("grid-size", 16);
    }

    public boolean isGithubEnabled() {
        return plugin.getConfig().getBoolean("github.enabled", false);
    }

    public String getGithubToken() {
        return plugin.getConfig().getString("github.token", "");
    }

    public String getGithubRepo() {
        return plugin.getConfig().getString("github.repo", "");
    }

    public String getGithubBranch() {
        return plugin.getConfig().getString("github.branch", "main");
    }

    public String getGithubApiUrl() {
        return plugin.getConfig().getString("github.api-url", "https://api.github.com");
    }
}
