/*
 * Adds chat utilities to the EndChat plugin as a loadable module. onLoad writes default settings
 * into utility.yml and registers placeholders backed by a per-player data file. onEnable then
 * hooks the chat and join listeners and routes a set of commands to one executor. Per-player
 * toggles such as streamer mode, rules acceptance and notification choices are stored as string
 * values under the player's UUID in data/utility.yml, and the placeholders and the chat handler
 * read them back. Settings are looked up again on each use, so edits to utility.yml,
 * moderation.yml or messages.yml take effect on the next call. onLoad must run before onEnable,
 * because onEnable uses the api that onLoad saves.
 */
package pl.zenlevio.endchat.utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;

import pl.zenlevio.endchat.api.EndChatAPI;
import pl.zenlevio.endchat.api.EndChatModule;
import pl.zenlevio.endchat.core.Text;
import pl.zenlevio.endchat.core.YamlFile;

/**
 * One instance serves as module, event listener and command executor, so all commands and events
 * share the api and data fields set in onLoad.
 */
public class UtilityModule implements EndChatModule, Listener, CommandExecutor {
    EndChatAPI api;
    /**
     * Per-player state file; its keys are '<uuid>.streamer', '<uuid>.rules' and
     * '<uuid>.notify.<type>', each holding the text true or false.
     */
    YamlFile data;
    @Override public String getName(){return "Utility";}
    @Override public String getVersion(){return "2.3.5";}
    /**
     * Defaults are written with setDefault, every value as a string, even those read later with
     * getBoolean or getInt.
     */
    @Override
    public void onLoad(EndChatAPI api){
        this.api=api;
        data=api.configs().file("data/utility.yml");
        YamlFile f=api.configs().file("utility.yml");
        f.setDefault("rules.require-acceptance","false","If true, players must use /rulesaccept before chatting.");
        f.setDefault("rules.text","Be respectful; no spam; no advertising.","Rules text used by messages.utility.rules through %rules%.");
        f.setDefault("join-motd.enabled","true","Send chat MOTD on join.");
        f.setDefault("announcements.enabled","true","Enable /announce command broadcasts.");
        f.setDefault("maintenance-chat.enabled","false","If true, only staff can chat. This mirrors moderation maintenance mode when toggled.");
        f.setDefault("emoji.enabled","true","Enable emoji replacement in chat.");
        // Every key under emoji. other than enabled is a literal token, and the chat handler
        // replaces each occurrence of that token with its value, so more keys of this shape add
        // more replacements.
        f.setDefault("emoji.:heart:","\u2764","Emoji replacement example.");
        f.setDefault("emoji.:fire:","\uD83D\uDD25","Emoji replacement example.");
        f.setDefault("admin-presets.current","normal","Preset name: relaxed, normal, strict, raid.");
        // These slowmode values are what applyPreset copies into moderation.yml for the chosen
        // preset name.
        f.setDefault("admin-presets.relaxed.slowmode","0","Relaxed preset slowmode seconds.");
        f.setDefault("admin-presets.normal.slowmode","3","Normal preset slowmode seconds.");
        f.setDefault("admin-presets.strict.slowmode","6","Strict preset slowmode seconds.");
        f.setDefault("admin-presets.raid.slowmode","10","Raid preset slowmode seconds.");
        f.setDefault("cleanup.logs-days","14","Cleanup threshold for old logs and generated web files.");
        f.setDefault("chat-search.max-results","10","Maximum results returned by /chatsearch.");
        // A null player or a missing key yields false, and the data file is read on every resolve,
        // so a toggle shows up at once.
        api.placeholders().register("streamer_mode",p->p!=null&&data.getBoolean(p.getUniqueId()+".streamer",false)?"true":"false");
        api.placeholders().register("rules_accepted",p->p!=null&&data.getBoolean(p.getUniqueId()+".rules",false)?"true":"false");
        // The notify placeholders return the stored text as is, and return true when the player is
        // null or has never set that type.
        api.placeholders().register("notify_title",p->p==null?"true":data.getString(p.getUniqueId()+".notify.title","true"));
        api.placeholders().register("notify_actionbar",p->p==null?"true":data.getString(p.getUniqueId()+".notify.actionbar","true"));
        api.placeholders().register("notify_sound",p->p==null?"true":data.getString(p.getUniqueId()+".notify.sound","true"));
        api.placeholders().register("notify_bossbar",p->p==null?"true":data.getString(p.getUniqueId()+".notify.bossbar","true"));
        // Reads utility.yml afresh on each resolve instead of caching, so it matches what
        // applyPreset last wrote.
        api.placeholders().register("admin_preset",p->api.configs().file("utility.yml").getString("admin-presets.current","normal"));
    }
    /**
     * Commands absent from the plugin's command table return null from getCommand and are skipped,
     * so only declared ones get this executor.
     */
    @Override public void onEnable(){Bukkit.getPluginManager().registerEvents(this,api.plugin()); for(String c:new String[]{"streamermode","rules","rulesaccept","notify","endchatdebug","faq","announce","maintenancechat","chatsearch","endcleanup","preset","placeholderspy"}) if(api.plugin().getCommand(c)!=null) api.plugin().getCommand(c).setExecutor(this);}
    @Override public void onDisable(){}
    /**
     * The prefix is coloured separately and put in front of replies and usage messages by the
     * callers; it is read from messages.yml on each call.
     */
    String prefix(){return color(api.configs().file("messages.yml").getString("prefix","&5EndChat &8\u00bb &7"));}
    String color(String s){return Text.color(s);} 
    String raw(String key,String fallback){return api.configs().file("messages.yml").getString(key,fallback);}
    String msg(String key,String fallback){return color(raw(key,fallback));}
    /**
     * pairs are read two at a time as placeholder name and value, and a trailing odd entry is
     * ignored; for example, the text 'Hi %player%' with pairs player, Steve gives 'Hi Steve'.
     * Colouring runs after substitution, so inserted values also go through Text.color.
     */
    String fmt(String key,String fallback,String...pairs){String v=raw(key,fallback); for(int i=0;i+1<pairs.length;i+=2) v=v.replace("%"+pairs[i]+"%",pairs[i+1]); return color(v);}
    void reply(CommandSender s,String key,String fallback,String...pairs){s.sendMessage(prefix()+fmt(key,fallback,pairs));}
    /**
     * Dispatch is by the registered command name, not the alias typed in l, and every branch
     * returns true, so Bukkit never prints the command's usage text.
     */
    @Override public boolean onCommand(CommandSender s,Command c,String l,String[] a){
        String n=c.getName().toLowerCase();
        // Flips the stored flag; a missing key counts as false, so the first use enables streamer
        // mode.
        if(n.equals("streamermode")){ if(!(s instanceof Player p)){s.sendMessage(msg("player-only","&cOnly players can use this command."));return true;} boolean v=!data.getBoolean(p.getUniqueId()+".streamer",false); data.set(p.getUniqueId()+".streamer",String.valueOf(v)); reply(s,"utility.streamer-mode","&7Streamer mode is now &f%state%&7.","state",v?"enabled":"disabled"); return true;}
        if(n.equals("rules")){ reply(s,"utility.rules","&5&lRules &8\u00bb &7%rules%","rules",api.configs().file("utility.yml").getString("rules.text","Be respectful.")); return true;}
        if(n.equals("rulesaccept")){ if(!(s instanceof Player p)){s.sendMessage(msg("player-only","&cOnly players can use this command."));return true;} data.set(p.getUniqueId()+".rules","true"); reply(s,"utility.rules-accepted","&aRules accepted."); return true;}
        // Only on or true, in any case, turn a type on, and any other second word turns it off.
        // The type word is lowercased and stored as given, but only title, actionbar, sound and
        // bossbar are read back by the placeholders.
        if(n.equals("notify")){ if(!(s instanceof Player p)){s.sendMessage(msg("player-only","&cOnly players can use this command."));return true;} if(a.length<2){s.sendMessage(prefix()+msg("utility.notify-usage","&cUsage: &f/notify <title|actionbar|sound|bossbar> <on|off>"));return true;} boolean o=a[1].equalsIgnoreCase("on")||a[1].equalsIgnoreCase("true"); data.set(p.getUniqueId()+".notify."+a[0].toLowerCase(),String.valueOf(o)); reply(s,"utility.notify-updated","&7Updated &f%type% &7to &f%state%&7.","type",a[0].toLowerCase(),"state",o?"on":"off"); return true;}
        // The console copy of an announcement has its colour codes stripped.
        if(n.equals("announce")){ String m=String.join(" ",a); if(m.isEmpty()){s.sendMessage(prefix()+msg("utility.announce-usage","&cUsage: &f/announce <message>"));return true;} String out=fmt("utility.announcement-format","&5&lAnnouncement &8\u00bb &f%message%","message",m); for(var p:Bukkit.getOnlinePlayers()) p.sendMessage(out); Bukkit.getLogger().info(out.replaceAll("\u00a7[0-9A-FK-ORa-fk-or]","")); return true;}
        // Toggles chat.maintenance in moderation.yml rather than maintenance-chat.enabled in
        // utility.yml; a missing key counts as off, so the first use turns it on.
        if(n.equals("maintenancechat")){ YamlFile mf=api.configs().file("moderation.yml"); boolean v=!mf.getBoolean("chat.maintenance",false); mf.set("chat.maintenance",String.valueOf(v)); s.sendMessage(prefix()+msg(v?"utility.maintenance-enabled":"utility.maintenance-disabled",v?"&cMaintenance chat enabled.":"&aMaintenance chat disabled.")); return true;}
        // The name is lowercased and passed on without a check against the four preset names;
        // applyPreset decides what an unknown name does.
        if(n.equals("preset")){ if(a.length<1){s.sendMessage(prefix()+msg("utility.preset-usage","&cUsage: &f/preset <relaxed|normal|strict|raid>"));return true;} applyPreset(a[0].toLowerCase()); reply(s,"utility.preset-applied","&aApplied preset &f%preset%&a.","preset",a[0].toLowerCase()); return true;}
        // setDefault runs on each use so that faq.yml has the home answer before it is read.
        if(n.equals("faq")){ YamlFile f=api.configs().file("faq.yml"); f.setDefault("faq.home","Use /sethome and /home.","AutoFAQ answer for home questions."); reply(s,"utility.faq","&dFAQ &8\u00bb &7%answer%","answer",f.getString("faq.home","Use /sethome and /home.")); return true;}
        if(n.equals("chatsearch")){ search(s,a); return true;}
        if(n.equals("endcleanup")){ cleanup(s); return true;}
        // When a player argument is given it replaces the sender, and if no online player has that
        // exact name, resolution gets null. The id loses the endchat_ prefix and the percent
        // signs, so %endchat_streamer_mode% becomes streamer_mode.
        if(n.equals("placeholderspy")){ if(a.length<1){s.sendMessage(prefix()+msg("utility.placeholder-usage","&cUsage: &f/placeholderspy <placeholder> [player]"));return true;} Player p=s instanceof Player pl?pl:null; if(a.length>1)p=Bukkit.getPlayerExact(a[1]); String id=a[0].replace("%endchat_","").replace("%",""); reply(s,"utility.placeholder-result","&f%id% &8= &d%value%","id",id,"value",api.placeholders().resolve(p,id)); return true;}
        if(n.equals("endchatdebug")){ reply(s,"utility.debug","&5EndChat Debug &8\u00bb &7modules=%modules%, placeholders=%placeholders%, preset=%preset%","modules",String.valueOf(api.modules().all().size()),"placeholders",String.valueOf(api.placeholders().ids().size()),"preset",api.configs().file("utility.yml").getString("admin-presets.current","normal")); return true;}
        // Names not matched above end here with no reply.
        return true;
    }
    /**
     * Slowmode comes from admin-presets.<name>.slowmode, falling back to 10 for raid and 3
     * otherwise, so an unknown name still sets slowmode 3. Only raid and relaxed change raid mode
     * and the caps percent; normal and strict leave whatever a previous preset set.
     */
    void applyPreset(String p){ YamlFile u=api.configs().file("utility.yml"); YamlFile m=api.configs().file("moderation.yml"); u.set("admin-presets.current",p); m.set("chat.slowmode-seconds",u.getString("admin-presets."+p+".slowmode",p.equals("raid")?"10":"3")); if(p.equals("raid")){m.set("raidmode.enabled","true"); m.set("filters.block-caps.percent","55");} if(p.equals("relaxed")){m.set("raidmode.enabled","false"); m.set("filters.block-caps.percent","90");} }
    // Only the last 500 lines of the chat log are searched.
    void search(CommandSender s,String[] a){ if(a.length<1){s.sendMessage(prefix()+msg("utility.search-usage","&cUsage: &f/chatsearch <text>"));return;} String q=String.join(" ",a).toLowerCase(); File f=new File(api.dataFolder(),"logs/chat.log"); int max=api.configs().file("utility.yml").getInt("chat-search.max-results",10); int found=0; s.sendMessage(prefix()+fmt("utility.search-header","&5&lChat Search &8\u00bb &7Query: &f%query%","query",q)); if(!f.exists()){s.sendMessage(prefix()+msg("utility.search-no-log","&7No chat log found yet."));return;} try{var lines=Files.readAllLines(f.toPath(),StandardCharsets.UTF_8); for(int i=Math.max(0,lines.size()-500);i<lines.size();i++){String line=lines.get(i); if(line.toLowerCase().contains(q)){s.sendMessage(fmt("utility.search-line","&8- &7%line%","line",line)); if(++found>=max)break;}} if(found==0)s.sendMessage(prefix()+msg("utility.search-no-results","&7No results.")); }catch(Exception e){s.sendMessage(prefix()+fmt("utility.search-failed","&cSearch failed: &f%error%","error",e.getMessage()));}}
    /**
     * The cutoff is the current time minus days times 86400000 ms, so 14 days reaches
     * 1,209,600,000 ms back. Only plain files directly inside logs and web are considered:
     * subfolders are not entered, a missing folder gives null from listFiles and is skipped, and a
     * file whose delete fails is not counted.
     */
    void cleanup(CommandSender s){ int removed=0; long days=api.configs().file("utility.yml").getInt("cleanup.logs-days",14); long old=System.currentTimeMillis()-days*86400000L; File[] dirs={new File(api.dataFolder(),"logs"),new File(api.dataFolder(),"web")}; for(File d:dirs){ File[] fs=d.listFiles(); if(fs==null)continue; for(File f:fs){ if(f.isFile()&&f.lastModified()<old&&f.delete())removed++; } } reply(s,"utility.cleanup-done","&aCleanup completed. Removed files: &f%count%","count",String.valueOf(removed)); }
    /**
     * Sent without the prefix, and only when join-motd.enabled is true or missing.
     */
    @EventHandler public void join(PlayerJoinEvent e){ if(api.configs().file("utility.yml").getBoolean("join-motd.enabled",true)) e.getPlayer().sendMessage(fmt("utility.join-motd","&5Welcome &f%player% &7to the server!","player",e.getPlayer().getName())); }
    /**
     * Runs on the async chat thread. The rules gate comes first and cancels the message before any
     * emoji work, and players with endchat.bypass.rules skip it. Emoji replacements are applied in
     * the order f.keys() returns them, each working on the result of the one before.
     */
    @EventHandler public void chat(AsyncPlayerChatEvent e){ YamlFile f=api.configs().file("utility.yml"); if(f.getBoolean("rules.require-acceptance",false)&&!data.getBoolean(e.getPlayer().getUniqueId()+".rules",false)&&!e.getPlayer().hasPermission("endchat.bypass.rules")){e.setCancelled(true); e.getPlayer().sendMessage(prefix()+msg("utility.must-accept-rules","&cYou must accept rules first: /rulesaccept"));return;} if(f.getBoolean("emoji.enabled",true)){String m=e.getMessage(); for(String k:f.keys()) if(k.startsWith("emoji.") ){String from=k.substring("emoji.".length()); if(!from.equals("enabled"))m=m.replace(from,f.getString(k,from));} e.setMessage(m);} }
}
