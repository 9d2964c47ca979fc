// Stand-in for the Paper server: players, console, and the plug-in of plugin.yml.
package org.bukkit.craftbukkit;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ForkJoinPool;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class CraftServer implements Server, PluginManager, BukkitScheduler {
    private final List<CraftPlayer> players = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    // The console has every permission and is never online.
    private final CraftPlayer console = new CraftPlayer("CONSOLE", true);
    private final JavaPlugin plugin;

    public CraftServer(Path pluginsFolder, String... playerNames) throws Exception {
        Arrays.stream(playerNames).forEach(name -> players.add(new CraftPlayer(name, false)));
        Bukkit.setServer(this);
        plugin = JavaPlugin.load(this, pluginsFolder);
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
    }

    public List<CraftPlayer> getOnlinePlayers() {
        return players;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Player getPlayer(String name) {
        // Matches the exact name in any case, whereas Bukkit's getPlayer also accepts a unique
        // name prefix.
        return players.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        listeners.add(listener);
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        // Queued tasks run only at the end of the next chat call, not on the next server tick.
        tasks.add(task);
        return new BukkitTask() {
        };
    }

    // As on Paper, the event runs off the main thread; each player gets the renderer's result, then tasks run.
    public void chat(Player source, String text) throws Exception {
        AsyncChatEvent event = new AsyncChatEvent(Component.text(text));
        ForkJoinPool.commonPool().submit(() -> {
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    // Every matching handler runs, in reflection order, regardless of priority or
                    // ignoreCancelled, unlike Paper.
                    if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                        method.invoke(listener, event);
                    }
                }
            }
            return null;
        }).get();
        for (Player viewer : players) {
            viewer.sendMessage(event.renderer().render(source, Component.text(source.getName()), event.message(), viewer));
        }
        tasks.forEach(Runnable::run);
        tasks.clear();
    }

    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
