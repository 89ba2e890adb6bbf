package pl.zenlevio.endchat.api.event;

/**
 * Any punishment: type is the command, such as ban, tempmute, kick or warn.
 */
public record EndChatPunishEvent(String actor, String target, String type, String reason) {
}
