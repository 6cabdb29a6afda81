/*
 * Turns a snapshot of the collected cell data into a JSON file in the output folder, and can push
 * that file to a GitHub repository through the contents API. uploadToGithub first writes the local
 * file and then sends it, looking up the existing file's sha on the configured branch so that a
 * current file is replaced rather than rejected. Settings such as token, repository, branch and
 * API address are read from the configuration manager at each call.
 */
package com.renlero;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class HeatmapGenerator {
    private final HeatmapPlugin plugin;
    private final Gson gson;

    public HeatmapGenerator(HeatmapPlugin plugin) {
        this.plugin = plugin;
        this.gson = new GsonBuilder().setPrettyPrinting().create();
    }

    public File generateHeatmap() throws IOException {
        // A copied map, so the set of cells does not change while it is being written.
        Map<String, ChunkData> data = plugin.getDataCollector().getActivityData();

        File outputDir = new File(plugin.getDataFolder(), "output");
        outputDir.mkdirs();

        // Export as JSON for the web heatmap
        File jsonFile = new File(outputDir, "heatmap-data.json");
        try (Writer writer = new FileWriter(jsonFile)) {
            // Chunks plus the generation timestamp
            Map<String, Object> output = new HashMap<>();
            output.put("chunks", data.values());
            // The generation time is stored as milliseconds since the Unix epoch.
            output.put("generated", System.currentTimeMillis());
            gson.toJson(output, writer);
        }

        return jsonFile;
    }

    public String uploadToGithub() throws IOException {
        if (!plugin.getConfigManager().isGithubEnabled()) {
            throw new IOException("GitHub integration not configured");
        }

        // The upload sends the freshly written local file, so both copies hold the same content.
        File jsonFile = generateHeatmap();
        String token = plugin.getConfigManager().getGithubToken();
        String repo = plugin.getConfigManager().getGithubRepo();

        uploadFile(repo, token, "heatmap-data.json", jsonFile);

        // Build the GitHub Pages URL from "owner/repo"
        String[] parts = repo.split("/");
        return "https://" + parts[0] + ".github.io/" + parts[1] + "/heatmap-data.json";
    }

    private void uploadFile(String repo, String token, String path, File file) throws IOException {
        byte[] content = readFileBytes(file);
        // The contents API takes the file body as Base64 text inside the JSON request.
        String base64 = Base64.getEncoder().encodeToString(content);

        // For example, this yields the configured API address followed by
        // /repos/owner/site/contents/heatmap-data.json.
        String url = plugin.getConfigManager().getGithubApiUrl() + "/repos/" + repo + "/contents/" + path;
        String branch = plugin.getConfigManager().getGithubBranch();

        // GitHub replaces an existing file only when given its current sha; 404 means a new file.
        HttpURLConnection get = (HttpURLConnection) new URL(url + "?ref=" + branch).openConnection();
        get.setRequestProperty("Authorization", "token " + token);
        String sha = null;
        // Any code other than 200 leaves sha null, so the PUT is sent as a file creation.
        if (get.getResponseCode() == 200) {
            try (InputStreamReader reader = new InputStreamReader(get.getInputStream(), StandardCharsets.UTF_8)) {
                sha = gson.fromJson(reader, JsonObject.class).get("sha").getAsString();
            }
        }
        get.disconnect();

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("PUT");
        conn.setRequestProperty("Authorization", "token " + token);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);

        Map<String, String> body = new HashMap<>();
        body.put("message", "Update heatmap");
        body.put("content", base64);
        body.put("branch", branch);
        // The sha is included only when the lookup found the file; for a new file it is left out.
        if (sha != null) body.put("sha", sha);

        try (OutputStream os = conn.getOutputStream()) {
            os.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        // GitHub answers 200 for an update and 201 for a create; any other code becomes an
        // IOException. The body is not needed, so the socket is closed now.
        int response = conn.getResponseCode();
        conn.disconnect();
        if (response != 200 && response != 201) {
            throw new IOException("GitHub API error: " + response);
        }
    }

    private byte[] readFileBytes(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            // The whole file is read into memory before it is encoded.
            return fis.readAllBytes();
        }
    }
}
