package pl.zenlevio.endchat.api.event;

/**
 * A ban; until is the expiry in epoch millis, -1 for permanent.
 */
public record EndChatBanEvent(String actor, String target, String reason, long until) {
}
