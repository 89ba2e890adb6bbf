/*
 * Moderates chat and the staff commands around it for a Bukkit plugin module. onLoad seeds config
 * defaults and registers placeholders, and onEnable hooks the listener and the command executor.
 * Each async chat message passes an ordered chain of gates: lock, maintenance, join quarantine,
 * slowmode, repeat, spam window, then content classification. The first gate that fires cancels
 * the message and stops. Commands flip the same config keys the chat handler reads on every
 * message, so changes apply at once. Review entries written to the data file by the handler are
 * listed and closed through /staffreview.
 */
package pl.zenlevio.endchat.moderation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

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
import pl.zenlevio.endchat.api.EndChatEventBus;
import pl.zenlevio.endchat.api.EndChatModule;
import pl.zenlevio.endchat.api.event.EndChatFilterEvent;
import pl.zenlevio.endchat.core.YamlFile;

/**
 * All per-player state lives only in memory, in concurrent maps that async chat threads share
 * with commands, and is keyed by UUID. The watch list is keyed by lowercase name. A review id is
 * the time in milliseconds, moved on by one where two reviews would share it.
 */
public class ModerationModule implements EndChatModule, Listener, CommandExecutor { EndChatAPI api; YamlFile data; YamlFile cfg; Map<UUID,Long> last=new ConcurrentHashMap<>(); Map<UUID,String> prev=new ConcurrentHashMap<>(); Map<UUID,List<Long>> windows=new ConcurrentHashMap<>(); Map<UUID,Long> joined=new ConcurrentHashMap<>(); Set<String> watched=ConcurrentHashMap.newKeySet(); AtomicLong lastReview=new AtomicLong(); public String getName(){return "Moderation";} public String getVersion(){return "2.3.5";}
/**
 * The data file holds review entries and the cfg file holds settings. onEnable and every
 * placeholder use the api field set here, so onLoad has to run before them.
 */
@Override public void onLoad(EndChatAPI api){this.api=api; data=api.configs().file("data/moderation.yml"); cfg=api.configs().file("moderation.yml");
// Defaults are given as strings and read back later through getBoolean and getInt. The off-values
// list is what parseSeconds compares /slowmode arguments against.
cfg.setDefault("chat.locked","false","If true, normal players cannot chat unless they have endchat.bypass.lockchat."); cfg.setDefault("chat.maintenance","false","If true, only staff can chat during maintenance."); cfg.setDefault("chat.slowmode-seconds","3","Default slowmode delay in seconds. Use 0 to disable."); cfg.setDefault("chat.slowmode-off-values","off,disable,disabled,0","Values accepted by /slowmode to disable slowmode."); cfg.setDefault("chat.new-player-quarantine-seconds","30","How long newly joined players are blocked from chatting. Set 0 to disable."); cfg.setDefault("chat.clear-lines","120","Number of blank lines sent by /clearchat."); cfg.setDefault("chat.clear-bypass-permission","endchat.bypass.clearchat","Players with this permission do not get blank lines during /clearchat."); cfg.setDefault("chat.log-global-chat","true","Log accepted global chat messages.");
// classify checks the whitelist first, so a message containing any whitelisted word skips every
// filter below. The ads regex is applied with matches(), so it has to cover the whole message,
// which is why it is wrapped in .* on both sides.
cfg.setDefault("filters.whitelist.words","","Comma-separated words/domains that bypass filters."); cfg.setDefault("filters.block-caps.enabled","true","Block messages with excessive caps."); cfg.setDefault("filters.block-caps.percent","75","Caps percentage needed to block."); cfg.setDefault("filters.block-repeat.enabled","true","Block repeated identical messages."); cfg.setDefault("filters.toxicity.words","idiot,noob,kys","Comma separated toxicity word list."); cfg.setDefault("filters.ads.regex","(?i).*(\\d{1,3}\\.){3}\\d{1,3}.*|.*(discord\\.gg|minehut|aternos|\\.pl|\\.net).*$","Regex used for advertisement detection."); cfg.setDefault("filters.censor.enabled","false","If true, filtered toxicity can be replaced instead of blocked."); cfg.setDefault("filters.censor.replacement","***","Replacement used by censor mode.");
// When staff-review is enabled, flagged messages are queued instead of being blocked or censored.
// Holding either of the two permissions is enough to receive alerts from staff().
cfg.setDefault("staff-review.enabled","false","If true, suspicious messages go into staff review."); cfg.setDefault("staff-review.permission","endchat.staff.review","Permission needed to see review queue alerts."); cfg.setDefault("staff-alert.permission","endchat.staff.alert","Permission used for filter/watch alerts.");
// With the defaults of 5 messages per 10 seconds, the chat handler blocks the sixth message that
// falls inside any 10-second span.
cfg.setDefault("automod.spam.messages-per-window","5","Max messages inside spam window."); cfg.setDefault("automod.spam.window-seconds","10","Spam window seconds."); cfg.setDefault("automod.spam.action","block","Action when spam is detected: none/block/warn/mute/kick-command.");
// A rule's id is the key segment between "rule-engine.rules." and ".contains", so this default
// rule has the id "example". /rulesengine list prints its actions value next to the trigger text.
cfg.setDefault("rule-engine.enabled","true","Enable simple YAML-driven rule engine."); cfg.setDefault("rule-engine.rules.example.contains","free diamonds","Example trigger text."); cfg.setDefault("rule-engine.rules.example.actions","block,notify_staff","Actions: block,notify_staff,censor,log.");
// While raid mode is on, the chat handler uses this delay in place of chat.slowmode-seconds.
cfg.setDefault("raidmode.enabled","false","Strict mode for raid/bot attacks."); cfg.setDefault("raidmode.slowmode-seconds","8","Slowmode during raid mode.");
// Each placeholder is a lambda that reads config or state when it is resolved, so it reflects
// command changes straight away. review_queue_size rescans every data key on each call.
api.placeholders().register("chat_locked", p->cfg.getBoolean("chat.locked",false)?"true":"false"); api.placeholders().register("raidmode", p->cfg.getBoolean("raidmode.enabled",false)?"true":"false"); api.placeholders().register("slowmode", p->String.valueOf(cfg.getInt("chat.slowmode-seconds",3))); api.placeholders().register("watched_players", p->String.valueOf(watched.size())); api.placeholders().register("review_queue_size", p->String.valueOf(countReviews("open"))); api.placeholders().register("maintenance_chat", p->cfg.getBoolean("chat.maintenance",false)?"true":"false"); }
/**
 * The listener is registered first. An executor is set only for commands the plugin actually
 * declares, and any throwable is swallowed so that one failing command does not stop the rest from
 * being wired.
 */
@Override public void onEnable(){Bukkit.getPluginManager().registerEvents(this,api.plugin()); for(String c:new String[]{"clearchat","lockchat","unlockchat","slowmode","raidmode","testfilter","watch","staffchat","helpop","rulesengine","staffreview","filterdebug"}) try{if(api.plugin().getCommand(c)!=null)api.plugin().getCommand(c).setExecutor(this);}catch(Throwable ignored){}}
@Override public void onDisable(){}
/**
 * Each of these delegates to api.messages() with a message key, a default text, and the trailing
 * placeholder name and value pairs, as the callers pass them.
 */
void send(CommandSender s,String k,String d,String... a){api.messages().send(s,k,d,a);} void line(CommandSender s,String k,String d,String... a){api.messages().line(s,k,d,a);} String fmt(String k,String d,String... a){return api.messages().format(k,d,a);} void broadcastKey(String k,String d,String... a){api.messages().broadcast(k,d,a);}
/**
 * A null argument returns the fallback, and any configured off-value (case-insensitive) returns 0.
 * Otherwise every non-digit is stripped before parsing: "10s" gives 10 and "-5" gives 5. Input
 * with no digits, or too many to fit an int, throws and falls back.
 */
int parseSeconds(String raw,int fallback){ if(raw==null) return fallback; String v=raw.trim().toLowerCase(Locale.ROOT); for(String off:cfg.getString("chat.slowmode-off-values","off,disable,disabled,0").split(",")) if(v.equals(off.trim().toLowerCase(Locale.ROOT))) return 0; try{return Math.max(0, Integer.parseInt(v.replaceAll("[^0-9]","")));}catch(Exception e){return fallback;} }
/**
 * Counts keys of the form review.<id>.status whose value equals st, ignoring case.
 */
int countReviews(String st){int c=0; for(String k:data.keys()) if(k.startsWith("review.")&&k.endsWith(".status")&&data.getString(k,"").equalsIgnoreCase(st)) c++; return c;}
/**
 * The command name is lowercased and compared branch by branch, and every path returns true. In
 * clearchat, players with the bypass permission get a notice instead of blank lines, and then
 * everyone gets the broadcast. slowmode with no argument re-parses the stored value, and disabling
 * it clears the last-message times. watch toggles a lowercase name: when remove finds nothing, the
 * name is added. filterdebug and testfilter only report classify, the caps percent and the matched
 * rule without blocking anything.
 */
public boolean onCommand(CommandSender s,Command c,String l,String[] a){ String name=c.getName().toLowerCase(); if(name.equals("clearchat")){int lines=cfg.getInt("chat.clear-lines",120); String perm=cfg.getString("chat.clear-bypass-permission","endchat.bypass.clearchat"); for(Player p:Bukkit.getOnlinePlayers()){ if(p.hasPermission(perm)){ p.sendMessage(fmt("moderation.clearchat-bypass","&8[&5EndChat&8] &7Chat was cleared by &f%player%&7, but you bypassed the clear.","player",s.getName())); }else for(int i=0;i<lines;i++)p.sendMessage(" ");} broadcastKey("moderation.clearchat","&dChat has been cleared by &f%player%&7.","player",s.getName()); return true;} if(name.equals("lockchat")){cfg.set("chat.locked","true"); broadcastKey("moderation.locked","&cChat has been locked." ); return true;} if(name.equals("unlockchat")){cfg.set("chat.locked","false"); broadcastKey("moderation.unlocked","&aChat has been unlocked." ); return true;} if(name.equals("slowmode")){int sec=parseSeconds(a.length>0?a[0]:cfg.getString("chat.slowmode-seconds","3"),cfg.getInt("chat.slowmode-seconds",3)); cfg.set("chat.slowmode-seconds",String.valueOf(sec)); if(sec<=0){ last.clear(); broadcastKey("moderation.slowmode-off","&aSlowmode has been disabled." ); } else broadcastKey("moderation.slowmode","&dSlowmode updated to &f%seconds%s&7." ,"seconds",String.valueOf(sec)); return true;} if(name.equals("raidmode")){boolean n=!cfg.getBoolean("raidmode.enabled",false); cfg.set("raidmode.enabled",String.valueOf(n)); broadcastKey(n?"moderation.raid-enabled":"moderation.raid-disabled",n?"&cRaid mode enabled.":"&aRaid mode disabled."); return true;} if(name.equals("watch")){if(a.length<1){send(s,"moderation.watch-usage","&cUsage: &f/watch <player>"); return true;} if(!watched.remove(a[0].toLowerCase()))watched.add(a[0].toLowerCase()); send(s,"moderation.watch-list","&7Watchlist: &f%list%","list",watched.toString()); return true;} if(name.equals("staffchat")){String msg=String.join(" ",a); for(Player p:Bukkit.getOnlinePlayers()) if(p.hasPermission("endchat.staffchat")) p.sendMessage(fmt("moderation.staffchat-format","&d[SC] &f%player%&8: &7%message%","player",s.getName(),"message",msg)); return true;} if(name.equals("helpop")){String msg=String.join(" ",a); for(Player p:Bukkit.getOnlinePlayers()) if(p.hasPermission("endchat.helpop")) p.sendMessage(fmt("moderation.helpop-format","&c[HelpOP] &f%player%&8: &7%message%","player",s.getName(),"message",msg)); send(s,"moderation.helpop-sent","&aHelp request sent."); return true;} if(name.equals("rulesengine")){if(a.length>0&&a[0].equalsIgnoreCase("list")){line(s,"moderation.ruleengine-header","&5Rule Engine rules:"); for(String k:cfg.keys()) if(k.startsWith("rule-engine.rules.")&&k.endsWith(".contains")){String id=k.substring("rule-engine.rules.".length(),k.length()-".contains".length()); line(s,"moderation.ruleengine-line","&8- &f%id% &7contains=&d%contains% &7actions=&d%actions%","id",id,"contains",cfg.getString(k,""),"actions",cfg.getString("rule-engine.rules."+id+".actions",""));}} else send(s,"moderation.ruleengine-help","&5Rule Engine &8» &7Use /rulesengine list. Configure rules in moderation.yml under rule-engine.rules.*"); return true;} if(name.equals("staffreview")) return reviewCommand(s,a); if(name.equals("filterdebug")||name.equals("testfilter")){String m=String.join(" ",a); send(s,"moderation.filterdebug","&5Filter test &8» &7class=&f%class% &7caps=&f%caps%% &7rule=&f%rule%","class",classify(m),"caps",String.valueOf(caps(m)),"rule",ruleMatch(m)); return true;} return true; }
/**
 * The list command shows at most 10 entries whose status is exactly "open". The substring(7,
 * length-7) call strips "review." and ".status", which are both seven characters long, so
 * "review.42.status" gives "42". approve and reject act only on open entries. On approval, a
 * stored message that is not empty is rebroadcast and the closer is recorded. info works for any
 * status and shows "missing" when none exists.
 */
boolean reviewCommand(CommandSender s,String[] a){ if(a.length<1){send(s,"moderation.review.usage","&cUsage: &f/staffreview list|approve|reject|info <id>"); return true;} String cmd=a[0].toLowerCase(); if(cmd.equals("list")){line(s,"moderation.review.header","&5Open review queue:"); int shown=0; for(String k:data.keys()) if(k.startsWith("review.")&&k.endsWith(".status")&&data.getString(k,"").equals("open")){String id=k.substring(7,k.length()-7); line(s,"moderation.review.line","&8#%id% &f%player% &7type=&d%type% &8- &7%message%","id",id,"player",data.getString("review."+id+".player",""),"type",data.getString("review."+id+".type",""),"message",data.getString("review."+id+".message","")); if(++shown>=10)break;} return true;} if(a.length<2){send(s,"moderation.review.id-required","&cReview ID required."); return true;} String id=a[1]; if((cmd.equals("approve")||cmd.equals("reject"))&&!data.getString("review."+id+".status","").equals("open")){send(s,"moderation.review.not-open","&cReview &f#%id% &cis not open.","id",id); return true;} if(cmd.equals("approve")){String msg=data.getString("review."+id+".message",""); String player=data.getString("review."+id+".player",""); if(msg.length()>0) api.messages().broadcast("moderation.review.broadcast-format","&7%player%: &f%message%","player",player,"message",msg); data.set("review."+id+".status","approved"); data.set("review."+id+".closed-by",s.getName()); send(s,"moderation.review.approved","&aApproved review &f#%id%&a.","id",id); return true;} if(cmd.equals("reject")){data.set("review."+id+".status","rejected"); data.set("review."+id+".closed-by",s.getName()); send(s,"moderation.review.rejected","&cRejected review &f#%id%&c.","id",id); return true;} if(cmd.equals("info")){send(s,"moderation.review.info","&5&lReview #%id% &8» &7Player: &f%player% &7Type: &f%type% &7Status: &f%status% &7Message: &f%message%","id",id,"player",data.getString("review."+id+".player",""),"type",data.getString("review."+id+".type",""),"status",data.getString("review."+id+".status","missing"),"message",data.getString("review."+id+".message","")); return true;} return true; }
/**
 * The first matching check wins, in this order: whitelist, caps, ads, toxicity, rules. For
 * example, "FREE DIAMONDS" scores 100% caps and is labelled CAPS before the example rule is ever
 * tried. The ads pattern is compiled on every call. A rule hit is labelled "RULE:" plus the rule
 * id.
 */
String classify(String m){ if(whitelisted(m))return "OK"; if(cfg.getBoolean("filters.block-caps.enabled",true)&&caps(m)>=cfg.getInt("filters.block-caps.percent",75))return "CAPS"; if(Pattern.compile(cfg.getString("filters.ads.regex","a^"),Pattern.CASE_INSENSITIVE).matcher(m).matches())return "ADVERTISEMENT"; for(String w:cfg.getString("filters.toxicity.words","").split(",")) if(w.trim().length()>0&&m.toLowerCase().contains(w.trim().toLowerCase()))return "TOXICITY"; String r=ruleMatch(m); return r.equals("none")?"OK":"RULE:"+r; }
/**
 * The match is a case-insensitive substring test, and blank entries are skipped, so the empty
 * default whitelists nothing.
 */
boolean whitelisted(String m){String lm=m.toLowerCase(); for(String w:cfg.getString("filters.whitelist.words","").split(",")) if(w.trim().length()>0&&lm.contains(w.trim().toLowerCase()))return true; return false;}
/**
 * Returns the id of the first rule, in cfg.keys() order, whose trigger text occurs anywhere in the
 * message, ignoring case. "get free diamonds now" returns "example". Returns "none" when the
 * engine is off or nothing matches.
 */
String ruleMatch(String m){ if(!cfg.getBoolean("rule-engine.enabled",true))return "none"; String lm=m.toLowerCase(); for(String k:cfg.keys()) if(k.startsWith("rule-engine.rules.")&&k.endsWith(".contains")){String id=k.substring("rule-engine.rules.".length(),k.length()-".contains".length()); String contains=cfg.getString(k,"").toLowerCase(); if(contains.length()>0&&lm.contains(contains))return id;} return "none";}
/**
 * Each toxicity word is quoted so its characters match literally, and it is replaced
 * case-insensitively. For example, "you NOOB" becomes "you ***".
 */
String censor(String m){String out=m; String rep=cfg.getString("filters.censor.replacement","***"); for(String w:cfg.getString("filters.toxicity.words","").split(",")) if(w.trim().length()>0) out=out.replaceAll("(?i)"+Pattern.quote(w.trim()),rep); return out;}
/**
 * Non-letters are ignored and integer division truncates: "HeLLo!" has 5 letters, 3 of them
 * uppercase, so it scores 60. Text with no letters scores 0 to avoid dividing by zero.
 */
int caps(String m){int l=0,u=0;for(char c:m.toCharArray())if(Character.isLetter(c)){l++;if(Character.isUpperCase(c))u++;}return l==0?0:u*100/l;}
/**
 * The message is formatted once and then sent to every online player holding either the alert or
 * the review permission.
 */
void staff(String k,String d,String... a){String msg=fmt(k,d,a); for(Player p:Bukkit.getOnlinePlayers()) if(p.hasPermission(cfg.getString("staff-alert.permission","endchat.staff.alert"))||p.hasPermission(cfg.getString("staff-review.permission","endchat.staff.review"))) p.sendMessage(msg);}
/**
 * Each join overwrites the stored time, so rejoining restarts the quarantine.
 */
@EventHandler public void join(PlayerJoinEvent e){joined.put(e.getPlayer().getUniqueId(),System.currentTimeMillis());}
/**
 * Quarantine shows the remaining whole seconds, at least 1: with 30 s and a join 12.5 s ago, it
 * shows 17. Slowmode rounds up: a 3 s delay with 1.2 s elapsed shows (1800/1000)+1 = 2. The last,
 * prev and windows maps are updated before later gates run, so messages blocked afterwards still
 * count. Review ids use max(previous+1, now) so they stay unique within one millisecond. Censoring
 * applies only to TOXICITY when review is off, and it returns before the watch alert and the chat
 * log, which see only accepted, unaltered messages.
 */
@EventHandler public void chat(AsyncPlayerChatEvent e){ String m=e.getMessage(); if(cfg.getBoolean("chat.locked",false)&&!e.getPlayer().hasPermission("endchat.bypass.lockchat")){e.setCancelled(true);e.getPlayer().sendMessage(fmt("moderation.blocked.locked","&cChat is currently locked."));return;} if(cfg.getBoolean("chat.maintenance",false)&&!e.getPlayer().hasPermission("endchat.staff")){e.setCancelled(true);e.getPlayer().sendMessage(fmt("moderation.blocked.maintenance","&cMaintenance chat is enabled."));return;} int qsec=cfg.getInt("chat.new-player-quarantine-seconds",30); Long join=joined.get(e.getPlayer().getUniqueId()); if(qsec>0&&join!=null&&(System.currentTimeMillis()-join)<qsec*1000L&&!e.getPlayer().hasPermission("endchat.bypass.quarantine")){e.setCancelled(true); long w=Math.max(1,(qsec*1000L-(System.currentTimeMillis()-join))/1000L); e.getPlayer().sendMessage(fmt("moderation.blocked.quarantine","&cPlease wait &f%seconds%s &cbefore chatting.","seconds",String.valueOf(w)));return;} int sl=cfg.getBoolean("raidmode.enabled",false)?cfg.getInt("raidmode.slowmode-seconds",8):cfg.getInt("chat.slowmode-seconds",0); long now=System.currentTimeMillis(); if(sl>0&&!e.getPlayer().hasPermission("endchat.bypass.slowmode")&&last.containsKey(e.getPlayer().getUniqueId())&&now-last.get(e.getPlayer().getUniqueId())<sl*1000L){e.setCancelled(true); long wait=(sl*1000L-(now-last.get(e.getPlayer().getUniqueId())))/1000L+1; e.getPlayer().sendMessage(fmt("moderation.blocked.slowmode","&cPlease wait &f%seconds%s &cbefore chatting again.","seconds",String.valueOf(wait)));return;} if(sl>0)last.put(e.getPlayer().getUniqueId(),now); if(cfg.getBoolean("filters.block-repeat.enabled",true)&&m.equalsIgnoreCase(prev.get(e.getPlayer().getUniqueId()))&&!e.getPlayer().hasPermission("endchat.bypass.repeat")){e.setCancelled(true);e.getPlayer().sendMessage(fmt("moderation.blocked.repeat","&cDo not repeat the same message."));return;} prev.put(e.getPlayer().getUniqueId(),m); List<Long> w=windows.computeIfAbsent(e.getPlayer().getUniqueId(),k->new ArrayList<>()); w.add(now); w.removeIf(t->now-t>cfg.getInt("automod.spam.window-seconds",10)*1000L); if(w.size()>cfg.getInt("automod.spam.messages-per-window",5)&&!e.getPlayer().hasPermission("endchat.bypass.spam")){e.setCancelled(true); EndChatEventBus.fire(new EndChatFilterEvent(e.getPlayer().getName(),"SPAM",m)); e.getPlayer().sendMessage(fmt("moderation.blocked.spam","&cPlease slow down.")); return;} String cls=classify(m); if(!cls.equals("OK")&&!e.getPlayer().hasPermission("endchat.bypass.filters")){ if(cfg.getBoolean("staff-review.enabled",false)){e.setCancelled(true); String id=String.valueOf(lastReview.updateAndGet(t->Math.max(t+1,System.currentTimeMillis()))); data.set("review."+id+".player",e.getPlayer().getName()); data.set("review."+id+".message",m); data.set("review."+id+".type",cls); data.set("review."+id+".status","open"); e.getPlayer().sendMessage(fmt("moderation.review.waiting","&eYour message is waiting for staff review.")); staff("moderation.review.staff-alert","&c[EndChat] &7Review #%id% from %player% [%type%]: %message%","id",id,"player",e.getPlayer().getName(),"type",cls,"message",m); return;} if(cfg.getBoolean("filters.censor.enabled",false)&&cls.equals("TOXICITY")){e.setMessage(censor(m));api.logs().log("filters",e.getPlayer().getName()+" -> CENSORED: "+m); return;} e.setCancelled(true); api.logs().log("filters",e.getPlayer().getName()+" -> "+cls+": "+m); EndChatEventBus.fire(new EndChatFilterEvent(e.getPlayer().getName(),cls,m)); e.getPlayer().sendMessage(fmt("moderation.blocked.filter","&cYour message was blocked by filter: &f%filter%&c.","filter",cls)); staff("moderation.filter.staff-alert","&c[EndChat] &7%player% triggered %filter%: %message%","player",e.getPlayer().getName(),"filter",cls,"message",m); return;} if(watched.contains(e.getPlayer().getName().toLowerCase())) staff("moderation.watch.alert","&c[EndChat] &7WATCH %player%: %message%","player",e.getPlayer().getName(),"message",m); if(cfg.getBoolean("chat.log-global-chat",true)) api.logs().log("chat",e.getPlayer().getName()+": "+m); }
}
