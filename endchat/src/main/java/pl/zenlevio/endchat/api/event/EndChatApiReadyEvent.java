package pl.zenlevio.endchat.api.event;

/**
 * Fired once the core has set up its services and placeholders.
 */
public record EndChatApiReadyEvent() {
}
