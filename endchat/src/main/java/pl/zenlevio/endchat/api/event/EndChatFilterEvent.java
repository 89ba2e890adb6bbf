package pl.zenlevio.endchat.api.event;

/**
 * A chat message blocked by a filter of the given type.
 */
public record EndChatFilterEvent(String player, String type, String message) {
}
