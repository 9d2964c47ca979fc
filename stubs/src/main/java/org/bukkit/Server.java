// Stand-in for the Paper API; main starts the stand-in server with the plug-in.
package org.bukkit;

import java.nio.file.Path;
import java.util.Scanner;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();

    // Args name the players; a line is "NAME: text", "NAME: /command" or a console command.
    static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(Path.of("plugins"), args);
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            String line = in.nextLine();
            String[] said = line.split(": ", 2);
            Player player = said.length < 2 ? null : server.getPlayer(said[0]);
            if (player == null) {
                server.dispatchCommand(server.getConsoleSender(), line);
            } else if (said[1].startsWith("/")) {
                server.dispatchCommand(player, said[1]);
            } else {
                server.chat(player, said[1]);
            }
        }
        server.disable();
    }
}
