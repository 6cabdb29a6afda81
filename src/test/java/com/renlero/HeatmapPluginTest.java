package com.renlero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.GitHub;

/**
 * Each test loads the plug-in through plugin.yml into the stand-in server, as its console does,
 * and types console lines.
 */
class HeatmapPluginTest {
    @TempDir
    File dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Console console;

    void start() throws Exception {
        // A new Console makes a new Server, which Bukkit's static entry point then reaches, so
        // calling start after stop loads the plug-in afresh over the same folder.
        console = new Console(dir, new PrintStream(out, true));
        console.server.load(getClass().getClassLoader());
    }

    /** Types the lines, waits for async tasks and returns what was printed. */
    String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) console.run(line);
        // Waits for scheduler threads, so output and files are complete before the assertions read
        // them.
        console.server.getScheduler().drain();
        return out.toString();
    }

    File file(String path) {
        return new File(dir, "plugins/UniversalWebHeatmap/" + path);
    }

    JsonObject json(File file) throws Exception {
        return JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
    }

    /** The cell in output/heatmap-data.json, or null. */
    JsonObject cell(int x, int z) throws Exception {
        for (JsonElement chunk : json(file("output/heatmap-data.json")).getAsJsonArray("chunks")) {
            JsonObject c = chunk.getAsJsonObject();
            if (c.get("x").getAsInt() == x && c.get("z").getAsInt() == z) return c;
        }
        return null;
    }

    @Test
    void enableWritesConfigAndRestoresRemovedDefaults() throws Exception {
        start();
        File config = file("config.yml");
        assertTrue(Files.readString(config.toPath()).contains("grid-size: 16"));
        // The config is cut down to one key while the plug-in is disabled, so the restart must put
        // grid-size back on its own.
        console.server.stop();
        Files.writeString(config.toPath(), "github:\n  enabled: false\n");
        start();
        assertTrue(Files.readString(config.toPath()).contains("grid-size: 16"));
    }

    @Test
    void everyTenthMoveAcrossBlocksCounts() throws Exception {
        start();
        for (int x = 1; x <= 9; x++) run("move a " + x + " 64 0");
        // A head turn and a vertical move keep block X and Z.
        run("move a 9 64 0", "move a 9 70 0", "move b 40 64 40", "heatmap preview");
        // The move count runs across players: b's jump to 40 64 40 is the tenth block change and
        // the only one recorded, in cell 32 because 40 floor-divided by 16 is 2; none of a's nine
        // moves shows at 0,0.
        assertNull(cell(0, 0));
        assertEquals(1, cell(32, 32).get("movement").getAsInt());
    }

    @Test
    void breakAndPlaceCountInFloorDivCell() throws Exception {
        start();
        // Floor division puts x -1 in cell -16 (truncation would give 0) and z 17 in cell 16;
        // -16,31 lands in the same cell.
        run("break a -1 64 17", "place a -16 64 31", "heatmap preview");
        assertEquals(1, cell(-16, 16).get("mine").getAsInt());
        assertEquals(1, cell(-16, 16).get("build").getAsInt());
    }

    @Test
    void onlyPlayerHittingPlayerCountsInVictimsCell() throws Exception {
        start();
        // The hit records PvP at the victim b's spot 20,20, which is cell 16,16, not at a's cell
        // 0,0.
        run("move b 20 64 20", "hit a b");
        // A plain entity as damager must not count, even against a player.
        console.server.getPluginManager().callEvent(
                new EntityDamageByEntityEvent(new Entity(new Location(0, 64, 0)), console.player("b")));
        run("heatmap preview");
        assertEquals(1, cell(16, 16).get("pvp").getAsInt());
        assertNull(cell(0, 0));
    }

    @Test
    void previewWritesOutputAndGenerateAlsoSaves() throws Exception {
        start();
        assertTrue(run("break a 0 64 0", "heatmap preview").contains("Data generated at:"));
        assertFalse(file("data/activity.json").exists());
        assertTrue(run("heatmap generate").contains("JSON Data generated!"));
        assertTrue(json(file("output/heatmap-data.json")).has("generated"));
        assertEquals(1, cell(0, 0).get("mine").getAsInt());
        assertTrue(file("data/activity.json").exists());
    }

    @Test
    void resetClearsCountsAndConfigShowsSettings() throws Exception {
        start();
        run("break a 0 64 0", "heatmap generate");
        assertTrue(run("heatmap reset").contains("Activity data has been reset!"));
        assertFalse(file("data/activity.json").exists());
        run("heatmap preview");
        assertNull(cell(0, 0));
        String config = run("heatmap config");
        assertTrue(config.contains("Grid Size: 16") && config.contains("GitHub Enabled: false"));
    }

    @Test
    void helpAndPermission() throws Exception {
        start();
        assertTrue(run("heatmap").contains("/heatmap generate - Generate and upload heatmap"));
        assertTrue(run("heatmap nope").contains("/heatmap reset"));
        assertEquals("[p] You don't have permission to use this command." + System.lineSeparator(),
                run("as p heatmap config"));
        assertTrue(run("op p", "as p heatmap config").contains("[p] Grid Size: 16"));
    }

    @Test
    void stopSavesAndRestartLoadsActivity() throws Exception {
        start();
        run("break a 0 64 0");
        console.server.stop();
        assertEquals(1, json(file("data/activity.json")).getAsJsonArray("chunks").size());
        start();
        run("break a 5 64 5", "heatmap generate");
        // The restart reloaded the first break, and 5,5 shares cell 0,0 with it, so mine reaches
        // 2.
        assertEquals(2, cell(0, 0).get("mine").getAsInt());
    }

    /** Generate with GitHub on, against the contents API stand-in on a free port. */
    void startWithGithub(String token) throws Exception {
        HttpServer github = GitHub.start(0, "secret", new File(dir, "github"));
        // The data folder must exist before config.yml can be written into it, ahead of the
        // plug-in's first start.
        file("").mkdirs();
        Files.writeString(file("config.yml").toPath(), "github:\n  enabled: true\n  token: " + token
                + "\n  repo: owner/repo\n  branch: pages\n  api-url: http://127.0.0.1:"
                + github.getAddress().getPort() + "\n");
        start();
    }

    @Test
    void githubUploadCreatesThenReplaces() throws Exception {
        startWithGithub("secret");
        assertTrue(run("break a 0 64 0", "heatmap generate")
                .contains("JSON URL: https://owner.github.io/repo/heatmap-data.json"));
        run("break a 0 64 0", "heatmap generate");
        assertEquals(2, json(new File(dir, "github/owner/repo/pages/heatmap-data.json"))
                .getAsJsonArray("chunks").get(0).getAsJsonObject().get("mine").getAsInt());
        assertTrue(file("data/activity.json").exists());
    }

    @Test
    void githubWrongTokenFailsAndSavesNothing() throws Exception {
        startWithGithub("wrong");
        assertTrue(run("heatmap generate").contains("Error generating heatmap: GitHub API error: 401"));
        assertFalse(file("data/activity.json").exists());
    }
}
