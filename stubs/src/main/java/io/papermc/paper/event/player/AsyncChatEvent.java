// Stand-in for the Paper API: a chat message.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.ChatRenderer;

import net.kyori.adventure.text.Component;

public class AsyncChatEvent {
    /**
     * Final here, whereas Paper's event also lets listeners replace the message.
     */
    private final Component message;
    private ChatRenderer renderer = (source, sourceDisplayName, message, viewer) ->
            Component.text("<").append(sourceDisplayName).append(Component.text("> ")).append(message);

    public AsyncChatEvent(Component message) {
        this.message = message;
    }

    public Component message() {
        return message;
    }

    public ChatRenderer renderer() {
        return renderer;
    }

    public void renderer(ChatRenderer renderer) {
        this.renderer = renderer;
    }
}
