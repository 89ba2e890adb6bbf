package pl.zenlevio.endchat.api.event;

/**
 * Reputation given by /thanks; reputation is the target's new total.
 */
public record EndChatReputationEvent(String sender, String target, int reputation) {
}
