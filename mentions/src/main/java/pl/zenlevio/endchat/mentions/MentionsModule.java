/*
 * Adds @name mentions and permission-gated custom tags to chat, with a per-player on/off flag,
 * counters and the last received mention kept in data/mentions.yml. onLoad must run first: it
 * stores the API and the data file that every other method reads, writes config defaults and
 * registers placeholders over the same per-UUID keys. onEnable then hooks the chat handler, which
 * delivers notifications and updates counters, and the two commands, which toggle the flag or show
 * the last mention. An in-memory cooldown map keyed by sender UUID limits how often one sender can
 * trigger deliveries.
 */
package pl.zenlevio.endchat.mentions;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import pl.zenlevio.endchat.api.EndChatAPI;
import pl.zenlevio.endchat.api.EndChatEventBus;
import pl.zenlevio.endchat.api.EndChatModule;
import pl.zenlevio.endchat.api.event.EndChatMentionEvent;
import pl.zenlevio.endchat.core.Text;
import pl.zenlevio.endchat.core.YamlFile;

public class MentionsModule implements EndChatModule, Listener, CommandExecutor {
    /**
     * cooldown holds the millisecond time of each sender's last accepted mention; it is a
     * concurrent map because the chat handler runs off the main thread.
     */
    EndChatAPI api; YamlFile data; Map<UUID, Long> cooldown = new ConcurrentHashMap<>();
    public String getName(){return "Mentions";} public String getVersion(){return "2.3.5";}
    /**
     * Every default is written as a string, including booleans and numbers, and is read back
     * through getBoolean or getInt; for each custom tag the middle key segment is the tag name
     * that the chat handler later recovers.
     */
    public void onLoad(EndChatAPI api){this.api=api;data=api.configs().file("data/mentions.yml");YamlFile c=api.configs().file("mentions.yml");api.configs().file("messages.yml");c.setDefault("mentions.enabled","true","Enable @player mentions.");c.setDefault("mentions.cooldown-seconds","10","Cooldown between mention messages.");c.setDefault("mentions.highlight-format","&d@%player%","Future chat highlight format for mentions.");c.setDefault("mentions.notify-title","true","If true, mention notification title can be sent through notifications.yml.");c.setDefault("mentions.notify-sound","true","If true, mention notification sound can be sent through notifications.yml.");c.setDefault("custom-tags.staff.trigger","@staff","Custom mention trigger.");c.setDefault("custom-tags.staff.use-permission","endchat.mention.use.staff","Permission required to use this tag.");c.setDefault("custom-tags.staff.receive-permission","endchat.mention.receive.staff","Players with this permission receive the tag notification.");c.setDefault("custom-tags.kupa.trigger","@kupa","Example custom mention tag. Rename or delete it.");c.setDefault("custom-tags.kupa.use-permission","endchat.mention.use.kupa","Permission required to use @kupa.");c.setDefault("custom-tags.kupa.receive-permission","endchat.mention.receive.kupa","Who receives @kupa notifications.");
        // A null player yields the fallback value, and a missing enabled key counts as true, so
        // players who never toggled show as able to receive mentions.
        api.placeholders().register("mentions_enabled", p->p==null?"false":(data.getBoolean(p.getUniqueId()+".enabled",true)?"true":"false"));api.placeholders().register("mentions_received", p->p==null?"0":data.getString(p.getUniqueId()+".received","0"));api.placeholders().register("mentions_sent", p->p==null?"0":data.getString(p.getUniqueId()+".sent","0"));api.placeholders().register("can_receive_mentions", p->p==null?"false":(data.getBoolean(p.getUniqueId()+".enabled",true)?"true":"false"));api.placeholders().register("last_mention_from", p->p==null?"":data.getString(p.getUniqueId()+".last.from",""));}
    /**
     * If the plugin does not declare a command, the setExecutor call throws; that is swallowed so
     * the other command is still hooked.
     */
    public void onEnable(){Bukkit.getPluginManager().registerEvents(this,api.plugin()); for(String c: new String[]{"mentions","mentionhistory"}) try{api.plugin().getCommand(c).setExecutor(this);}catch(Throwable ignored){}}
    public void onDisable(){}
    /**
     * A missing or unparsable counter reads as 0; inc reads, adds one and writes back (stored "4"
     * becomes "5"), synchronized so two chat threads calling it cannot both read the same value.
     */
    int get(UUID u,String p){try{return Integer.parseInt(data.getString(u+"."+p,"0"));}catch(Exception e){return 0;}} synchronized void inc(UUID u,String p){data.set(u+"."+p,String.valueOf(get(u,p)+1));}
    String msg(String k,String fb){return Text.color(api.configs().file("messages.yml").getString(k,fb));}
    /**
     * format replaces each %key% token and then colours the text, and a missing key shows a
     * visible "Missing message" line; map pairs its arguments, dropping an odd trailing one, so
     * map("a","1","b") gives {a=1}.
     */
    String format(String key,Map<String,String> ph){String raw=api.configs().file("messages.yml").getString(key,"&cMissing message: "+key); for(Map.Entry<String,String> e:ph.entrySet()) raw=raw.replace("%"+e.getKey()+"%",e.getValue()); return Text.color(raw);} Map<String,String> map(String... v){Map<String,String> m=new HashMap<>();for(int i=0;i+1<v.length;i+=2)m.put(v[i],v[i+1]);return m;}
    /**
     * mentionhistory reports the stored sender and message, treating an empty last.from as no
     * history; any other command flips the enabled flag, and because a missing flag reads as true,
     * the first use disables mentions.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){ if(!(sender instanceof Player p)){api.messages().send(sender,"player-only","&cOnly players can use this command.");return true;} if(cmd.getName().equalsIgnoreCase("mentionhistory")){ if(data.getString(p.getUniqueId()+".last.from","").isEmpty()) api.messages().send(sender,"mentions.history-empty","&7You have no mention history yet."); else sender.sendMessage(format("mentions.history",map("sender",data.getString(p.getUniqueId()+".last.from","none"),"message",data.getString(p.getUniqueId()+".last.message","none")))); return true;} boolean enabled = !data.getBoolean(p.getUniqueId()+".enabled",true); data.set(p.getUniqueId()+".enabled",String.valueOf(enabled)); p.sendMessage(format("mentions.toggled",map("state",enabled?"enabled":"disabled"))); return true; }
    /**
     * With a 10 second cooldown and a last mention at t=0, a mention at t=4000 ms is refused
     * because 4000 < 10000, and the stored time stays at 0; a passing check, including one passed
     * through the bypass permission, resets the stored time to now.
     */
    boolean onCooldown(Player p){int s=api.configs().file("mentions.yml").getInt("mentions.cooldown-seconds",10);long now=System.currentTimeMillis();if(cooldown.containsKey(p.getUniqueId()) && now-cooldown.get(p.getUniqueId())<s*1000L && !p.hasPermission("endchat.bypass.mentioncooldown")){p.sendMessage(msg("mentions.cooldown","&cPlease wait before using another mention."));return true;}cooldown.put(p.getUniqueId(),now);return false;}

    /**
     * Runs after the handlers that block chat (mute, filters, rules), and skips a message one of
     * them cancelled, but before group chat takes its messages.
     */
    @EventHandler(priority=EventPriority.HIGH) public void chat(AsyncPlayerChatEvent e){
        // any records whether at least one delivery has happened, and later checks read it to
        // decide whether the cooldown still needs testing.
        if(!api.configs().file("mentions.yml").getBoolean("mentions.enabled",true)||e.isCancelled())return; String m=e.getMessage(); boolean any=false;
        // The notification values are reused across recipients, so later entries overwrite
        // "player" and "tag".
        Map<String,String> vars=new HashMap<>(); vars.put("sender",e.getPlayer().getName()); vars.put("message",m);
        // The cooldown is checked only before the first delivery, so one message that mentions
        // several players costs a single cooldown. A blocked check returns from the whole handler,
        // which also skips custom tags. A name counts only when no letter, digit or underscore
        // follows it, so "@Alice" does not mention Ali.
        for(Player on: Bukkit.getOnlinePlayers()) if(Pattern.compile("(?i)@"+Pattern.quote(on.getName())+"(?!\\w)").matcher(m).find() && data.getBoolean(on.getUniqueId()+".enabled",true)){ if(!any&&onCooldown(e.getPlayer()))return; any=true; vars.put("player",on.getName()); api.notifications().send(on,"mention",vars); on.sendMessage(format("mentions.player-received",map("player",on.getName(),"sender",e.getPlayer().getName(),"message",m))); inc(on.getUniqueId(),"received"); data.set(on.getUniqueId()+".last.from",e.getPlayer().getName()); data.set(on.getUniqueId()+".last.message",m); EndChatEventBus.fire(new EndChatMentionEvent(e.getPlayer().getName(),on.getName(),"player",m)); }
        // The sent counter rises at most once per message and counts only player mentions, because
        // custom tags are handled after this line.
        if(any)inc(e.getPlayer().getUniqueId(),"sent");
        // Tag triggers match as a case-insensitive substring with no boundary check, so
        // "@staffing" fires "@staff". A sender without the use permission gets a refusal, and that
        // tag is skipped. any becomes true once a permitted tag passes its cooldown check, even
        // when nobody holds the receive permission, so later tags skip the check. The sender is
        // notified too when holding the receive permission.
        YamlFile c=api.configs().file("mentions.yml");
        // tag name is the part between "custom-tags." and ".trigger"
        for(String k:c.keys()) if(k.startsWith("custom-tags.")&&k.endsWith(".trigger")){String tag=k.substring("custom-tags.".length(),k.length()-".trigger".length());String trig=c.getString(k,""); if(trig.length()>0&&m.toLowerCase().contains(trig.toLowerCase())){ String use=c.getString("custom-tags."+tag+".use-permission","endchat.mention.use."+tag); if(e.getPlayer().hasPermission(use)){ if(!any&&onCooldown(e.getPlayer()))return; String rec=c.getString("custom-tags."+tag+".receive-permission","endchat.mention.receive."+tag);for(Player p:Bukkit.getOnlinePlayers())if(p.hasPermission(rec)&&data.getBoolean(p.getUniqueId()+".enabled",true)){ vars.put("tag",tag); api.notifications().send(p,"mention",vars); p.sendMessage(format("mentions.tag-received",map("tag",trig,"sender",e.getPlayer().getName(),"message",m))); inc(p.getUniqueId(),"received"); EndChatEventBus.fire(new EndChatMentionEvent(e.getPlayer().getName(),p.getName(),tag,m));}any=true;}else e.getPlayer().sendMessage(format("mentions.no-permission-tag",map("tag",trig)));}}
    }
}
