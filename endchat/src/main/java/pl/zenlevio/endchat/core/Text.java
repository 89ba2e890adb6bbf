package pl.zenlevio.endchat.core;

/**
 * Colour helpers for legacy chat text.
 */
public final class Text {
    /**
     * No instances. The class is used only through its static method.
     */
    private Text() {}

    /**
     * Turns '&' colour and format codes such as &a or &l into the section-sign codes the client
     * shows; null gives "".
     */
    public static String color(String text) { return text == null ? "" : text.replaceAll("&([0-9a-fk-orA-FK-OR])", "\u00a7$1"); }
}
