/*
 * Counts chat messages into a string-valued data file, keeping a global total plus optional
 * per-player, per-hour and per-word counters. It exposes those counts as placeholders and through
 * an /analytics command, and writes a small HTML summary on request and at disable. onLoad must
 * run first: it stores the API and both files and sets the config defaults that the handler,
 * command and export read. Every counter is stored as a decimal string and read back through
 * countOf.
 */
package pl.zenlevio.endchat.analytics;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import pl.zenlevio.endchat.api.EndChatAPI;
import pl.zenlevio.endchat.api.EndChatModule;
import pl.zenlevio.endchat.core.YamlFile;

public class AnalyticsModule implements EndChatModule, Listener, CommandExecutor {
    /**
     * All three are assigned in onLoad and stay null until then; data holds the counters, cfg
     * holds the settings.
     */
    EndChatAPI api; YamlFile data; YamlFile cfg;

    @Override public String getName(){return "Analytics";}
    @Override public String getVersion(){return "2.3.5";}

    @Override public void onLoad(EndChatAPI api) {
        this.api=api;
        data=api.configs().file("data/analytics.yml");
        cfg=api.configs().file("analytics.yml");
        cfg.setDefault("analytics.enabled","true","Enable chat analytics counters.");
        cfg.setDefault("analytics.track-words","true","Track word frequency. Disable for privacy-sensitive servers.");
        cfg.setDefault("analytics.track-hours","true","Track hourly activity.");
        cfg.setDefault("analytics.track-per-player","true","Track per-player message counts.");
        cfg.setDefault("analytics.min-word-length","3","Minimum word length tracked in word analytics.");
        cfg.setDefault("analytics.ignore-words","the,and,you,are,for,with","Comma-separated ignored words.");
        cfg.setDefault("analytics.leaderboard-size","10","How many entries are generated for leaderboard-style commands.");
        cfg.setDefault("analytics.export.max-top-words","20","Maximum top words written to HTML export.");
        cfg.setDefault("html-viewer.enabled","true","Generate simple local HTML log summaries in plugins/EndChat/web.");
        api.placeholders().register("analytics_total_messages", player -> data.getString("global.messages","0"));
        // Counts keys of the form player.<uuid>.messages, one per player counted while per-player
        // tracking was on.
        api.placeholders().register("analytics_unique_speakers", player -> String.valueOf(data.keys().stream().filter(s->s.startsWith("player.")&&s.endsWith(".messages")).count()));
        api.placeholders().register("top_word_1", player -> topWord());
        api.placeholders().register("top_hour_1", player -> topHour());
        // Reads the local clock's hour (0 to 23) the same way the chat handler does, so the key
        // matches the one being incremented.
        api.placeholders().register("analytics_messages_hour", player -> data.getString("hour."+Calendar.getInstance().get(Calendar.HOUR_OF_DAY),"0"));
        api.placeholders().register("analytics_last_export", player -> data.getString("html.last-export","never"));
    }
    @Override public void onEnable(){ Bukkit.getPluginManager().registerEvents(this,api.plugin());
        // The lookup yields null when no analytics command is declared, and any other error here
        // is swallowed so enabling still completes.
        try{if(api.plugin().getCommand("analytics")!=null)api.plugin().getCommand("analytics").setExecutor(this);}catch(Throwable ignored){}
    }
    /**
     * Writes a last snapshot at shutdown, unless html-viewer.enabled is false.
     */
    @Override public void onDisable(){ exportHtml(); }

    /**
     * A missing key reads as "0", and a non-numeric value also gives 0, so increment restarts such
     * a counter at 1.
     */
    int countOf(String key){try{return Integer.parseInt(data.getString(key,"0"));}catch(Exception e){return 0;}}
    /**
     * Read-then-write under the module's lock: the chat event is async, and two messages at once
     * would otherwise lose an increment.
     */
    synchronized void increment(String key){ data.set(key,String.valueOf(countOf(key)+1)); }
    /**
     * Strict greater-than keeps the first key seen on a tie; with no word keys the result is
     * "none". topHour follows the same scan and returns "0", shown as 0:00, when no hour has been
     * counted.
     */
    String topWord(){String best="none"; int c=-1; for(String k:data.keys()) if(k.startsWith("word.")&&countOf(k)>c){c=countOf(k); best=k.substring(5);} return best;}
    String topHour(){String best="0"; int c=-1; for(String k:data.keys()) if(k.startsWith("hour.")&&countOf(k)>c){c=countOf(k);best=k.substring(5);} return best;}


    String format(String key,String fallback,String... replacements){ return api.messages().format(key,fallback,replacements); }
    void send(CommandSender sender,String key,String fallback,String... replacements){ api.messages().send(sender,key,fallback,replacements); }
    void line(CommandSender sender,String key,String fallback,String... replacements){ api.messages().line(sender,key,fallback,replacements); }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Subcommands match case-insensitively, and any other or missing argument falls through to
        // the summary below.
        if(args.length>0&&args[0].equalsIgnoreCase("export")){exportHtml(); send(sender,"analytics.exported","&aExported local analytics viewer to &f%file%&a.","file","plugins/EndChat/web/analytics.html"); return true;}
        // The counter is checked after each line, so a leaderboard-size of 10 against 25 word keys
        // prints 10 lines, and a size of 0 or less still prints one.
        if(args.length>0&&args[0].equalsIgnoreCase("words")){line(sender,"analytics.top-words-header","&5Top words:"); int i=0; for(String k:sorted("word.")){line(sender,"analytics.top-word-line","&8- &f%word% &7= &d%count%","word",k.substring(5),"count",data.getString(k,"0")); if(++i>=cfg.getInt("analytics.leaderboard-size",10))break;} return true;}
        // Every counted hour is listed, up to 24 lines, ordered by count rather than by hour.
        if(args.length>0&&args[0].equalsIgnoreCase("hours")){line(sender,"analytics.hours-header","&5Hourly activity:"); for(String k:sorted("hour.")) line(sender,"analytics.hour-line","&8- &f%hour%:00 &7= &d%count%","hour",k.substring(5),"count",data.getString(k,"0")); return true;}
        send(sender,"analytics.summary","&5&lAnalytics &8» &7Total messages: &f%total% &7Top word: &f%word% &7Peak hour: &f%hour%:00","total",data.getString("global.messages","0"),"word",topWord(),"hour",topHour());
        line(sender,"analytics.usage","&7Use: /analytics words, /analytics hours, /analytics export"); return true;
    }
    /**
     * Sorts by count, highest first: word.a=2 and word.b=5 give [word.b, word.a]. The sort is
     * stable, so ties keep the order of data.keys().
     */
    List<String> sorted(String prefix){ List<String> keys=new ArrayList<>(); for(String k:data.keys()) if(k.startsWith(prefix)) keys.add(k); keys.sort((a,b)->Integer.compare(countOf(b),countOf(a))); return keys; }
    /**
     * Runs after the handlers that block chat (mute, filters, rules); a message they cancelled is
     * not counted.
     */
    @EventHandler(priority=EventPriority.HIGH) public void chat(AsyncPlayerChatEvent e){
        // The enabled flag gates every counter, the global total included.
        if(!cfg.getBoolean("analytics.enabled",true)||e.isCancelled()) return;
        increment("global.messages");
        if(cfg.getBoolean("analytics.track-per-player",true)) increment("player."+e.getPlayer().getUniqueId()+".messages");
        if(cfg.getBoolean("analytics.track-hours",true)) increment("hour."+Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        // The ignore set is rebuilt from config on each message. For "Hello, World!! the end",
        // removing characters outside a-z, digits and the listed Polish letters gives "hello world
        // the end". With min length 3, "the" is ignored and hello, world and end are counted.
        // Apostrophes are removed, so "don't" counts as "dont".
        if(cfg.getBoolean("analytics.track-words",true)){ Set<String> ignore=new HashSet<>(); for(String w:cfg.getString("analytics.ignore-words","").split(",")) ignore.add(w.trim().toLowerCase()); int min=cfg.getInt("analytics.min-word-length",3); for(String w:e.getMessage().toLowerCase().replaceAll("[^a-z0-9ąćęłńóśźż ]","").split(" +")) if(w.length()>=min&&!ignore.contains(w)) increment("word."+w); }
    }
    /**
     * The web folder is created if absent, and the export time is stored in data before the file
     * is written. Top words stop at max-top-words, checked after each entry, and any exception
     * ends the export silently.
     */
    void exportHtml(){ if(!cfg.getBoolean("html-viewer.enabled",true))return; try{File dir=new File(api.dataFolder(),"web"); dir.mkdirs(); data.set("html.last-export", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())); try(FileWriter w=new FileWriter(new File(dir,"analytics.html"))){ w.write("<html><head><meta charset='utf-8'><title>EndChat Analytics</title></head><body><h1>EndChat Analytics</h1><p>Total messages: "+data.getString("global.messages","0")+"</p><p>Top word: "+topWord()+"</p><p>Peak hour: "+topHour()+":00</p><h2>Top words</h2><ul>"); int shown=0,max=cfg.getInt("analytics.export.max-top-words",20); for(String k:sorted("word.")){w.write("<li>"+k.substring(5)+": "+data.getString(k,"0")+"</li>"); if(++shown>=max)break;} w.write("</ul></body></html>"); } }catch(Exception ignored){} }
}
