package pl.zenlevio.endchat.api.event;

/**
 * A mute; until is the expiry in epoch millis, -1 for permanent.
 */
public record EndChatMuteEvent(String actor, String target, String reason, long until) {
}
