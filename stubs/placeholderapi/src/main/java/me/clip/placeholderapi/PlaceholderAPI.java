/* Stand-in for PlaceholderAPI (no registry serves it): expansions registered by identifier and the papi parse commands. */
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;

/**
 * Replaces %identifier_params% and %rel_identifier_params% through the registered expansions;
 * unknown ones stay as written.
 */
public final class PlaceholderAPI {
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static final Pattern RELATIONAL = Pattern.compile("%rel_([^%_]+)_([^%]+)%");

    private PlaceholderAPI() {}

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(Locale.ROOT), expansion);
        return true;
    }

    public static String setPlaceholders(Player player, String text) {
        return replace(PLACEHOLDER, text, (expansion, params) -> expansion.onPlaceholderRequest(player, params));
    }

    public static String setRelationalPlaceholders(Player one, Player two, String text) {
        return replace(RELATIONAL, text, (expansion, params) -> expansion instanceof Relational r ? r.onPlaceholderRequest(one, two, params) : null);
    }

    private interface Request { String apply(PlaceholderExpansion expansion, String params); }

    private static String replace(Pattern pattern, String text, Request request) {
        Matcher m = pattern.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion expansion = EXPANSIONS.get(m.group(1).toLowerCase(Locale.ROOT));
            String value = expansion == null ? null : request.apply(expansion, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }
}
