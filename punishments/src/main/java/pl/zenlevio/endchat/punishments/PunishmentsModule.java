/*
 * Runs the plugin's punishment system: ban, IP ban, mute, shadow mute, warn, kick, note and
 * history commands, all kept as flat keys in one YAML data file. onLoad fills in configuration and
 * notification defaults and registers placeholders. onEnable must come after it, because it uses
 * the saved api and config to register listeners, command executors and the repeating expiry
 * sweep. Each command goes through onCommand, which strips the silent flag, resolves the target to
 * a UUID, writes the punishment under that UUID and a lowercase-name mirror, fires bus events,
 * notifies the target and reports to staff. The three event handlers read the same keys to refuse
 * logins, cancel or hide chat and block listed commands.
 */
package pl.zenlevio.endchat.punishments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import pl.zenlevio.endchat.api.EndChatAPI;
import pl.zenlevio.endchat.api.EndChatEventBus;
import pl.zenlevio.endchat.api.EndChatModule;
import pl.zenlevio.endchat.api.event.EndChatBanEvent;
import pl.zenlevio.endchat.api.event.EndChatMuteEvent;
import pl.zenlevio.endchat.api.event.EndChatPunishEvent;
import pl.zenlevio.endchat.api.event.EndChatUnpunishEvent;
import pl.zenlevio.endchat.api.event.EndChatWarnEvent;
import pl.zenlevio.endchat.core.Text;
import pl.zenlevio.endchat.core.YamlFile;

public class PunishmentsModule implements EndChatModule, Listener, CommandExecutor {
    /**
     * data holds punishments under keys such as "<uuid>.ban.until", "name.<lowercase
     * name>.mute.reason", "ip.<address>.until" and "staff.<sender>.bans", and config holds the
     * punishments.yml settings. Both are set in onLoad and used by every later method. An "until"
     * value of -1 means permanent, 0 means none or cleared, and any other value is an end time in
     * epoch milliseconds.
     */
    EndChatAPI api; YamlFile data; YamlFile config;

    @Override public String getName(){return "Punishments";}
    @Override public String getVersion(){return "2.3.5";}

    /**
     * Result of parseArgs. rest keeps the target as its first element, so callers read a[0] as the
     * target and a[1] onward as duration and reason.
     */
    static class ParsedArgs { boolean silent; String target; String[] rest; }

    @Override
    public void onLoad(EndChatAPI api){
        // Stored first because the placeholder lambdas and every later method reach the data,
        // config and message services through it.
        this.api=api;
        data=api.configs().file("data/punishments.yml");
        config=api.configs().file("punishments.yml");
        // Each setting read later is also given the same fallback again at the call site, so a
        // missing entry behaves like its default here.
        config.setDefault("scheduler.cleanup-expired-on-start","true","If true, expired temporary punishments are removed when the module starts.");
        config.setDefault("scheduler.cleanup-interval-seconds","60","How often EndChat scans for expired temporary punishments.");
        config.setDefault("ban.broadcast","false","Broadcast public ban actions when not using -s.");
        config.setDefault("ban.kick-online-target","true","Kick online targets immediately when they are banned.");
        config.setDefault("ban.kick-delay-ticks","1","Delay in ticks before kicking an online target after ban data is saved.");
        config.setDefault("banip.hide-ip-in-messages","true","If true, staff messages avoid displaying raw IPs where possible.");
        config.setDefault("mute.blocked-commands","msg,tell,w,reply,me","Commands blocked while muted.");
        config.setDefault("mute.block-commands-enabled","true","Enable blocked commands while muted.");
        config.setDefault("mute.notify-on-chat-attempt","true","Send muted message when muted player tries to chat.");
        config.setDefault("shadowmute.echo-to-self","true","Shadowmuted players see their own messages.");
        config.setDefault("warn.auto-expire-days","30","Number of days after which warning placeholders can ignore warnings in future builds.");
        config.setDefault("warn.escalation.enabled","true","If true, configured warning thresholds execute actions.");
        config.setDefault("warn.escalation.execute-as-console","true","If true, warning escalation actions run from console.");
        // The number after "warn.escalation." is matched exactly against the warn count by
        // runWarnEscalation. These actions therefore run when a player reaches exactly 3 or 5
        // warnings, not at every warning above that.
        config.setDefault("warn.escalation.3","tempmute %player% 30m Too many warnings","Command action when player reaches 3 active warns. Use %player%, %total%, %reason%, %staff%. Empty disables.");
        config.setDefault("warn.escalation.5","tempban %player% 1d Too many warnings","Command action when player reaches 5 active warns. Empty disables.");
        config.setDefault("silent.flag","-s","Flag placed directly after command to make punishment silent, e.g. /ban -s Player reason.");
        config.setDefault("silent.staff-permission","endchat.staff.alert","Players with this permission receive silent punishment alerts.");
        config.setDefault("silent.console-log","true","Log silent punishments to console/log files.");
        config.setDefault("kick.broadcast","false","Broadcast public kicks when not using -s.");
        config.setDefault("kick.allow-self","false","Allow players to kick themselves.");
        config.setDefault("templates.spam.duration","10m","Example punishment template duration.");
        config.setDefault("templates.ads.duration","1h","Example punishment template duration.");
        // Each id here is one that notifyOnline or silentStaff later passes to
        // api.notifications().send.
        YamlFile n=api.configs().file("notifications.yml");
        defaultNotification(n,"punishment-warn","&e&lWarning","&7Reason: &f%reason%","ENTITY_EXPERIENCE_ORB_PICKUP",true,true,true,false);
        defaultNotification(n,"punishment-mute","&c&lMuted","&7Reason: &f%reason%","ENTITY_VILLAGER_NO",true,true,true,false);
        defaultNotification(n,"punishment-ban","&c&lBanned","&7Reason: &f%reason%","ENTITY_WITHER_SPAWN",true,true,true,false);
        defaultNotification(n,"punishment-kick","&c&lKicked","&7Reason: &f%reason%","ENTITY_ENDERMAN_TELEPORT",true,true,true,false);
        defaultNotification(n,"silent-punishment","&5&lSilent punishment","&f%player% &7-> &f%type%","BLOCK_NOTE_BLOCK_PLING",false,true,true,false);

        // Counts only keys under the player's UUID, so warnings that exist only under the name
        // mirror are not included. A null player yields "0".
        api.placeholders().register("warns", p -> p==null ? "0" : String.valueOf(count(p.getUniqueId()+".warn.")));
        api.placeholders().register("muted", p -> p!=null && active(p.getUniqueId()+".mute.until") ? "true" : "false");
        api.placeholders().register("shadowmuted", p -> p!=null && data.getBoolean(p.getUniqueId()+".shadowmute", false) ? "true" : "false");
        // Checks the UUID key and then the name mirror, so a ban stored only under a name still
        // shows as banned.
        api.placeholders().register("banned", p -> p!=null && (active(p.getUniqueId()+".ban.until") || active("name."+p.getName().toLowerCase()+".ban.until")) ? "true" : "false");
        // The nested lookup makes the UUID entry win and falls back to the name mirror only when
        // the UUID key is absent. mute_until and ban_until below resolve the same way.
        api.placeholders().register("mute_reason", p -> p==null ? "" : data.getString(p.getUniqueId()+".mute.reason", data.getString("name."+p.getName().toLowerCase()+".mute.reason", "")));
        api.placeholders().register("mute_until", p -> p==null ? "" : formatUntil(data.getLong(p.getUniqueId()+".mute.until", data.getLong("name."+p.getName().toLowerCase()+".mute.until", 0))));
        api.placeholders().register("ban_until", p -> p==null ? "" : formatUntil(data.getLong(p.getUniqueId()+".ban.until", data.getLong("name."+p.getName().toLowerCase()+".ban.until", 0))));
        // Counts every active key from activePunishmentKeys, and that list holds both the UUID
        // copy and the name copy of each ban or mute issued by command.
        api.placeholders().register("active_punishments_total", p -> String.valueOf(activePunishmentKeys().size()));
        // Staff counters are keyed by the staff member's exact name, as staffCounter writes them,
        // not by UUID.
        api.placeholders().register("staff_bans", p -> p==null ? "0" : String.valueOf(data.getLong("staff."+p.getName()+".bans",0)));
        api.placeholders().register("staff_mutes", p -> p==null ? "0" : String.valueOf(data.getLong("staff."+p.getName()+".mutes",0)));
        api.placeholders().register("staff_warns", p -> p==null ? "0" : String.valueOf(data.getLong("staff."+p.getName()+".warns",0)));
        api.placeholders().register("staff_kicks", p -> p==null ? "0" : String.valueOf(data.getLong("staff."+p.getName()+".kicks",0)));
    }

    /**
     * Writes nine keys for one notification id: enable flags and texts for title, action bar,
     * sound and boss bar. The action bar and boss bar texts default to %message%, which
     * notifyOnline and silentStaff put in the context.
     */
    private void defaultNotification(YamlFile n,String id,String title,String subtitle,String sound,boolean titleEnabled,boolean actionEnabled,boolean soundEnabled,boolean bossbarEnabled){
        n.setDefault(id+".title.enabled",String.valueOf(titleEnabled),"Enable title for action: "+id);
        n.setDefault(id+".title.text",title,"Title text for action: "+id);
        n.setDefault(id+".title.subtitle",subtitle,"Subtitle text for action: "+id);
        n.setDefault(id+".actionbar.enabled",String.valueOf(actionEnabled),"Enable actionbar for action: "+id);
        n.setDefault(id+".actionbar.text","&7%message%","Actionbar text for action: "+id);
        n.setDefault(id+".sound.enabled",String.valueOf(soundEnabled),"Enable sound for action: "+id);
        n.setDefault(id+".sound.name",sound,"Bukkit sound enum name for action: "+id);
        n.setDefault(id+".bossbar.enabled",String.valueOf(bossbarEnabled),"Enable bossbar for action: "+id);
        n.setDefault(id+".bossbar.text","&5%message%","Bossbar text for action: "+id);
    }

    @Override
    public void onEnable(){
        Bukkit.getPluginManager().registerEvents(this,api.plugin());
        // Names the plugin does not declare are skipped inside reg, so such a command is left
        // without this executor and no error is raised.
        for(String c:new String[]{"ban","tempban","unban","banip","tempbanip","unbanip","mute","tempmute","unmute","shadowmute","warn","unwarn","history","note","activepunishments","kick"}) reg(c,this);
        // Running the sweep before the timer starts resets stale end times before any login check
        // reads them.
        if(config.getBoolean("scheduler.cleanup-expired-on-start",true)) cleanupExpired();
        // The first run waits 20*60 = 1200 ticks. The period is the configured seconds times 20,
        // with a floor of 20 ticks: 60 gives 1200 ticks, while 0 or a negative value gives 20
        // ticks.
        try{Bukkit.getScheduler().scheduleSyncRepeatingTask(api.plugin(), ()->cleanupExpired(), 20L*60L, Math.max(20L, config.getLong("scheduler.cleanup-interval-seconds",60)*20L));}catch(Throwable ignored){}
    }

    /**
     * getCommand returns null for a command the plugin does not declare. Any failure while setting
     * the executor is swallowed.
     */
    void reg(String name,CommandExecutor ex){try{ if(api.plugin().getCommand(name)!=null) api.plugin().getCommand(name).setExecutor(ex);}catch(Throwable ignored){}}
    @Override public void onDisable(){}

    /**
     * Turns a duration such as "10m" into an absolute end time: now plus the number times the
     * unit's milliseconds. Null, "perm" and "permanent" return -1. If the number part is not a
     * whole number, Long.parseLong throws NumberFormatException, and every caller catches that and
     * reports an invalid duration.
     */
    long parse(String s){
        if(s==null||s.equalsIgnoreCase("perm")||s.equalsIgnoreCase("permanent")) return -1;
        String x=s.trim().toLowerCase(Locale.ROOT); long mult=1000; String n=x;
        // Longer suffixes are tested before shorter ones within each unit. A bare "s" counts as
        // seconds only when the character before it is not a letter. For example, "30s" gives
        // 30000 ms, while "5mins" skips this branch and is read as 5 minutes. A plain "30" keeps
        // mult 1000 and so means 30 seconds.
        if(x.endsWith("seconds")){mult=1000;n=x.substring(0,x.length()-7);} else if(x.endsWith("second")){mult=1000;n=x.substring(0,x.length()-6);} else if(x.endsWith("secs")){mult=1000;n=x.substring(0,x.length()-4);} else if(x.endsWith("sec")){mult=1000;n=x.substring(0,x.length()-3);} else if(x.endsWith("s")&&x.length()>1&&!Character.isLetter(x.charAt(x.length()-2))){mult=1000;n=x.substring(0,x.length()-1);}
        else if(x.endsWith("minutes")){mult=60000;n=x.substring(0,x.length()-7);} else if(x.endsWith("minute")){mult=60000;n=x.substring(0,x.length()-6);} else if(x.endsWith("mins")){mult=60000;n=x.substring(0,x.length()-4);} else if(x.endsWith("min")){mult=60000;n=x.substring(0,x.length()-3);} else if(x.endsWith("m")){mult=60000;n=x.substring(0,x.length()-1);}
        else if(x.endsWith("hours")){mult=3600000;n=x.substring(0,x.length()-5);} else if(x.endsWith("hour")){mult=3600000;n=x.substring(0,x.length()-4);} else if(x.endsWith("hrs")){mult=3600000;n=x.substring(0,x.length()-3);} else if(x.endsWith("h")){mult=3600000;n=x.substring(0,x.length()-1);}
        else if(x.endsWith("days")){mult=86400000;n=x.substring(0,x.length()-4);} else if(x.endsWith("day")){mult=86400000;n=x.substring(0,x.length()-3);} else if(x.endsWith("d")){mult=86400000;n=x.substring(0,x.length()-1);}
        else if(x.endsWith("weeks")){mult=604800000;n=x.substring(0,x.length()-5);} else if(x.endsWith("week")){mult=604800000;n=x.substring(0,x.length()-4);} else if(x.endsWith("w")){mult=604800000;n=x.substring(0,x.length()-1);}
        // Example: "2h" when now is 1000000 gives 1000000 + 2*3600000 = 8201000.
        return System.currentTimeMillis()+Long.parseLong(n.trim())*mult;
    }
    /**
     * -1 is active forever, and 0 or a missing key is inactive. Any other value is active while it
     * is still in the future.
     */
    boolean active(String key){long u=data.getLong(key,0);return u==-1||u>System.currentTimeMillis();}
    /**
     * Scans every key in the data file, so the cost grows with the whole file rather than with one
     * player's entries.
     */
    int count(String prefix){int c=0;for(String k:data.keys())if(k.startsWith(prefix))c++;return c;}
    /**
     * Joins the arguments from start onward with single spaces. When there are none, it uses the
     * configurable default reason.
     */
    String reason(String[] a,int start){return a.length<=start?fmt("punishments.default-reason","No reason"):String.join(" ",Arrays.copyOfRange(a,start,a.length));}
    /**
     * The server's UUID for the name: derived from it on an offline-mode server, the account's on
     * an online-mode one, so a player punished while online is found again once they have left.
     * Every punishment is also mirrored under the name.
     */
    UUID offline(String n){return Bukkit.getOfflinePlayer(n).getUniqueId();}

    /**
     * An online player resolves by exact name to their real UUID. Anyone else falls back to the
     * server's UUID for the name.
     */
    UUID targetId(String name){Player p=Bukkit.getPlayerExact(name); return p!=null?p.getUniqueId():offline(name);}
    // Punishment data is also mirrored under the lowercase player name.
    String nameKey(String name){return "name."+name.toLowerCase(Locale.ROOT);}
    /**
     * Example: mirrorName("Bob","ban.until",-1) sets "name.bob.ban.until".
     */
    void mirrorName(String name,String suffix,Object value){data.set(nameKey(name)+"."+suffix,value);}
    /**
     * Reads the counter as a long (0 when missing), adds one and stores it back as a string under
     * "staff.<sender name>.<key>".
     */
    void staffCounter(CommandSender sender,String key){data.set("staff."+sender.getName()+"."+key,String.valueOf(data.getLong("staff."+sender.getName()+"."+key,0)+1));}
    /**
     * send, line and fmt all pass the varargs to the message service as alternating
     * placeholder-name and value pairs.
     */
    void send(CommandSender s,String key,String def,String...a){api.messages().send(s,key,def,a);} 
    void line(CommandSender s,String key,String def,String...a){api.messages().line(s,key,def,a);} 
    String fmt(String key,String def,String...a){return api.messages().format(key,def,a);} 

    String formatUntil(long until){
        // The two sentinel end times are checked before any arithmetic.
        if(until==0) return "none";
        if(until==-1) return "permanent";
        long ms=until-System.currentTimeMillis();
        if(ms<=0) return "expired";
        // min is whole minutes (ms/60000), h is hours and d is days.
        // Example: 90061000 ms gives 1501 min, 25 h, 1 d, shown as "1d 1h".
        long min=ms/60000; long h=min/60; long d=h/24;
        if(d>0) return d+"d "+(h%24)+"h";
        if(h>0) return h+"h "+(min%60)+"m";
        // With under a minute left, this still shows "1m" rather than "0m".
        return Math.max(1,min)+"m";
    }

    /**
     * Only the first argument is checked for the silent flag, ignoring case, so "/ban Bob -s" is
     * not silent. Example: ["-s","Bob","spam"] gives silent=true and rest ["Bob","spam"]. With no
     * arguments, rest is empty and target is "".
     */
    ParsedArgs parseArgs(String[] args){
        ParsedArgs p=new ParsedArgs(); p.silent=false;
        String flag=config.getString("silent.flag","-s"); int offset=0;
        if(args.length>0 && args[0].equalsIgnoreCase(flag)){p.silent=true; offset=1;}
        p.target=args.length>offset?args[offset]:"";
        p.rest=offset<args.length?Arrays.copyOfRange(args,offset,args.length):new String[0];
        return p;
    }

    /**
     * Does nothing unless the name matches an online player exactly. The varargs are read as
     * key/value pairs for the notification context, and an odd trailing element is ignored. The
     * formatted message goes both into the context as "message" and to the player as chat.
     */
    void notifyOnline(String name,String notificationId,String key,String def,String...a){
        Player p=Bukkit.getPlayerExact(name); if(p==null) return;
        Map<String,Object> ctx=new HashMap<>();
        for(int i=0;i+1<a.length;i+=2) ctx.put(a[i],a[i+1]);
        ctx.put("message", fmt(key,def,a));
        api.notifications().send(p,notificationId,ctx);
        p.sendMessage(fmt(key,def,a));
    }

    /**
     * Kicks only when ban.kick-online-target is on and the player is online. A positive tick delay
     * schedules the kick on the main thread, and zero or a negative value runs it at once. If
     * scheduling throws, the kick is tried directly.
     */
    void kickOnline(String name,String message){
        if(!config.getBoolean("ban.kick-online-target",true)) return;
        Player p=Bukkit.getPlayerExact(name);
        if(p==null) return;
        long delay=Math.max(0,config.getLong("ban.kick-delay-ticks",1));
        try{
            Runnable r=()->{try{p.kickPlayer(Text.color(message));}catch(Throwable ignored){}};
            if(delay>0) Bukkit.getScheduler().scheduleSyncDelayedTask(api.plugin(), r, delay); else r.run();
        }catch(Throwable t){try{p.kickPlayer(Text.color(message));}catch(Throwable ignored){}}
    }

    /**
     * Every online player holding the configured permission gets both a chat line and the
     * "silent-punishment" notification.
     */
    void silentStaff(String type,String target,String reason,String staff){
        String perm=config.getString("silent.staff-permission","endchat.staff.alert");
        String msg=fmt("punishments.silent.staff","&8[&5Silent&8] &f%staff% &7used &d%type% &7on &f%player%&7. Reason: &f%reason%","staff",staff,"type",type,"player",target,"reason",reason);
        Map<String,Object> ctx=new HashMap<>(); ctx.put("staff",staff); ctx.put("type",type); ctx.put("player",target); ctx.put("reason",reason); ctx.put("message",msg);
        for(Player p:Bukkit.getOnlinePlayers()){ if(p.hasPermission(perm)){ p.sendMessage(msg); api.notifications().send(p,"silent-punishment",ctx);} }
        // Removes section-sign color and format codes, so the console line is plain text.
        if(config.getBoolean("silent.console-log",true)) Bukkit.getLogger().info(msg.replaceAll("§[0-9A-FK-ORa-fk-or]",""));
    }

    /**
     * A silent action always alerts staff and never broadcasts. Otherwise the broadcast depends on
     * "<type>.broadcast", for example "ban.broadcast" or "warn.broadcast", which counts as false
     * when the key is absent.
     */
    void maybeBroadcast(String broadcastKey,String broadcastDef,boolean silent,String type,String target,String reason,String staff,String...a){
        if(silent) silentStaff(type,target,reason,staff);
        else if(config.getBoolean(type.toLowerCase(Locale.ROOT)+".broadcast",false)) api.messages().broadcast(broadcastKey,broadcastDef,a);
    }

    /**
     * Keeps the ban, mute and IP end-time keys that active() still accepts. Sorting them as
     * strings keeps the listing order stable between calls.
     */
    List<String> activePunishmentKeys(){
        List<String> out=new ArrayList<>();
        for(String k:data.keys()) if((k.endsWith(".ban.until")||k.endsWith(".mute.until")||(k.startsWith("ip.")&&k.endsWith(".until"))) && active(k)) out.add(k);
        Collections.sort(out);
        return out;
    }

    /**
     * Returns how many end times were reset. Only positive values at or before now are set to "0",
     * so -1 (permanent) and 0 stay as they are. Any key ending in ".until" qualifies, which covers
     * UUID, name-mirror and IP entries alike.
     */
    int cleanupExpired(){
        int cleaned=0; long now=System.currentTimeMillis();
        // Iterates over a copy of the key set because data.set runs inside the loop.
        for(String k:new ArrayList<>(data.keys())){
            if(!(k.endsWith(".ban.until")||k.endsWith(".mute.until")||k.endsWith(".until"))) continue;
            long v=data.getLong(k,0);
            if(v>0 && v<=now){ data.set(k,"0"); cleaned++; }
        }
        if(cleaned>0) api.logs().log("punishments", "Expired temporary punishments cleaned: "+cleaned);
        return cleaned;
    }

    /**
     * "/activepunishments cleanup" runs the sweep and reports its count instead of listing.
     */
    void activeList(CommandSender sender,String[] args){
        if(args.length>0 && args[0].equalsIgnoreCase("cleanup")){ send(sender,"punishments.active.cleaned","&aExpired temporary punishments cleaned: &f%count%","count",String.valueOf(cleanupExpired())); return; }
        List<String> keys=activePunishmentKeys();
        send(sender,"punishments.active.header","&7Active punishments: &f%count%","count",String.valueOf(keys.size()));
        // A numeric first argument sets how many entries print, capped at 50, and a non-number
        // falls back to 10. Example: "200" shows 50 entries, and "abc" shows 10.
        int limit=args.length>0?Math.min(50, parseInt(args[0],10)):10;
        for(int i=0;i<keys.size()&&i<limit;i++){
            String k=keys.get(i); long until=data.getLong(k,0);
            line(sender,"punishments.active.line","&8- &d%key% &7until &f%until%","key",k,"until",formatUntil(until));
        }
        // Printed only when the limit cut entries off.
        if(keys.size()>limit) line(sender,"punishments.active.more","&7Use /activepunishments 50 to show more.");
    }
    /**
     * Any parse failure, including a null string, returns def.
     */
    int parseInt(String s,int def){try{return Integer.parseInt(s);}catch(Exception e){return def;}}

    /**
     * Dispatches on the command's registered name, lowercased, not on the alias typed.
     * /activepunishments and an empty /history are handled before argument parsing, and every
     * other command needs a target after the optional silent flag. Returning true on every path
     * keeps Bukkit from printing the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender,Command cmd,String label,String[] args){
        String c=cmd.getName().toLowerCase();
        if(c.equals("activepunishments")){activeList(sender,args);return true;}
        if(c.equals("history")&&args.length<1){send(sender,"punishments.usage.history","&cUsage: &f/history <player>");return true;}
        ParsedArgs parsed=parseArgs(args); String[] a=parsed.rest; boolean silent=parsed.silent;
        if(a.length<1 && !c.equals("history")){send(sender,"punishments.usage.default","&cUsage: &f/%command% [-s] <player> ...","command",c);return true;}
        // The target falls back to the sender only when rest is empty. Here that can happen only
        // as "/history -s", which shows the sender's own record.
        String targetName=a.length>0?a[0]:sender.getName(); UUID id=targetId(targetName);
        // The temporary variants need a duration as the second word before any data is touched.
        if((c.equals("tempban")||c.equals("tempmute")||c.equals("tempbanip"))&&a.length<2){send(sender,"punishments.usage.temp","&cUsage: &f/%command% [-s] <target> <duration> [reason]","command",c);return true;}
        switch(c){
            // For "ban" the reason starts at a[1]. For "tempban", a[1] is the duration and the
            // reason starts at a[2]. The duplicate check reads config.yml, not punishments.yml.
            case "ban": case "tempban": {
                if(api.configs().file("config.yml").getBoolean("punishments.prevent-duplicate-bans",true)&&(active(id+".ban.until")||active(nameKey(targetName)+".ban.until"))){send(sender,"error.already-banned","&c%player% is already banned.","player",targetName);return true;}
                long until; try{until=c.equals("ban")?-1:parse(a[1]);}catch(Exception e){send(sender,"error.invalid-duration","&cInvalid duration: &f%duration%&c.","duration",a.length>1?a[1]:"");return true;}String reason=reason(a,c.equals("ban")?1:2);
                // Every field is written under the UUID and again under the name mirror, so the
                // login check still matches by name if the UUID seen at login differs. All writes
                // happen before the events fire and before the kick, so listeners and later checks
                // see the new ban.
                data.set(id+".ban.until",until);data.set(id+".ban.reason",reason);data.set(id+".ban.actor",sender.getName());data.set(id+".ban.created",System.currentTimeMillis());mirrorName(targetName,"ban.until",until);mirrorName(targetName,"ban.reason",reason);mirrorName(targetName,"ban.actor",sender.getName());mirrorName(targetName,"ban.created",System.currentTimeMillis());staffCounter(sender,"bans");api.logs().log("punishments",sender.getName()+" banned "+targetName+" silent="+silent+" reason="+reason);
                EndChatEventBus.fire(new EndChatPunishEvent(sender.getName(),targetName,c,reason)); EndChatEventBus.fire(new EndChatBanEvent(sender.getName(),targetName,reason,until));
                // The target is notified before kickOnline removes them. In the success message,
                // %duration% shows the duration as typed, or "permanent" when none was given.
                notifyOnline(targetName,"punishment-ban","punishments.target.banned","&cYou were banned. Reason: &f%reason%","reason",reason,"player",targetName,"staff",sender.getName(),"until",formatUntil(until)); kickOnline(targetName,fmt("punishments.kick.ban","&c&lYou are banned!\n&7Reason: &f%reason%","reason",reason,"staff",sender.getName(),"until",formatUntil(until))); send(sender,c.equals("ban")?"punishments.ban.success":"punishments.tempban.success",c.equals("ban")?"&c%player% &7has been banned until &f%until%&7. Reason: &f%reason%":"&c%player% &7has been banned for &f%duration%&7. Reason: &f%reason%","player",targetName,"until",formatUntil(until),"duration",a.length>1?a[1]:"permanent","reason",reason); maybeBroadcast("punishments.ban.broadcast","&c%player% &7has been banned. Reason: &f%reason%",silent,"ban",targetName,reason,sender.getName(),"player",targetName,"reason",reason,"staff",sender.getName(),"until",formatUntil(until)); return true;
            }
            // Clears the ban by writing "0" to both until copies, while the reason and actor
            // entries remain.
            case "unban": {
                if(api.configs().file("config.yml").getBoolean("punishments.prevent-invalid-unban",true)&&!active(id+".ban.until")&&!active(nameKey(targetName)+".ban.until")){send(sender,"error.not-banned","&c%player% is not banned.","player",targetName);return true;}data.set(id+".ban.until","0");mirrorName(targetName,"ban.until","0");EndChatEventBus.fire(new EndChatUnpunishEvent(sender.getName(),targetName,"ban"));send(sender,"punishments.unban.success","&a%player% &7has been unbanned.","player",targetName);return true;
            }
            // If a[0] is an online player's exact name, that player's current address is banned.
            // Otherwise a[0] itself is used as the address. IP bans are stored only under
            // "ip.<address>" with no name mirror, and the duration is validated before the
            // duplicate check.
            case "banip": case "tempbanip": {
                String ip=a[0];Player pp=Bukkit.getPlayerExact(a[0]);if(pp!=null&&pp.getAddress()!=null)ip=pp.getAddress().getAddress().getHostAddress();long until;try{until=c.equals("banip")?-1:parse(a[1]);}catch(Exception e){send(sender,"error.invalid-duration","&cInvalid duration: &f%duration%&c.","duration",a.length>1?a[1]:"");return true;}if(active("ip."+ip+".until")){send(sender,"error.already-banned","&c%player% is already banned.","player",config.getBoolean("banip.hide-ip-in-messages",true)?"<hidden>":ip);return true;}String reason=reason(a,c.equals("banip")?1:2);data.set("ip."+ip+".until",until);data.set("ip."+ip+".reason",reason);data.set("ip."+ip+".actor",sender.getName());staffCounter(sender,"ipbans");api.logs().log("punishments",sender.getName()+" ip-banned "+ip+" silent="+silent+" reason="+reason);EndChatEventBus.fire(new EndChatPunishEvent(sender.getName(),ip,c,reason));if(pp!=null)kickOnline(pp.getName(),fmt("punishments.kick.ipban","&c&lYour IP is banned!\n&7Reason: &f%reason%","reason",reason,"staff",sender.getName(),"until",formatUntil(until)));String shown=config.getBoolean("banip.hide-ip-in-messages",true)?"<hidden>":ip;send(sender,"punishments.banip.success","&cIP &f%ip% &7has been banned until &f%until%&7. Reason: &f%reason%","ip",shown,"until",formatUntil(until),"reason",reason);maybeBroadcast("punishments.banip.broadcast","&cAn IP has been banned. Reason: &f%reason%",silent,"banip",shown,reason,sender.getName(),"ip",shown,"reason",reason,"staff",sender.getName(),"until",formatUntil(until));return true;
            }
            // a[0] is used as the address exactly as typed. Unlike banip, an online player's name
            // is not resolved to an address.
            case "unbanip": {
                String ip=a[0];if(!active("ip."+ip+".until")){send(sender,"error.not-banned","&c%player% is not banned.","player",a[0]);return true;}data.set("ip."+ip+".until","0");EndChatEventBus.fire(new EndChatUnpunishEvent(sender.getName(),ip,"ipban"));send(sender,"punishments.unbanip.success","&aIP &f%ip% &7has been unbanned.","ip",config.getBoolean("banip.hide-ip-in-messages",true)?"<hidden>":a[0]);return true;
            }
            // Same flow as ban without any kick. The name mirror receives until, reason and
            // created.
            case "mute": case "tempmute": {
                if(api.configs().file("config.yml").getBoolean("punishments.prevent-duplicate-mutes",true)&&(active(id+".mute.until")||active(nameKey(targetName)+".mute.until"))){send(sender,"error.already-muted","&c%player% is already muted.","player",targetName);return true;}long until;try{until=c.equals("mute")?-1:parse(a[1]);}catch(Exception e){send(sender,"error.invalid-duration","&cInvalid duration: &f%duration%&c.","duration",a.length>1?a[1]:"");return true;}String reason=reason(a,c.equals("mute")?1:2);data.set(id+".mute.until",until);data.set(id+".mute.reason",reason);data.set(id+".mute.actor",sender.getName());data.set(id+".mute.created",System.currentTimeMillis());mirrorName(targetName,"mute.until",until);mirrorName(targetName,"mute.reason",reason);mirrorName(targetName,"mute.created",System.currentTimeMillis());staffCounter(sender,"mutes");EndChatEventBus.fire(new EndChatPunishEvent(sender.getName(),targetName,c,reason));EndChatEventBus.fire(new EndChatMuteEvent(sender.getName(),targetName,reason,until));notifyOnline(targetName,"punishment-mute","punishments.target.muted","&cYou were muted. Reason: &f%reason%","reason",reason,"player",targetName,"staff",sender.getName(),"until",formatUntil(until));send(sender,"punishments.mute.success","&e%player% &7has been muted until &f%until%&7. Reason: &f%reason%","player",targetName,"until",formatUntil(until),"reason",reason);maybeBroadcast("punishments.mute.broadcast","&e%player% &7has been muted. Reason: &f%reason%",silent,"mute",targetName,reason,sender.getName(),"player",targetName,"reason",reason,"staff",sender.getName(),"until",formatUntil(until));return true;
            }
            // The check passes if either key holds a timed mute or a shadow mute. Both kinds are
            // then cleared together, on the UUID key and the name key.
            case "unmute": {
                if(api.configs().file("config.yml").getBoolean("punishments.prevent-invalid-unmute",true)&&!active(id+".mute.until")&&!active(nameKey(targetName)+".mute.until")&&!data.getBoolean(id+".shadowmute",false)&&!data.getBoolean(nameKey(targetName)+".shadowmute",false)){send(sender,"error.not-muted","&c%player% is not muted.","player",targetName);return true;}data.set(id+".mute.until","0");data.set(id+".shadowmute","false");mirrorName(targetName,"mute.until","0");mirrorName(targetName,"shadowmute","false");EndChatEventBus.fire(new EndChatUnpunishEvent(sender.getName(),targetName,"mute"));send(sender,"punishments.unmute.success","&a%player% &7has been unmuted.","player",targetName);return true;
            }
            // Acts as a toggle. The current state comes from the UUID key, falling back to the
            // name key only when the UUID key is absent, and the negated value is written to both.
            case "shadowmute": {
                boolean val=!data.getBoolean(id+".shadowmute", data.getBoolean(nameKey(targetName)+".shadowmute",false));data.set(id+".shadowmute",String.valueOf(val));mirrorName(targetName,"shadowmute",String.valueOf(val));staffCounter(sender,"shadowmutes");send(sender,"punishments.shadowmute.success","&a%player% &7shadow mute state: &f%state%&7.","player",targetName,"state",String.valueOf(val));return true;
            }
            // Each warning is its own key ending in the current millisecond, with the reason as
            // its value. total counts the UUID copies after this write, so a first warning gives
            // 1. It reaches runWarnEscalation last, after staff and the target have been told.
            case "warn": {
                String reason=reason(a,1);long now=System.currentTimeMillis();data.set(id+".warn."+now,reason);mirrorName(targetName,"warn."+now,reason);int total=count(id+".warn.");staffCounter(sender,"warns");EndChatEventBus.fire(new EndChatPunishEvent(sender.getName(),targetName,"warn",reason));EndChatEventBus.fire(new EndChatWarnEvent(sender.getName(),targetName,reason));notifyOnline(targetName,"punishment-warn","punishments.target.warned","&eYou were warned. Reason: &f%reason%","reason",reason,"player",targetName,"staff",sender.getName(),"total",String.valueOf(total));send(sender,"punishments.warn.success","&e%player% &7has been warned. Total: &f%total%&7. Reason: &f%reason%","player",targetName,"total",String.valueOf(total),"reason",reason); maybeBroadcast("punishments.warn.broadcast","&e%player% &7has been warned. Reason: &f%reason%",silent,"warn",targetName,reason,sender.getName(),"player",targetName,"reason",reason,"staff",sender.getName(),"total",String.valueOf(total)); runWarnEscalation(sender,targetName,total,reason,silent);return true;
            }
            // The self check compares names ignoring case and runs before the online check. The
            // kick happens at once, with no tick delay and regardless of ban.kick-online-target,
            // and kick failures are ignored.
            case "kick": {
                if(targetName.equalsIgnoreCase(sender.getName())&&!config.getBoolean("kick.allow-self",false)){send(sender,"punishments.kick.self-blocked","&cYou cannot kick yourself.");return true;}Player target=Bukkit.getPlayerExact(targetName);if(target==null){send(sender,"error.player-not-online","&c%player% is not online.","player",targetName);return true;}String reason=reason(a,1);staffCounter(sender,"kicks");api.logs().log("punishments",sender.getName()+" kicked "+targetName+" silent="+silent+" reason="+reason);EndChatEventBus.fire(new EndChatPunishEvent(sender.getName(),targetName,"kick",reason));notifyOnline(targetName,"punishment-kick","punishments.target.kicked","&cYou were kicked. Reason: &f%reason%","reason",reason,"player",targetName,"staff",sender.getName());try{target.kickPlayer(Text.color(fmt("punishments.kick.message","&c&lYou were kicked!\n&7Reason: &f%reason%","reason",reason,"staff",sender.getName())));}catch(Throwable ignored){}send(sender,"punishments.kick.success","&c%player% &7has been kicked. Reason: &f%reason%","player",targetName,"reason",reason);maybeBroadcast("punishments.kick.broadcast","&c%player% &7has been kicked. Reason: &f%reason%",silent,"kick",targetName,reason,sender.getName(),"player",targetName,"reason",reason,"staff",sender.getName());return true;
            }
            // Removes one UUID warning key, whichever data.keys() yields first, and returns at
            // once, so the loop never continues after the removal.
            case "unwarn": {
                for(String k:data.keys())if(k.startsWith(id+".warn.")){data.remove(k);send(sender,"punishments.unwarn.success","&aRemoved one warning from &f%player%&a.","player",targetName);return true;}send(sender,"punishments.unwarn.none","&cNo warning found for &f%player%&c.","player",targetName);return true;
            }
            // Notes are keyed by timestamp like warnings, and the whole reason text is stored as
            // the value.
            case "note": {
                data.set(id+".note."+System.currentTimeMillis(),reason(a,1));mirrorName(targetName,"note."+System.currentTimeMillis(),reason(a,1));send(sender,"punishments.note.added","&aNote added for &f%player%&a.","player",targetName);return true;
            }
            // The muted, banned and shadow fields are true if either copy says so. The end times
            // prefer the UUID value and fall back to the name mirror only when the UUID key is
            // missing.
            case "history": {
                send(sender,"punishments.history","&5History &8» &f%player% &7warns=&d%warns% &7muted=&d%muted% &8(%mute_until%&8) &7banned=&d%banned% &8(%ban_until%&8) &7shadow=&d%shadow%","player",targetName,"warns",String.valueOf(count(id+".warn.")),"muted",String.valueOf(active(id+".mute.until")||active(nameKey(targetName)+".mute.until")),"mute_until",formatUntil(data.getLong(id+".mute.until",data.getLong(nameKey(targetName)+".mute.until",0))),"banned",String.valueOf(active(id+".ban.until")||active(nameKey(targetName)+".ban.until")),"ban_until",formatUntil(data.getLong(id+".ban.until",data.getLong(nameKey(targetName)+".ban.until",0))),"shadow",String.valueOf(data.getBoolean(id+".shadowmute",false)||data.getBoolean(nameKey(targetName)+".shadowmute",false)));return true;
            }
        }return true;
    }
    /**
     * Runs at most one action, the one configured for exactly this total. Example: with total 3
     * and target Bob, "tempmute %player% 30m Too many warnings" becomes "tempmute Bob 30m Too many
     * warnings".
     */
    void runWarnEscalation(CommandSender sender,String target,int total,String reason,boolean silent){
        if(!config.getBoolean("warn.escalation.enabled",true)) return;
        String key="warn.escalation."+total;
        String command=config.getString(key,"").trim();
        // An empty or missing action for this total disables escalation at that count.
        if(command.isEmpty()) return;
        command=command.replace("%player%",target).replace("%total%",String.valueOf(total)).replace("%reason%",reason).replace("%staff%",sender.getName());
        String firstWord=command.split(" ")[0].toLowerCase(Locale.ROOT);
        // When the action is one of the listed punishment commands but does not contain the
        // target's name, the target is inserted after the first word. If the warning was silent,
        // the silent flag goes before the name. Example: "mute 1h spam" for a silent warning on
        // Bob becomes "mute -s Bob 1h spam".
        if(!command.contains(target) && Arrays.asList("ban","tempban","mute","tempmute","kick","warn").contains(firstWord)){
            command=firstWord+" "+(silent?config.getString("silent.flag","-s")+" ":"")+target+command.substring(firstWord.length());
        }
        try{
            // Runs from the console by default. Otherwise it runs as the staff member, so that
            // member's own permissions apply.
            if(config.getBoolean("warn.escalation.execute-as-console",true)) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            else Bukkit.dispatchCommand(sender, command);
            send(sender,"punishments.warn.escalated","&6Warning escalation executed for &f%player%&6: &f%action%","player",target,"action",command);
        }catch(Throwable t){
            send(sender,"punishments.warn.escalation-failed","&cWarning escalation failed: &f%error%","error",t.getMessage());
        }
    }

    /**
     * Runs the expiry sweep on every login attempt, then refuses a banned UUID or name and then a
     * banned address. Because the IP check comes last, its message is the one shown when both
     * apply. This handler runs on an async login thread, and an exception while reading the
     * address skips only the IP check.
     */
    @EventHandler public void pre(AsyncPlayerPreLoginEvent e){cleanupExpired();String id=String.valueOf(e.getUniqueId());String nId=nameKey(e.getName());if(active(id+".ban.until")||active(nId+".ban.until"))e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,fmt("punishments.kick.ban","&c&lYou are banned!\n&7Reason: &f%reason%","reason",data.getString(id+".ban.reason",data.getString(nId+".ban.reason","No reason"))));try{String ip=e.getAddress().getHostAddress();if(active("ip."+ip+".until"))e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,fmt("punishments.kick.ipban","&c&lYour IP is banned!\n&7Reason: &f%reason%","reason",data.getString("ip."+ip+".reason","No reason")));}catch(Exception ignored){}}
    /**
     * Runs on an async chat thread. A timed mute cancels the message and takes precedence over a
     * shadow mute. A shadow mute lets the event go ahead but empties the recipient set, so nobody
     * else sees the message; with echo-to-self, the sender alone still sees it.
     */
    @EventHandler public void chat(AsyncPlayerChatEvent e){String id=String.valueOf(e.getPlayer().getUniqueId());String nId=nameKey(e.getPlayer().getName());if(active(id+".mute.until")||active(nId+".mute.until")){e.setCancelled(true);if(config.getBoolean("mute.notify-on-chat-attempt",true)) e.getPlayer().sendMessage(fmt("punishments.muted-chat-block","&cYou are muted. Reason: &f%reason%","reason",data.getString(id+".mute.reason",data.getString(nId+".mute.reason","No reason"))));return;}if(data.getBoolean(id+".shadowmute",false)||data.getBoolean(nId+".shadowmute",false)){e.getRecipients().clear();if(config.getBoolean("shadowmute.echo-to-self",true))e.getRecipients().add(e.getPlayer());}}
    /**
     * Applies only when the setting is enabled and the player has a timed mute; shadow mutes never
     * block commands. Slashes are removed from the first word and it is lowercased, then compared
     * with each comma-separated entry as written. For example, "/MSG Bob hi" becomes "msg" and is
     * blocked under the default list.
     */
    @EventHandler public void cmd(PlayerCommandPreprocessEvent e){if(!config.getBoolean("mute.block-commands-enabled",true))return;String id=String.valueOf(e.getPlayer().getUniqueId());String nId=nameKey(e.getPlayer().getName());if(active(id+".mute.until")||active(nId+".mute.until")){String blocked=config.getString("mute.blocked-commands","msg,tell,w,reply,me");String msg=e.getMessage();String first=msg.split(" ")[0].replace("/","").toLowerCase();if(Arrays.asList(blocked.split(",")).contains(first)){e.setCancelled(true);e.getPlayer().sendMessage(fmt("punishments.muted-command-block","&cYou cannot use this command while muted."));}}}
}
