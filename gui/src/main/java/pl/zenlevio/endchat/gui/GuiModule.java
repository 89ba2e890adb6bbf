/*
 * Adds a chat-plugin module that gives players a button panel for other commands. onLoad must run
 * first: it sets api and config, writes gui.yml defaults and registers two placeholders. onEnable
 * then hooks this object in as click listener and endchatgui executor. The command opens a
 * chest-style inventory built from configured slots, materials and message texts, or prints a text
 * fallback. A click in an inventory whose title equals the formatted main title is cancelled,
 * mapped back to a button by its raw slot, and the configured command is run as that player.
 */
package pl.zenlevio.endchat.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import pl.zenlevio.endchat.api.EndChatAPI;
import pl.zenlevio.endchat.api.EndChatModule;
import pl.zenlevio.endchat.core.Text;
import pl.zenlevio.endchat.core.YamlFile;

public class GuiModule implements EndChatModule, CommandExecutor, Listener {
    /**
     * Both are null until onLoad runs; every other method reads them.
     */
    EndChatAPI api; YamlFile config;
    public String getName() { return "GUI"; }
    public String getVersion() { return "2.3.5"; }
    /**
     * The two placeholder lambdas read config each time they are resolved, not once at load, so
     * they follow the current gui.enabled and gui.inventory.enabled values.
     */
    public void onLoad(EndChatAPI api) { this.api = api; config = api.configs().file("gui.yml"); config.setDefault("gui.enabled", "true", "Enable EndChat GUI command panels."); config.setDefault("gui.inventory.enabled", "true", "If true, /endchatgui opens a real inventory GUI."); config.setDefault("gui.size", "27", "Inventory size. Must be multiple of 9."); config.setDefault("gui.fill-empty-slots", "true", "Fill empty slots with filler item."); config.setDefault("gui.filler.material", "GRAY_STAINED_GLASS_PANE", "Material for filler item."); config.setDefault("gui.items.punishments.slot", "10", "Slot for punishments button."); config.setDefault("gui.items.reports.slot", "11", "Slot for reports button."); config.setDefault("gui.items.profile.slot", "12", "Slot for profile button."); config.setDefault("gui.items.groups.slot", "14", "Slot for groups button."); config.setDefault("gui.items.analytics.slot", "15", "Slot for analytics button."); config.setDefault("gui.items.settings.slot", "16", "Slot for settings button."); config.setDefault("gui.items.punishments.material", "ANVIL", "Material for punishments button."); config.setDefault("gui.items.reports.material", "PAPER", "Material for reports button."); config.setDefault("gui.items.profile.material", "PLAYER_HEAD", "Material for profile button."); config.setDefault("gui.items.groups.material", "CHEST", "Material for groups button."); config.setDefault("gui.items.analytics.material", "CLOCK", "Material for analytics button."); config.setDefault("gui.items.settings.material", "COMPASS", "Material for settings button."); config.setDefault("gui.click-actions.punishments", "activepunishments", "Command executed when clicking punishments."); config.setDefault("gui.click-actions.reports", "reports list", "Command executed when clicking reports."); config.setDefault("gui.click-actions.profile", "profile %player%", "Command executed when clicking profile."); config.setDefault("gui.click-actions.groups", "chatgroup help", "Command executed when clicking groups."); config.setDefault("gui.click-actions.analytics", "analytics", "Command executed when clicking analytics."); config.setDefault("gui.click-actions.settings", "endchat help", "Command executed when clicking settings."); api.placeholders().register("gui_enabled", p -> config.getBoolean("gui.enabled", true) ? "true" : "false"); api.placeholders().register("gui_mode", p -> config.getBoolean("gui.inventory.enabled", true) ? "inventory" : "text"); }
    /**
     * Each hook has its own try block, so a failed listener registration still lets the command
     * executor be set. The executor is only set when the plugin declares endchatgui.
     */
    public void onEnable() { try { Bukkit.getPluginManager().registerEvents(this, api.plugin()); } catch (Throwable ignored) {} try { if (api.plugin().getCommand("endchatgui") != null) api.plugin().getCommand("endchatgui").setExecutor(this); } catch (Throwable ignored) {} }
    public void onDisable() {}
    /**
     * Returns the message stored under key k, or the default d, formatted with the arguments a.
     */
    String fmt(String k,String d,String...a){ return api.messages().format(k,d,a);}
    void send(CommandSender s,String k,String d,String...a){api.messages().send(s,k,d,a);}
    /**
     * gui.enabled is checked before the player check, so console senders also get the disabled
     * message. Returning true in every branch stops Bukkit from printing the command usage.
     */
    public boolean onCommand(CommandSender sender, Command command, String alias, String[] args) { if(!config.getBoolean("gui.enabled", true)){send(sender,"gui.disabled","&cGUI module is disabled.");return true;} if(!(sender instanceof Player)){send(sender,"player-only","&cOnly players can use this command.");return true;} Player p=(Player)sender; if(config.getBoolean("gui.inventory.enabled",true)) openMain(p); else textPanel(sender); return true; }
    /**
     * fill runs before the buttons are added, so each button overwrites the filler in its own
     * slot. Button materials passed here match the config defaults.
     */
    void openMain(Player p){ Inventory inv=Bukkit.createInventory(null, config.getInt("gui.size",27), fmt("gui.title.main","&5&lEndChat GUI")); if(config.getBoolean("gui.fill-empty-slots",true)) fill(inv); add(inv,"punishments","ANVIL",p); add(inv,"reports","PAPER",p); add(inv,"profile","PLAYER_HEAD",p); add(inv,"groups","CHEST",p); add(inv,"analytics","CLOCK",p); add(inv,"settings","COMPASS",p); p.openInventory(inv); }
    /**
     * A missing slot key falls back to slot 10. %player% is replaced in the name and in both lore
     * lines. For example, profile with no name message shows "&fprofile".
     */
    void add(Inventory inv,String key,String def,Player p){ inv.setItem(config.getInt("gui.items."+key+".slot",10), item(mat("gui.items."+key+".material",def), fmt("gui.item."+key+".name","&f"+key).replace("%player%",p.getName()), Arrays.asList(fmt("gui.item."+key+".lore.1","&7Click.").replace("%player%",p.getName()), fmt("gui.item."+key+".lore.2","&8/endchat").replace("%player%",p.getName())))); }
    /**
     * One filler ItemStack is put into slots 0 to size-1. Any exception is swallowed, so the
     * inventory may end up only partly filled.
     */
    void fill(Inventory inv){ try{ ItemStack f=item(mat("gui.filler.material","GRAY_STAINED_GLASS_PANE")," ",Collections.emptyList()); for(int i=0;i<config.getInt("gui.size",27);i++) inv.setItem(i,f);}catch(Throwable ignored){} }
    /**
     * The value is uppercased with Locale.ROOT, so "anvil" resolves to ANVIL. A name that
     * Material.valueOf rejects gives NETHER_STAR instead.
     */
    Material mat(String path,String def){ try{return Material.valueOf(config.getString(path,def).toUpperCase(Locale.ROOT));}catch(Exception e){return Material.NETHER_STAR;}}
    /**
     * If getItemMeta returns null, the plain item is returned with no name or lore. Each lore line
     * is colour-translated on its own.
     */
    ItemStack item(Material mat, String name, List<String> lore){ ItemStack it=new ItemStack(mat); try{ ItemMeta meta=it.getItemMeta(); if(meta!=null){ meta.setDisplayName(Text.color(name)); List<String> l=new ArrayList<String>(); for(String s:lore) l.add(Text.color(s)); meta.setLore(l); it.setItemMeta(meta);} }catch(Throwable ignored){} return it; }
    /**
     * Matching is by title text alone, and the click is cancelled before the clicker is checked,
     * so no item can be moved in the panel. Keys are checked in array order and a later match
     * overwrites an earlier one: with groups and analytics both on slot 14, analytics runs. The
     * default of -1 means an unset slot never matches. An empty action does nothing and leaves the
     * panel open. Otherwise the inventory is closed before the command is dispatched.
     */
    @EventHandler public void click(InventoryClickEvent e){ try{ if(e.getInventory()==null) return; String title=title(e); if(!fmt("gui.title.main","&5&lEndChat GUI").equals(title)) return; e.setCancelled(true); if(!(e.getWhoClicked() instanceof Player)) return; Player p=(Player)e.getWhoClicked(); int slot=e.getRawSlot(); String action=null; for(String key:new String[]{"punishments","reports","profile","groups","analytics","settings"}) if(slot==config.getInt("gui.items."+key+".slot",-1)) action=key; if(action==null) return; String cmd=config.getString("gui.click-actions."+action,"").replace("%player%",p.getName()); if(cmd.length()>0){ p.closeInventory(); Bukkit.dispatchCommand(p,cmd);} }catch(Throwable ignored){} }
    // Looks up the view title reflectively, falling back to the inventory's own title, or "" if neither is available.
    String title(InventoryClickEvent e){ try{ Object view=e.getClass().getMethod("getView").invoke(e); return String.valueOf(view.getClass().getMethod("getTitle").invoke(view)); }catch(Throwable ignored){} try{ Inventory inv=e.getInventory(); return String.valueOf(inv.getClass().getMethod("getTitle").invoke(inv)); }catch(Throwable ignored2){} return "";}
    /**
     * Sends two lines through the messages API, and each line can be overridden by its key.
     */
    void textPanel(CommandSender s){ api.messages().line(s,"gui.text-fallback.1","&dEndChat GUI text fallback"); api.messages().line(s,"gui.text-fallback.2","&7Use &f/endchatgui &7to open the inventory GUI. If it does not open, check &fgui.inventory.enabled&7."); }
}
