/*
 * Holds the enabled modules in a LinkedHashMap keyed by lower-cased name, so all() lists them in
 * registration order and get() ignores case.
 */
package pl.zenlevio.endchat.core;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import pl.zenlevio.endchat.api.EndChatModule;

/**
 * The enabled modules in load order, looked up by name in any case.
 */
public class ModuleRegistry {
    private final Map<String, EndChatModule> modules = new LinkedHashMap<>();

    /**
     * A repeated name replaces the earlier module but keeps its place in the order.
     */
    public void register(EndChatModule module) { modules.put(module.getName().toLowerCase(Locale.ROOT), module); }
    public Collection<EndChatModule> all() { return Collections.unmodifiableCollection(modules.values()); }
    public EndChatModule get(String name) { return name == null ? null : modules.get(name.toLowerCase(Locale.ROOT)); }
}
