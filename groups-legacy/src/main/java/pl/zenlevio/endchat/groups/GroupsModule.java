/*
 * Runs private chat groups for the EndChat plugin. onLoad must run first: it sets the api, the
 * data and cfg files, config defaults and placeholders, and onEnable then hooks up the chatgroup
 * command and the chat listener. All state sits in a flat key store:
 * group.<name>.owner/members/deleted, invite.<lowercase player> and player.<uuid>.chat. Commands
 * change that store, and the chat handler reads each player's chat mode and an optional quick
 * prefix to send a message to group members or to global chat. Deleted groups are only flagged, so
 * lookups go through exists().
 */
package pl.zenlevio.endchat.groups;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
import pl.zenlevio.endchat.api.EndChatModule;
import pl.zenlevio.endchat.core.YamlFile;

public class GroupsModule implements EndChatModule, CommandExecutor, Listener {
    /**
     * data holds group, invite and chat-mode state and cfg holds module settings; both are null
     * until onLoad assigns them.
     */
    EndChatAPI api; YamlFile data; YamlFile cfg;
    public String getName(){return "Groups";} public String getVersion(){return "2.3.3";}
    public void onLoad(EndChatAPI a){api=a;data=api.configs().file("data/groups.yml");cfg=api.configs().file("groups.yml");
        cfg.setDefault("groups.enabled","true","Enable private chat groups.");
        cfg.setDefault("groups.max-name-length", api.configs().file("config.yml").getString("groups.max-name-length","16"), "Maximum private group name length.");
        cfg.setDefault("groups.min-name-length","2","Minimum private group name length.");
        cfg.setDefault("groups.name-regex","[a-z0-9_-]+","Allowed group name regex after lowercase cleanup.");
        cfg.setDefault("groups.allow-owner-delete","true","If true, group owners can delete their group.");
        cfg.setDefault("groups.admin-delete-permission","endchat.groups.admin","Permission for deleting any group.");
        cfg.setDefault("groups.quick-prefix", api.configs().file("config.yml").getString("groups.prefix-toggle-character","#"),"Prefix used to send a message to the opposite chat target.");
        cfg.setDefault("groups.one-group-per-player","true","If true, each player can belong to only one private chat group.");
        cfg.setDefault("groups.auto-switch-to-group-on-join","true","Switch player to group chat after joining/creating a group.");
        cfg.setDefault("groups.auto-switch-to-global-on-leave","true","Switch player to global after leaving/deleting a group.");
        cfg.setDefault("groups.log-messages","true","Log group messages to logs/groups.log.");
        cfg.setDefault("groups.max-message-length","256","Maximum group message length. 0 disables this limit.");
        cfg.setDefault("groups.broadcast-global-prefix-message","true","When # sends to global, show configured global format to all players.");
        // Counts keys ending in .owner whose matching .deleted flag is not true; for example
        // group.abc.owner is checked against group.abc.deleted.
        api.placeholders().register("group_count", p->String.valueOf(data.keys().stream().filter(k->k.endsWith(".owner") && !data.getBoolean(k.replace(".owner",".deleted"),false)).count()));
        // player_group and active_group both resolve to the same playerGroup lookup.
        api.placeholders().register("player_group", p->p==null?"none":playerGroup(p.getName()));
        api.placeholders().register("active_chat", p->p==null?"global":activeChat(p));
        api.placeholders().register("active_group", p->p==null?"none":playerGroup(p.getName()));
    }
    /**
     * If the chatgroup command is not declared, the error is swallowed and the chat listener is
     * still registered.
     */
    public void onEnable(){try{api.plugin().getCommand("chatgroup").setExecutor(this);}catch(Throwable ignored){} Bukkit.getPluginManager().registerEvents(this,api.plugin());}
    public void onDisable(){}

    /**
     * Lowercases, then strips any character outside a-z, 0-9, _ and -; for example "My Group!"
     * becomes "mygroup". Null gives an empty name, which callers treat as invalid or not found.
     */
    String cleanGroup(String g){ return g == null ? "" : g.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", ""); }
    /**
     * A group exists only with a non-empty owner and a deleted flag that is not true.
     */
    boolean exists(String g){ return data.getString("group."+g+".owner","").length() > 0 && !data.getBoolean("group."+g+".deleted",false); }
    /**
     * Members are one comma-separated string, compared trimmed and case-insensitively.
     */
    boolean isMemberList(String list, String p){ String[] a=list.split(","); for(String s:a) if(s.trim().equalsIgnoreCase(p)) return true; return false; }
    boolean member(String g,String p){ return isMemberList(data.getString("group."+g+".members",""), p); }
    /**
     * Skips players who are already listed; the first member is written without a leading comma.
     */
    void addMember(String g,String p){ String m=data.getString("group."+g+".members",""); if(!isMemberList(m,p)) data.set("group."+g+".members", m.length()==0?p:m+","+p); }
    /**
     * Rebuilds the list without blanks or any case-insensitive match for the player; the last
     * member leaving writes an empty string, and the group still exists because its owner key
     * stays.
     */
    void removeMember(String g,String p){ String m=data.getString("group."+g+".members",""); List<String> out=new ArrayList<>(); for(String s:m.split(",")) if(s.trim().length()>0 && !s.trim().equalsIgnoreCase(p)) out.add(s.trim()); data.set("group."+g+".members", String.join(",", out)); }
    /**
     * Cuts "group." (6 chars) and ".members" (8 chars) off the key, so group.abc.members gives
     * abc. Returns the first existing group in key order that lists the player, or "none".
     */
    String playerGroup(String p){ for(String k:data.keys()) if(k.startsWith("group.")&&k.endsWith(".members")){ String g=k.substring(6,k.length()-8); if(exists(g)&&member(g,p)) return g; } return "none"; }
    /**
     * Mode is stored per UUID as "group" or "global"; with none stored it falls back to
     * config.yml's groups.default-chat-mode, then "global".
     */
    String activeChat(Player p){ return data.getString("player."+p.getUniqueId()+".chat", api.configs().file("config.yml").getString("groups.default-chat-mode","global")); }
    void setActiveChat(Player p,String chat){ data.set("player."+p.getUniqueId()+".chat", chat); }
    /**
     * Loops over a copy of the keys because removeMember writes to data during the loop; deleted
     * groups are also cleared of the player.
     */
    void leaveAllGroups(String p){ for(String k:new ArrayList<String>(data.keys())) if(k.startsWith("group.")&&k.endsWith(".members")) removeMember(k.substring(6,k.length()-8), p); }

    /**
     * Helpers pass a message key, default text and placeholder name/value pairs to the API's
     * message service.
     */
    void send(CommandSender sender,String key,String def,String...rep){ api.messages().send(sender,key,def,rep); }
    void line(CommandSender sender,String key,String def,String...rep){ api.messages().line(sender,key,def,rep); }
    String fmt(String key,String def,String...rep){ return api.messages().format(key,def,rep); }

    void help(CommandSender s){
        line(s,"groups.help.separator","&8&m--------------------------------------------------");
        line(s,"groups.help.header","&5&lEndChat ChatGroup Help");
        for(int i=1;i<=9;i++) line(s,"groups.help."+i,"&7Missing help line "+i);
        line(s,"groups.help.separator","&8&m--------------------------------------------------");
    }

    /**
     * Cuts messages to max-message-length; with the default 256, a 300-char message keeps its
     * first 256 chars, and 0 or less disables the limit. Only online players on the member list
     * receive it.
     */
    void sendGroup(String group,String sender,String msg){
        int max=cfg.getInt("groups.max-message-length",256);
        if(max>0 && msg.length()>max) msg=msg.substring(0,max);
        String out=fmt("groups.message-format","&5&lGROUP &8(&d%group%&8) &f%player% &8» &7%message%","group",group,"player",sender,"message",msg);
        int count=0;
        for(Player online:Bukkit.getOnlinePlayers()){
            if(member(group,online.getName())){ online.sendMessage(out); count++; }
        }
        // The log records the cut message and how many players received it.
        if(cfg.getBoolean("groups.log-messages",true)) api.logs().log("groups", group+" | "+sender+": "+msg+" | recipients="+count);
        Map<String,String> vars=new HashMap<String,String>(); vars.put("message",msg); vars.put("group",group); vars.put("player",sender);
        // A second pass over the same online members sends the group-message notification.
        for(Player online:Bukkit.getOnlinePlayers()) if(member(group,online.getName())) api.notifications().send(online,"group-message",vars);
    }
    /**
     * Goes to every online player with no length limit and no logging.
     */
    void sendGlobal(Player sender,String msg){
        String out=fmt("groups.global-message-format","&8[&aGlobal&8] &f%player% &8» &f%message%","player",sender.getName(),"message",msg);
        for(Player online:Bukkit.getOnlinePlayers()) online.sendMessage(out);
    }
    void setGlobal(Player p){ setActiveChat(p,"global"); send(p,"groups.chat-global","&8[&aGlobal&8] &7Your next message target is now global chat."); }
    void setGroupChat(Player p,String group){ setActiveChat(p,"group"); send(p,"groups.chat-group","&8[&dGroup&8] &7Your next message target is now &f%group%&7.","group",group); }

    /**
     * Always returns true so Bukkit never shows its own usage text. list also works from the
     * console, and every later subcommand needs a Player.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] a){
        if(!cfg.getBoolean("groups.enabled",true)){ send(sender,"groups.disabled","&cChat groups are disabled."); return true; }
        if(a.length<1 || a[0].equalsIgnoreCase("help")){ help(sender); return true; }
        String c=a[0].toLowerCase(Locale.ROOT);
        if(c.equals("list")){
            send(sender,"groups.list.header","&fGroups:");
            int shown=0;
            // Key slicing drops "group." and ".owner" (6 chars each), so group.abc.owner gives
            // abc; deleted groups are skipped.
            for(String k:data.keys()) if(k.endsWith(".owner")){ String g=k.substring(6,k.length()-6); if(exists(g)){ shown++; line(sender,"groups.list.line","&8- &d%group% &7owner=&f%owner% &7members=&f%members%","group",g,"owner",data.getString(k,""),"members",data.getString("group."+g+".members","").replace(",", ", ")); } }
            if(shown==0) send(sender,"groups.list.empty","&7No groups exist yet.");
            return true;
        }
        if(!(sender instanceof Player)){ send(sender,"player-only","&cOnly players can use this command."); return true; }
        Player p=(Player)sender;
        // Read once, here, and used by chat, create and leave.
        String current=playerGroup(p.getName());
        if(c.equals("chat")){
            if(!api.configs().file("config.yml").getBoolean("groups.allow-group-chat-toggle",true)){ send(p,"groups.chat-disabled","&cGroup chat toggling is disabled."); return true; }
            // No second argument, or any word other than global or group, toggles the mode.
            String mode = a.length>1 ? a[1].toLowerCase(Locale.ROOT) : "toggle";
            if(mode.equals("global")){ setGlobal(p); return true; }
            if(mode.equals("group")){
                if(current.equals("none")){ send(p,"groups.no-group","&cYou are not in a group. Join or create one first."); return true; }
                setGroupChat(p,current); return true;
            }
            if(current.equals("none")){ send(p,"groups.no-group","&cYou are not in a group. Join or create one first."); return true; }
            // Toggling flips between group and global based on the stored mode.
            if(activeChat(p).equalsIgnoreCase("group")) setGlobal(p); else setGroupChat(p,current); return true;
        }
        if(c.equals("create")){
            if(a.length<2){ send(p,"usage.generic","&cUsage: &f%usage%","usage","/chatgroup create <group>"); return true; }
            String g=cleanGroup(a[1]);
            // cleanGroup already keeps only the characters of the default regex, so a custom regex
            // can only narrow the allowed names.
            if(g.isEmpty() || !g.matches(cfg.getString("groups.name-regex","[a-z0-9_-]+"))){ send(p,"groups.invalid-name","&cInvalid group name."); return true; }
            int max=cfg.getInt("groups.max-name-length",16), min=cfg.getInt("groups.min-name-length",2);
            // The same message covers both limits; with min 2, the name "a" is rejected here.
            if(g.length()>max||g.length()<min){ send(p,"groups.name-too-long","&cGroup name length must be between &f%min% &cand &f%max%&c.","min",String.valueOf(min),"max",String.valueOf(max)); return true; }
            if(exists(g)){ send(p,"groups.already-exists","&cGroup &f%group% &calready exists.","group",g); return true; }
            // Old memberships are dropped only when the player is already in a group and
            // one-group-per-player is on.
            if(!current.equals("none") && cfg.getBoolean("groups.one-group-per-player",true)) leaveAllGroups(p.getName());
            data.set("group."+g+".owner",p.getName()); data.set("group."+g+".members",p.getName()); data.set("group."+g+".deleted","false");
            if(cfg.getBoolean("groups.auto-switch-to-group-on-join",true)) setGroupChat(p,g);
            send(p,"groups.created","&aCreated and joined group &f%group%&a.","group",g); return true;
        }
        if(c.equals("delete")){
            if(a.length<2){ send(p,"usage.generic","&cUsage: &f%usage%","usage","/chatgroup delete <group>"); return true; }
            String g=cleanGroup(a[1]); if(!exists(g)){ send(p,"groups.not-found","&cGroup &f%group% &cdoes not exist.","group",g); return true; }
            boolean owner=data.getString("group."+g+".owner","").equalsIgnoreCase(p.getName());
            // Admins with this permission can delete any group; the owner check ignores case.
            boolean admin=p.hasPermission(cfg.getString("groups.admin-delete-permission","endchat.groups.admin"));
            if(!owner && !admin){ send(p,"groups.not-owner","&cOnly the group owner can do this."); return true; }
            // Deletion only sets the flag, and the member list stays; exists now fails, so
            // members' playerGroup returns "none".
            data.set("group."+g+".deleted","true");
            // Only online members are moved to global; offline members keep their stored mode.
            for(Player online:Bukkit.getOnlinePlayers()) if(member(g,online.getName()) && cfg.getBoolean("groups.auto-switch-to-global-on-leave",true)) setGlobal(online);
            send(p,"groups.deleted","&cDeleted group &f%group%&c.","group",g); return true;
        }
        if(c.equals("invite")){
            if(a.length<3){ send(p,"usage.generic","&cUsage: &f%usage%","usage","/chatgroup invite <group> <player>"); return true; }
            String g=cleanGroup(a[1]); if(!exists(g)){ send(p,"groups.not-found","&cGroup &f%group% &cdoes not exist.","group",g); return true; }
            // Inviting needs ownership or the admin delete permission.
            if(!data.getString("group."+g+".owner","").equalsIgnoreCase(p.getName()) && !p.hasPermission(cfg.getString("groups.admin-delete-permission","endchat.groups.admin"))){ send(p,"groups.not-owner","&cOnly the group owner can do this."); return true; }
            // One pending invite per lowercase name; a new invite overwrites the old one. The
            // target need not be online.
            data.set("invite."+a[2].toLowerCase(Locale.ROOT), g);
            send(p,"groups.invited","&aInvited &f%player% &ato group &f%group%&a.","player",a[2],"group",g);
            Player target=Bukkit.getPlayerExact(a[2]);
            if(target!=null){ send(target,"groups.invite-received","&f%sender% &7invited you to &d%group%&7. Use &f/chatgroup join %group%&7.","sender",p.getName(),"group",g); Map<String,String> vars=new HashMap<String,String>(); vars.put("message", g); vars.put("group", g); vars.put("player", p.getName()); api.notifications().send(target,"group-invite",vars); }
            return true;
        }
        if(c.equals("join")){
            if(a.length<2){ send(p,"usage.generic","&cUsage: &f%usage%","usage","/chatgroup join <group>"); return true; }
            String g=cleanGroup(a[1]); if(!exists(g)){ send(p,"groups.not-found","&cGroup &f%group% &cdoes not exist.","group",g); return true; }
            // The stored invite must equal the cleaned group name; admins can join without one.
            boolean invited=data.getString("invite."+p.getName().toLowerCase(Locale.ROOT),"").equals(g);
            boolean admin=p.hasPermission(cfg.getString("groups.admin-delete-permission","endchat.groups.admin"));
            if(!invited && !admin){ send(p,"groups.no-invite","&cYou do not have an invite to &f%group%&c.","group",g); return true; }
            // With one group per player, every membership is dropped first, even for the group
            // being joined, and addMember then adds it back.
            if(cfg.getBoolean("groups.one-group-per-player",true)) leaveAllGroups(p.getName());
            // The invite is cleared once used.
            addMember(g,p.getName()); data.set("invite."+p.getName().toLowerCase(Locale.ROOT),"");
            if(cfg.getBoolean("groups.auto-switch-to-group-on-join",true)) setGroupChat(p,g);
            send(p,"groups.joined","&aJoined group &f%group%&a.","group",g); return true;
        }
        if(c.equals("leave")){
            if(current.equals("none")){ send(p,"groups.no-group","&cYou are not in a group. Join or create one first."); return true; }
            // Removes the player only from the first group playerGroup found; an owner who leaves
            // still owns the group.
            removeMember(current,p.getName());
            if(cfg.getBoolean("groups.auto-switch-to-global-on-leave",true)) setGlobal(p);
            send(p,"groups.left","&7You left group &f%group%&7.","group",current); return true;
        }
        help(sender); return true;
    }

    /**
     * HIGHEST runs after lower-priority listeners, so this handler sees the message after they
     * have handled it, and leaves a message they cancelled alone.
     */
    @EventHandler(priority=EventPriority.HIGHEST)
    public void chat(AsyncPlayerChatEvent e){
        // Cancelled events and a disabled module leave chat untouched.
        if(!cfg.getBoolean("groups.enabled",true) || e.isCancelled()) return;
        Player p=e.getPlayer(); String g=playerGroup(p.getName()); String msg=e.getMessage();
        String prefix=cfg.getString("groups.quick-prefix", api.configs().file("config.yml").getString("groups.prefix-toggle-character","#"));
        // A quick prefix flips the target: in global mode "#hi" sends "hi" to the group, and in
        // group mode it sends "hi" to global.
        boolean prefixed=prefix.length()>0 && msg.startsWith(prefix);
        if(prefixed) msg=msg.substring(prefix.length());
        boolean groupMessage=activeChat(p).equalsIgnoreCase("group");
        if(prefixed) groupMessage=!groupMessage;
        if(groupMessage){
            // With no group the event is left as is, prefix included, for normal chat.
            if(g.equals("none")) return;
            // Cancelling stops normal chat from also delivering the group message.
            e.setCancelled(true); sendGroup(g,p.getName(),msg); return;
        }
        // Unprefixed global messages are left to normal chat handling.
        if(prefixed && cfg.getBoolean("groups.broadcast-global-prefix-message",true)){
            // The prefixed global message goes out in the module's global format instead of normal
            // chat.
            e.setCancelled(true); sendGlobal(p,msg); return;
        }
        // Otherwise the prefix is stripped and normal chat delivers the message.
        if(prefixed) e.setMessage(msg);
    }
}
