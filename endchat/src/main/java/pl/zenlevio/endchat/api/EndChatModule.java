package pl.zenlevio.endchat.api;

/**
 * A feature module jar loaded from the modules folder: onLoad receives the API, then onEnable
 * runs; onDisable runs when the core stops.
 */
public interface EndChatModule {
    String getName();
    String getVersion();
    void onLoad(EndChatAPI api);
    void onEnable();
    void onDisable();
}
