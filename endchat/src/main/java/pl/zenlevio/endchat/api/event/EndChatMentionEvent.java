package pl.zenlevio.endchat.api.event;

/**
 * A mention delivered: type is player or the custom tag's name.
 */
public record EndChatMentionEvent(String sender, String target, String type, String message) {
}
