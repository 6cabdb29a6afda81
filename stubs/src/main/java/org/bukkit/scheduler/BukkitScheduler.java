// Stand-in for Bukkit's scheduler: each async task runs on a thread of its own.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Thread> tasks = Collections.synchronizedList(new ArrayList<>());

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        Thread thread = new Thread(task);
        tasks.add(thread);
        thread.start();
    }

    /** Waits until every task started so far has finished. */
    public void drain() throws InterruptedException {
        while (!tasks.isEmpty()) {
            tasks.remove(0).join();
        }
    }
}
