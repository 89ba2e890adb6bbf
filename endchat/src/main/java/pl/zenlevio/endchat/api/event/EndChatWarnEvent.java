package pl.zenlevio.endchat.api.event;

/**
 * A warning.
 */
public record EndChatWarnEvent(String actor, String target, String reason) {
}
