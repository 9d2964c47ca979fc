// Stand-in for the Paper server's players and console: they print what they get.
package org.bukkit.craftbukkit;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public final class CraftPlayer implements Player {
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final boolean op;

    public CraftPlayer(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ignores the permission name: an op passes every check and others fail all of them,
        // unlike Paper's per-node defaults.
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        // Prints instead of sending to a client.
        System.out.println("[" + name + "] " + LegacyComponentSerializer.legacyAmpersand().serialize(message));
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    @Override
    public Location getLocation() {
        return new Location();
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + name + "] sound " + sound + " " + volume + " " + pitch);
    }
}
