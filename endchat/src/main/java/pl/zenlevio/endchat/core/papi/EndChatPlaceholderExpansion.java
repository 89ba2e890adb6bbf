/*
 * Connects PlaceholderAPI requests for the "endchat" identifier to the placeholder registry that
 * EndChatAPI exposes. Both request methods clean up the parameter the same way and then look it up
 * in that registry. Any key the registry does not know resolves to null.
 */
package pl.zenlevio.endchat.core.papi;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;

import org.bukkit.entity.Player;

import pl.zenlevio.endchat.api.EndChatAPI;

public class EndChatPlaceholderExpansion extends PlaceholderExpansion implements Relational {
   private final EndChatAPI api;

   public EndChatPlaceholderExpansion(EndChatAPI api) {
      this.api = api;
   }

   public String getIdentifier() {
      return "endchat";
   }

   public String getAuthor() {
      return "SampleDev";
   }

   public String getVersion() {
      return "2.3.5";
   }

   /**
    * Returning true keeps this expansion registered when PlaceholderAPI reloads.
    */
   public boolean persist() {
      return true;
   }

   public boolean canRegister() {
      return true;
   }

   public String getRequiredPlugin() {
      return "EndChat";
   }

   public String onPlaceholderRequest(Player player, String params) {
      if (params == null) {
         return null;
      } else {
         // For example, "  EndChat_Prefix " becomes "prefix", so keys match whatever their case or
         // prefix.
         String p = params.trim().toLowerCase(Locale.ROOT);
         if (p.startsWith("endchat_")) {
            p = p.substring("endchat_".length());
         }

         // The has check comes first so that unknown keys return null, which PlaceholderAPI treats
         // as an unrecognised placeholder.
         return !this.api.placeholders().has(p) ? null : this.api.placeholders().resolve(player, p);
      }
   }

   public String onPlaceholderRequest(Player player, Player other, String params) {
      if (params == null) {
         return null;
      } else {
         // The parameter is cleaned up the same way as in the single-player method, so both
         // methods look up the same keys.
         String p = params.trim().toLowerCase(Locale.ROOT);
         if (p.startsWith("endchat_")) {
            p = p.substring("endchat_".length());
         }

         // Non-relational placeholders fall back to resolving for the second player.
         return this.api.placeholders().hasRelational(p) ? this.api.placeholders().resolveRelational(player, other, p) : (this.api.placeholders().has(p) ? this.api.placeholders().resolve(other, p) : null);
      }
   }
}
