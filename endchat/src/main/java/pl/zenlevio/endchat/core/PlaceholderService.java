/*
 * Resolves named chat placeholders for a player. It tries a per-player function first, then a
 * stored text template that is itself expanded, then an if_X_yes_no form that turns another
 * placeholder into yes or no. Results are cached per player and key for a settable time, and apply
 * replaces each %endchat_key% token in a text. Relational functions take a viewer and a target;
 * without one, the key is resolved for the target.
 */
package pl.zenlevio.endchat.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.bukkit.entity.Player;

public class PlaceholderService {
    private final Map<String, Function<Player, String>> providers = new LinkedHashMap<>();
    private final Map<String, BiFunction<Player, Player, String>> relational = new LinkedHashMap<>();
    private final Map<String, String> dynamic = new LinkedHashMap<>();
    /**
     * Cache entries are keyed by the player's UUID or "console", plus ":" and the key, and this
     * map and cacheValue are always written together.
     */
    private final Map<String, Long> cacheTime = new HashMap<>();
    private final Map<String, String> cacheValue = new HashMap<>();
    private long cacheMillis = 30000;

    /**
     * Zero or negative seconds turn caching off, since resolve only reads the cache when
     * cacheMillis is above zero; 5 gives 5000 ms.
     */
    public void setCacheSeconds(long seconds) { this.cacheMillis = Math.max(0, seconds * 1000L); }
    public void register(String key, Function<Player, String> provider) { if (key != null && provider != null) providers.put(normalize(key), provider); }
    public void registerRelation(String key, BiFunction<Player, Player, String> provider) { if (key != null && provider != null) relational.put(normalize(key), provider); }
    public void registerDynamic(String key, String value) { if (key != null) dynamic.put(normalize(key), value == null ? "" : value); }

    public boolean has(String key) {
        key = normalize(key);
        // The check recurses, so "if_vip_yes_no" counts as known when "vip" is registered.
        return providers.containsKey(key) || dynamic.containsKey(key) || relational.containsKey(key) || (key.startsWith("if_") && key.endsWith("_yes_no") && has(key.substring(3, key.length() - 7)));
    }

    public boolean hasRelational(String key) { return relational.containsKey(normalize(key)); }

    public String resolve(Player player, String key) {
        key = normalize(key);
        if (key.length() == 0) return "";
        String cacheKey = (player == null ? "console" : player.getUniqueId().toString()) + ":" + key;
        // An entry is reused only while younger than cacheMillis; stale entries are overwritten,
        // never removed.
        if (cacheMillis > 0 && cacheTime.containsKey(cacheKey) && System.currentTimeMillis() - cacheTime.get(cacheKey) < cacheMillis) return cacheValue.get(cacheKey);
        String value = "";
        Function<Player, String> provider = providers.get(key);
        if (provider != null) value = provider.apply(player);
        else if (dynamic.containsKey(key)) value = apply(player, dynamic.get(key));
        else if (key.startsWith("if_") && key.endsWith("_yes_no")) {
            // Strips the 3-character prefix and 7-character suffix: "if_vip_yes_no" has length 13,
            // so substring(3, 6) gives "vip".
            String raw = resolve(player, key.substring(3, key.length() - 7));
            // Only "true" or "yes" in any case, or exactly "1", give "yes".
            value = ("true".equalsIgnoreCase(raw) || "yes".equalsIgnoreCase(raw) || "1".equals(raw)) ? "yes" : "no";
        }
        // Keys with no match also cache an empty string.
        cacheTime.put(cacheKey, System.currentTimeMillis());
        cacheValue.put(cacheKey, value == null ? "" : value);
        return value == null ? "" : value;
    }

    public String resolveRelational(Player viewer, Player target, String key) {
        key = normalize(key);
        BiFunction<Player, Player, String> provider = relational.get(key);
        if (provider != null) {
            String result = provider.apply(viewer, target);
            return result == null ? "" : result;
        }
        // Without a relational function, the target, not the viewer, is the player the key is
        // resolved for.
        return resolve(target, key);
    }

    public String apply(Player player, String text) {
        if (text == null) return "";
        String out = text;
        // Registered ids are substituted in registration order; only ids whose token is in the
        // text are resolved, so a dynamic placeholder's own template does not resolve it again.
        for (String key : ids()) if (out.contains("%endchat_" + key + "%")) out = out.replace("%endchat_" + key + "%", resolve(player, key));
        return out;
    }

    /**
     * Providers come first, then dynamic, then relational ids; a key in several maps keeps its
     * first position.
     */
    public Set<String> ids() {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        set.addAll(providers.keySet());
        set.addAll(dynamic.keySet());
        set.addAll(relational.keySet());
        return set;
    }

    public Set<String> relationalIds() { return new LinkedHashSet<>(relational.keySet()); }
    public void clearCache() { cacheTime.clear(); cacheValue.clear(); }
    /**
     * " VIP " becomes "vip", and null becomes "", which resolve turns into an empty result.
     */
    private String normalize(String key) { return key == null ? "" : key.trim().toLowerCase(Locale.ROOT); }
}
