package pl.zenlevio.endchat.api.event;

/**
 * A punishment lifted: type is ban, ipban or mute.
 */
public record EndChatUnpunishEvent(String actor, String target, String type) {
}
