/*
 * Highlights mentions of online players in chat messages and plays a notification sound to each
 * mentioned player. For each message, a case-insensitive pattern is rebuilt from the current
 * online names. The plain text is scanned for those names, optionally prefixed with @, and the
 * matched spans are restyled by a renderer. Mentioned players pass a per-UUID cooldown stored in a
 * shared concurrent map before a sound is scheduled on the main thread. Style, sound, volume and
 * pitch are loaded on enable and again by the reload command, and the chat path only reads them.
 */
package com.beldator.hyper_mentions_f8f14271;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class HyperMentionsPlugin extends JavaPlugin implements Listener {
    private static final String DEFAULT_COLOR = "&6&l";
    private static final String DEFAULT_SOUND = "ENTITY_EXPERIENCE_ORB_PICKUP";
    private static final float DEFAULT_VOLUME = 1.0f;
    private static final float DEFAULT_PITCH = 1.0f;
    /**
     * The cooldown is compared with strict less-than. For a first sound at 1000 ms, a mention at
     * 5999 ms is silent and one at 6000 ms sounds again.
     */
    private static final long MENTION_COOLDOWN_MILLIS = 5_000L;

    private final PlainTextComponentSerializer plainText = PlainTextComponentSerializer.plainText();
    private final LegacyComponentSerializer legacy = LegacyComponentSerializer.legacyAmpersand();
    /**
     * Concurrent because chat events arrive off the main thread. compute makes the
     * check-and-update atomic per player.
     */
    private final ConcurrentMap<UUID, Long> lastMentionAt = new ConcurrentHashMap<>();

    /**
     * Assigned only by loadMentionConfig. A null mentionSound turns sound notifications off.
     */
    private Style mentionStyle;
    private Sound mentionSound;
    private float mentionVolume;
    private float mentionPitch;

    @Override
    public void onEnable() {
        // The default config must exist before loadMentionConfig reads it, and the fields are
        // filled before the listener can receive chat.
        saveDefaultConfig();
        loadMentionConfig();
        getServer().getPluginManager().registerEvents(this, this);
        // getCommand returns null when the command is not declared in the plugin descriptor.
        if (getCommand("hypermentions") != null) {
            getCommand("hypermentions").setExecutor(this::onCommand);
        }
        getLogger().info("HyperMentions enabled by sample-dev");
    }

    @Override
    public void onDisable() {
        getLogger().info("HyperMentions disabled");
    }

    /**
     * Anything other than exactly one argument equal to reload, ignoring case, gets the usage
     * text. It always returns true, so Bukkit prints no usage of its own.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage(Component.text("Usage: /" + label + " reload"));
            return true;
        }

        if (!sender.hasPermission("hypermentions.reload")) {
            sender.sendMessage(Component.text("You do not have permission to reload HyperMentions."));
            return true;
        }

        // The file is re-read first so that loadMentionConfig sees the new values.
        reloadConfig();
        loadMentionConfig();
        sender.sendMessage(Component.text("HyperMentions configuration reloaded."));
        return true;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        // Matching runs on plain text, and the renderer rebuilds the message from this string, so
        // formatting in the original message is not kept.
        String content = plainText.serialize(event.message());
        // Rebuilt per message so that joins and quits take effect at once. The pattern is null
        // when nobody is online.
        MentionPattern mentionPattern = MentionPattern.create(Bukkit.getOnlinePlayers());
        if (mentionPattern.pattern() == null) {
            return;
        }

        Matcher matcher = mentionPattern.pattern().matcher(content);
        List<MentionMatch> matches = new ArrayList<>();
        // Deduplicates a player mentioned several times, so each gets one cooldown check.
        Set<Player> mentionedPlayers = new LinkedHashSet<>();
        while (matcher.find()) {
            String matched = matcher.group();
            // Strips the optional @ and lowercases the name to match the map keys, since the
            // pattern ignores case.
            String playerName = matched.charAt(0) == '@' ? matched.substring(1) : matched;
            Player mentioned = mentionPattern.playersByName().get(playerName.toLowerCase(Locale.ROOT));
            if (mentioned == null) {
                continue;
            }

            matches.add(new MentionMatch(matcher.start(), matcher.end()));
            mentionedPlayers.add(mentioned);
        }
        if (matches.isEmpty()) {
            return;
        }

        // Every viewer receives the same output: display name, separator, then the highlighted
        // text.
        event.renderer((source, sourceDisplayName, message, viewer) -> {
            Component highlighted = highlight(content, matches);
            return sourceDisplayName.append(Component.text(" » ")).append(highlighted);
        });

        // A concurrent set, because it is filled inside compute callbacks and read later by the
        // scheduled task.
        Set<Player> notificationTargets = ConcurrentHashMap.newKeySet();
        long now = System.currentTimeMillis();
        for (Player player : mentionedPlayers) {
            // Returning previous keeps the old timestamp during the cooldown, so repeated mentions
            // do not extend it.
            lastMentionAt.compute(player.getUniqueId(), (uuid, previous) -> {
                if (previous != null && now - previous < MENTION_COOLDOWN_MILLIS) {
                    return previous;
                }
                notificationTargets.add(player);
                return now;
            });
        }
        if (mentionSound != null && !notificationTargets.isEmpty()) {
            // Runs on the main thread because the event is async. The isOnline check covers
            // players who left before the task ran.
            Bukkit.getScheduler().runTask(this, () -> {
                for (Player player : notificationTargets) {
                    if (player.isOnline()) {
                        player.playSound(player.getLocation(), mentionSound, mentionVolume, mentionPitch);
                    }
                }
            });
        }
    }

    private Component highlight(String content, List<MentionMatch> matches) {
        Component result = Component.empty();
        int cursor = 0;
        for (MentionMatch match : matches) {
            if (match.start() > cursor) {
                result = result.append(Component.text(content.substring(cursor, match.start())));
            }
            result = result.append(Component.text(content.substring(match.start(), match.end())).style(mentionStyle));
            cursor = match.end();
        }
        if (cursor < content.length()) {
            result = result.append(Component.text(content.substring(cursor)));
        }
        return result;
    }

    private void loadMentionConfig() {
        String color = getConfig().getString("mention-color", DEFAULT_COLOR);
        try {
            // Takes the root style of the deserialized legacy ampersand codes. On failure, the
            // default gold bold is used.
            mentionStyle = legacy.deserialize(color).style();
        } catch (RuntimeException exception) {
            getLogger().warning("Invalid mention-color '" + color + "', using " + DEFAULT_COLOR);
            mentionStyle = legacy.deserialize(DEFAULT_COLOR).style();
        }

        String soundName = getConfig().getString("mention-sound", DEFAULT_SOUND);
        try {
            // Uppercasing lets the config give the constant name in any case.
            mentionSound = Sound.valueOf(soundName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            mentionSound = null;
            getLogger().warning("Unknown mention-sound '" + soundName + "', sound notifications are disabled");
        }

        mentionVolume = readFloat("mention-volume", DEFAULT_VOLUME, 0.0f);
        mentionPitch = readFloat("mention-pitch", DEFAULT_PITCH, 0.0f);
    }

    /**
     * NaN, infinities and values below the minimum fall back, so a configured -0.5 yields 1.0. A
     * missing key also yields the fallback.
     */
    private float readFloat(String key, float fallback, float minimum) {
        double value = getConfig().getDouble(key, fallback);
        if (!Double.isFinite(value) || value < minimum) {
            getLogger().warning("Invalid " + key + ", using " + fallback);
            return fallback;
        }
        return (float) value;
    }

    /**
     * Half-open range [start, end) into the plain message text.
     */
    private record MentionMatch(int start, int end) {
    }

    private record MentionPattern(Pattern pattern, Map<String, Player> playersByName) {
        /**
         * Keys are lowercased names, so two names differing only in case keep the last player
         * iterated.
         */
        private static MentionPattern create(Iterable<? extends Player> players) {
            Map<String, Player> byName = new HashMap<>();
            List<String> names = new ArrayList<>();
            for (Player player : players) {
                String name = player.getName();
                byName.put(name.toLowerCase(Locale.ROOT), player);
                names.add(name);
            }
            // Longest names first so the alternation prefers the full name over a shorter prefix.
            names.sort(Comparator.comparingInt(String::length).reversed());
            if (names.isEmpty()) {
                return new MentionPattern(null, byName);
            }

            // Quoting makes each name match literally. orElseThrow cannot fire because the empty
            // case returned above.
            String alternatives = names.stream()
                    .map(Pattern::quote)
                    .reduce((left, right) -> left + "|" + right)
                    .orElseThrow();
            // The lookarounds reject names embedded in a longer word, so "Bobby" yields no match
            // for Bob.
            Pattern pattern = Pattern.compile("(?i)(?<![A-Za-z0-9_])@?(?:" + alternatives + ")(?![A-Za-z0-9_])");
            return new MentionPattern(pattern, byName);
        }
    }
}
