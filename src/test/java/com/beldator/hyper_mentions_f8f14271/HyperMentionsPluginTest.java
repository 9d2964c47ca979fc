/*
 * Starts the plug-in in a CraftServer whose players and console print what they receive, then
 * checks the captured standard output. Each test names the online players, drives chat and
 * commands through the server, and compares the exact text. The tests cover whole-name
 * highlighting, one sound per mentioned player, and the reload command's permission check and
 * config values.
 */
package com.beldator.hyper_mentions_f8f14271;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HyperMentionsPluginTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    @TempDir
    Path plugins;
    private CraftServer server;
    private Player alice;
    private Path config;

    // Enabled from plugin.yml as the start does it; players print what they get.
    private void start(String... players) throws Exception {
        // Set before the server is built, so output printed while the plug-in enables is captured
        // too.
        System.setOut(new PrintStream(out, true));
        server = new CraftServer(plugins, players);
        alice = server.getPlayer("Alice");
        config = plugins.resolve("HyperMentions/config.yml");
    }

    @Test
    void highlightsWholeNamesOfOnlinePlayers() throws Exception {
        start("Alice", "Bob", "Bobby");
        assertTrue(Files.exists(config));
        server.chat(alice, "hi @bob and BOB, not xBob");
        server.chat(alice, "hi all");
        String hi = "] Alice » hi &6&l@bob&r and &6&lBOB&r, not xBob\n";
        // Only whole names match, in any case, so xBob stays plain. Only Bob hears a sound, and it
        // prints after every chat line because queued tasks run last. A line that names nobody
        // keeps the plain <Alice> form.
        assertEquals("[Alice" + hi + "[Bob" + hi + "[Bobby" + hi + "[Bob] sound ENTITY_EXPERIENCE_ORB_PICKUP 1.0 1.0\n"
                + "[Alice] <Alice> hi all\n[Bob] <Alice> hi all\n[Bobby] <Alice> hi all\n", out.toString());
    }

    @Test
    void soundsOnceForTheMentionedThenCoolsDown() throws Exception {
        start("Alice", "Bob");
        server.chat(alice, "Bob, Bob!");
        server.chat(alice, "@Bob?");
        // Drops each rendered chat line, those holding », which leaves one sound: the second
        // mention falls within the cooldown.
        assertEquals("[Bob] sound ENTITY_EXPERIENCE_ORB_PICKUP 1.0 1.0", out.toString().replaceAll("(?m)^.*».*\n", "").trim());
    }

    @Test
    void reloadNeedsPermissionAndReadsTheConfig() throws Exception {
        start("Alice", "Bob");
        server.dispatchCommand(alice, "/hypermentions");
        server.dispatchCommand(alice, "/hypermentions reload");
        // The expected sound still shows 1.0 1.0, so an out-of-range volume and pitch fall back to
        // 1.0.
        Files.writeString(config, "mention-color: '&c'\nmention-sound: block_note_block_pling\nmention-volume: -1\nmention-pitch: .nan");
        server.dispatchCommand(server.getConsoleSender(), "/hypermentions reload");
        server.chat(alice, "Bob");
        Files.writeString(config, "mention-sound: nope");
        server.dispatchCommand(server.getConsoleSender(), "/hypermentions reload");
        // Alice was never mentioned before yet gets no sound, so an unknown sound name plays none,
        // and the colour returns to its default.
        server.chat(server.getPlayer("Bob"), "Alice");
        assertEquals("[Alice] Usage: /hypermentions reload\n[Alice] You do not have permission to reload HyperMentions.\n"
                + "[CONSOLE] HyperMentions configuration reloaded.\n[Alice] Alice » &cBob\n[Bob] Alice » &cBob\n"
                + "[Bob] sound BLOCK_NOTE_BLOCK_PLING 1.0 1.0\n[CONSOLE] HyperMentions configuration reloaded.\n"
                + "[Alice] Bob » &6&lAlice\n[Bob] Bob » &6&lAlice\n", out.toString());
    }
}
