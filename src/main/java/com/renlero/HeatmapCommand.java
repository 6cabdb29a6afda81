/*
 * Handles the heatmap command for senders holding the admin permission, dispatching the first
 * argument to generate, reset, preview or config and falling back to the help text. Generate runs
 * in an asynchronous task and either uploads through the generator or only writes the local JSON,
 * depending on the GitHub setting; afterwards it saves the collected data. Preview writes the same
 * local JSON on the calling thread without uploading. Reset clears both the in-memory and the
 * saved activity data.
 */
package com.renlero;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class HeatmapCommand implements CommandExecutor {
    private final HeatmapPlugin plugin;

    public HeatmapCommand(HeatmapPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The permission check comes before any argument handling, so without permission not even
        // the help text is shown.
        if (!sender.hasPermission("heatmap.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        // With no subcommand the help is shown, and unknown subcommands fall through to it as
        // well.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lower-casing makes subcommands case-insensitive, so "Generate" works too.
        switch (args[0].toLowerCase()) {
            case "generate":
                handleGenerate(sender);
                break;
            case "reset":
                handleReset(sender);
                break;
            case "preview":
                handlePreview(sender);
                break;
            case "config":
                handleConfig(sender);
                break;
            default:
                sendHelp(sender);
                break;
        }

        // Always returning true tells Bukkit the command was handled, so it never prints the
        // registered usage message.
        return true;
    }

    private void handleGenerate(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "Generating heatmap...");

        // File writing and the network upload run off the main server thread, so the server keeps
        // ticking while they finish.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                if (plugin.getConfigManager().isGithubEnabled()) {
                    String url = plugin.getGenerator().uploadToGithub();
                    sender.sendMessage(ChatColor.GREEN + "Data generated and uploaded!");
                    sender.sendMessage(ChatColor.AQUA + "JSON URL: " + url);
                } else {
                    File output = plugin.getGenerator().generateHeatmap();
                    sender.sendMessage(ChatColor.GREEN + "JSON Data generated!");
                    sender.sendMessage(ChatColor.AQUA + "File saved to: " + output.getAbsolutePath());
                    sender.sendMessage(ChatColor.YELLOW + "Upload this JSON to your website.");
                }

                // The save is reached only after generation succeeded, because any exception jumps
                // to the catch.
                plugin.getDataCollector().saveData();
            } catch (Exception e) {
                sender.sendMessage(ChatColor.RED + "Error generating heatmap: " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    private void handleReset(CommandSender sender) {
        // The reset takes effect at once, with no confirmation step.
        plugin.getDataCollector().resetData();
        sender.sendMessage(ChatColor.GREEN + "Activity data has been reset!");
    }

    private void handlePreview(CommandSender sender) {
        try {
            // The file is written synchronously on the thread that ran the command.
            File output = plugin.getGenerator().generateHeatmap();
            sender.sendMessage(ChatColor.GREEN + "Data generated at: " + output.getAbsolutePath());
            sender.sendMessage(ChatColor.YELLOW + "Check the JSON content before uploading.");
        } catch (Exception e) {
            sender.sendMessage(ChatColor.RED + "Error: " + e.getMessage());
        }
    }

    private void handleConfig(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== Heatmap Configuration ===");
        // Only grid size and whether GitHub is enabled are shown.
        sender.sendMessage(ChatColor.YELLOW + "Grid Size: " + plugin.getConfigManager().getGridSize());
        sender.sendMessage(ChatColor.YELLOW + "GitHub Enabled: " + plugin.getConfigManager().isGithubEnabled());
        sender.sendMessage(ChatColor.GRAY + "Edit config.yml to change settings");
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== Universal Web Heatmap ===");
        sender.sendMessage(ChatColor.YELLOW + "/heatmap generate" + ChatColor.WHITE + " - Generate and upload heatmap");
        sender.sendMessage(ChatColor.YELLOW + "/heatmap reset" + ChatColor.WHITE + " - Clear all activity data");
        sender.sendMessage(ChatColor.YELLOW + "/heatmap preview" + ChatColor.WHITE + " - Generate local preview");
        sender.sendMessage(ChatColor.YELLOW + "/heatmap config" + ChatColor.WHITE + " - View configuration");
    }
}
