package pl.zenlevio.endchat.api.event;

/**
 * A player report.
 */
public record EndChatReportEvent(String reporter, String target, String reason) {
}
