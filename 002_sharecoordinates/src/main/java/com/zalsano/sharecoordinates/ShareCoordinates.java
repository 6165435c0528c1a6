/*
 * Handles the /c chat command, which shares a player's block coordinates and world with every
 * other online player or with one named player, and lets staff reload the config. Setup in
 * onEnable writes the default config, and onCommand reads every message, sound and template from
 * that config on each call, so changes apply right after a reload. A "use-permissions" setting
 * picks between two parallel branches: one gated by the c.use and c.admin permissions, the other
 * by operator status only. Both branches build each text the same way: fill placeholders, then
 * send it as clickable chat or as plain text.
 */
package com.zalsano.sharecoordinates;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ShareCoordinates extends JavaPlugin {

    @Override
    public void onEnable() {

        //Metrics
        int pluginId = 8001; 
        // The instance is not stored; this code does nothing with it after construction.
        new MetricsLite(this, pluginId);
        
        Bukkit.getConsoleSender().sendMessage(ChatColor.AQUA + "ShareCoordinates ON");
        // Copying defaults lets keys missing from the server's config.yml still resolve from the
        // bundled defaults, and saveDefaultConfig writes the file only when it does not exist yet.
        getConfig().options().copyDefaults(true);
        saveDefaultConfig();
        

    }
    @Override
    public void onDisable() {
        Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "ShareCoordinates OFF");
    }

    /**
     * Returns true only on paths that finish an action: reload, broadcast, help or a private send
     * (found or not). Every other path reaches the final return false.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Any command name other than "c" goes straight to return false.
        if (cmd.getName().equalsIgnoreCase("c")) {
        	// With this key true, both use and reload need permission nodes. Otherwise only reload
        	// is restricted, to operators.
        	if (getConfig().getBoolean("use-permissions") == true) {
        		// Reload is tested before the Player check so the console can reload too. It needs
        		// exactly one argument, so "/c reload now" does not reload.
        		if (sender.hasPermission("c.admin") && args.length==1 && args[0].equalsIgnoreCase("reload")) {
    				this.reloadConfig();
    				sender.sendMessage(ChatColor.GREEN + "Config Reloaded!");
    				return true;
    			} else if (!(sender instanceof Player)) {
    					// No return here, so a console sender gets this line and then the method
    					// returns false.
    					sender.sendMessage("§cYou have to be a player to use this command.");
        				} else {
    					Player player = (Player) sender;
    					// Without c.use the sender only gets the no-permission text, even for
    					// help. A sender with c.admin but not c.use can still reload, since that
    					// test came first.
    					if (sender.hasPermission("c.use")) {
    					if (args.length == 0) {
		            		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
		            			// Reference comparison skips the sender, so nobody receives their
		            			// own broadcast.
		            			if(p!=player) {
		            				String s = this.getConfig().getString("public-message");
		            				if(s.contains("%u%")) {
		            					s = s.replace("%u%", player.getName());
		            				} if(s.contains("%c%")) {
		            					// Block coordinates are the floored position, so a player
		            					// at x 10.7, y 64.0, z -3.2 fills %c% with "10 64 -4".
		            					s = s.replace("%c%", player.getLocation().getBlockX() + " " + player.getLocation().getBlockY() + " " + player.getLocation().getBlockZ());
		            				} if(s.contains("%w%")) {
		            					s = s.replace("%w%", player.getLocation().getWorld().getName());
		            				} 
		            				// An empty click template selects the plain-text send below.
		            				// Any other value makes the line clickable.
		            				if(!"".equals(this.getConfig().getString("player-command-click-message"))) {
		            					String command = this.getConfig().getString("player-command-click-message");
			            				// %pc% takes the recipient's name and %p% the sender's.
			            				// The command is rebuilt for each recipient, so each
			            				// player clicks a command naming themselves.
			            				if(command.contains("%pc%")) {
			            					command = command.replace("%pc%", p.getName());
			            				} if(command.contains("%p%")) {
			            					command = command.replace("%p%", player.getName());
			            				}
			            				//Sending the message
			            				TextComponent message = new TextComponent(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("tag-prefix")) + ChatColor.translateAlternateColorCodes('&', s));
			            				// RUN_COMMAND makes the client run the text as if the
			            				// recipient typed it, so the command runs with the
			            				// recipient's own permissions.
			            				message.setClickEvent( new ClickEvent( ClickEvent.Action.RUN_COMMAND, command) );
			            				// Hover text is optional and added only when its config
			            				// value is not empty.
			            				if(!"".equals(this.getConfig().getString("player-command-hover-message"))) {
			            				message.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("player-command-hover-message"))).create() ) );
			            				}
			            				p.spigot().sendMessage(message);
		            				} else {
		            					p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("tag-prefix")) + ChatColor.translateAlternateColorCodes('&', s));
		            				}
		            				//Playing sound
		            				try {
		            				// Sound.valueOf throws on a name the server's Sound enum
		            				// lacks, and this catch covers that. Because this runs once
		            				// per recipient, a bad name with five other players online
		            				// warns the sender five times.
		            				p.playSound(p.getLocation(), Sound.valueOf(this.getConfig().getString("sound-notification-public")), 1, 1);
		            				} catch(Exception e) {
		            					// The check is on the sender, not the recipient, so only
		            					// staff who run /c see the config warning.
		            					if(player.hasPermission("c.admin") || player.isOp()) {
		            						player.sendMessage("§cYou set an Invalid Sound maybe you wrote it wrongly or your server version doesn't support it.");
		            					}
		            				}

		            			}
		            		}
		            		// This confirmation goes out even when no one else is online and the
		            		// loop sent nothing.
		            		player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("send-public-message")));
		            		return true;
	    				} else if (args[0].equalsIgnoreCase("help")) {
	    					sender.sendMessage(" ");
				    		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("tag-prefix")));
				    		sender.sendMessage("/c | §7Share your coordinates to everyone");
				    		sender.sendMessage("/c [username] | §7Share your coordinates to a single player");
	    					// The reload line is shown only to senders who could actually run it
	    					// in this mode.
	    					if(sender.hasPermission("c.admin")) {
	    						sender.sendMessage("/c reload | §7Reload the config");
	    					}
	    					sender.sendMessage(" ");
	    					return true;
			    		} else if (args.length == 1 && !args[0].equalsIgnoreCase("reload")) {
		    					// A null result or an offline player leads to the not-found
		    					// message below instead of a send.
		    					Player p = Bukkit.getServer().getPlayer(args[0]);
		    					if(p != null && p.isOnline()) {
		    						String s = this.getConfig().getString("private-message");
		    						if(s.contains("%u%")) {
		    							s = s.replace("%u%", player.getName());
		    						} if(s.contains("%c%")) {
		    							s = s.replace("%c%", player.getLocation().getBlockX() + " " + player.getLocation().getBlockY() + " " + player.getLocation().getBlockZ());
		    						} if(s.contains("%w%")) {
		    							s = s.replace("%w%", player.getLocation().getWorld().getName());
		    						}
		    						// Same build as the broadcast, but with the private template
		    						// and sound. Setting hover before click does not change the
		    						// result.
		    						if(!"".equals(this.getConfig().getString("player-command-click-message"))) {
		            					String command = this.getConfig().getString("player-command-click-message");
			            				if(command.contains("%pc%")) {
			            					command = command.replace("%pc%", p.getName());
			            				} if(command.contains("%p%")) {
			            					command = command.replace("%p%", player.getName());
			            				}
			            				//Sending the message
			            				TextComponent message = new TextComponent(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("tag-prefix")) + ChatColor.translateAlternateColorCodes('&', s));
			            				if(!"".equals(this.getConfig().getString("player-command-hover-message"))) {
				            				message.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("player-command-hover-message"))).create() ) );
				            			}
			            				message.setClickEvent( new ClickEvent( ClickEvent.Action.RUN_COMMAND, command) );
			            				p.spigot().sendMessage(message);
		            				} else {
		            					p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("tag-prefix")) + ChatColor.translateAlternateColorCodes('&', s));
		            				}
		    						//Playing sound
		    						try {
		    	        				// A bad private sound name warns the sender once, since
		    	        				// there is a single recipient.
		    	        				p.playSound(p.getLocation(), Sound.valueOf(this.getConfig().getString("sound-notification-private")), 1, 1);
		    	        				} catch(Exception e) {
		    	        					if(player.hasPermission("c.admin") || player.isOp()) {
    		            						player.sendMessage("§cYou set an Invalid Sound maybe you wrote it wrongly or your server version doesn't support it.");
    		            					}
		    	        				}
		    						// In this confirmation %u% means the recipient, while in the
		    						// message templates above it means the sender.
		    						String sentP = this.getConfig().getString("send-private-message");
		    						if(sentP.contains("%u%")) {
		    							sentP = sentP.replace("%u%", p.getName());
		    						}
		    						player.sendMessage(ChatColor.translateAlternateColorCodes('&', sentP));
		    					} else {
		            				String s = this.getConfig().getString("player-not-found");
		            				if(s.contains("%u%")) {
		            					// %u% is filled with the name exactly as typed, since no
		            					// player was found to take a name from.
		            					s = s.replace("%u%", args[0]);
		            				}
		            				player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("tag-prefix")) + ChatColor.translateAlternateColorCodes('&', s));
		            			}
		    					// Found or not, the private path returns true, so no usage text
		    					// follows the not-found message.
		    					return true;
		    				}
    					} else {
			    			// Falls through to return false after the message.
			    			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("no-permission")));
			    		}
        				}
    			} else {
        		// In this mode any operator can reload, from the console or in game.
        		if (sender.isOp() && args.length==1 && args[0].equalsIgnoreCase("reload")) {
    				this.reloadConfig();
    				sender.sendMessage(ChatColor.GREEN + "Config Reloaded!");
    				return true;
    			} else if (!(sender instanceof Player)) {
    					sender.sendMessage("§cYou have to be a player to use this command.");
        				} else {
    					Player player = (Player) sender;
		    			// No c.use check here: every player can broadcast, send privately and view
		    			// help.
		    			if (args.length == 0) {
		            		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
		            			if(p!=player) {
		            				String s = this.getConfig().getString("public-message");
		            				if(s.contains("%u%")) {
		            					s = s.replace("%u%", player.getName());
		            				} if(s.contains("%c%")) {
		            					s = s.replace("%c%", player.getLocation().getBlockX() + " " + player.getLocation().getBlockY() + " " + player.getLocation().getBlockZ());
		            				} if(s.contains("%w%")) {
		            					s = s.replace("%w%", player.getLocation().getWorld().getName());
		            				} 
		            				if(!"".equals(this.getConfig().getString("player-command-click-message"))) {
		            					String command = this.getConfig().getString("player-command-click-message");
			            				if(command.contains("%pc%")) {
			            					command = command.replace("%pc%", p.getName());
			            				} if(command.contains("%p%")) {
			            					command = command.replace("%p%", player.getName());
			            				}
			            				//Sending the message
			            				TextComponent message = new TextComponent(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("tag-prefix")) + ChatColor.translateAlternateColorCodes('&', s));
			            				message.setClickEvent( new ClickEvent( ClickEvent.Action.RUN_COMMAND, command) );
			            				if(!"".equals(this.getConfig().getString("player-command-hover-message"))) {
			            				message.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("player-command-hover-message"))).create() ) );
			            				}
			            				p.spigot().sendMessage(message);
		            				} else {
		            					p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("tag-prefix")) + ChatColor.translateAlternateColorCodes('&', s));
		            				}
		            				//Playing sound
		            				try {
		            				p.playSound(p.getLocation(), Sound.valueOf(this.getConfig().getString("sound-notification-public")), 1, 1);
		            				} catch(Exception e) {
		            					if(player.hasPermission("c.admin") || player.isOp()) {
		            						player.sendMessage("§cYou set an Invalid Sound maybe you wrote it wrongly or your server version doesn't support it.");
		            					}
		            				}

		            			}
		            		}
		            		player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("send-public-message")));
		            		return true;
	    				} else if (args[0].equalsIgnoreCase("help")) {
	    					sender.sendMessage(" ");
				    		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("tag-prefix")));
				    		sender.sendMessage("/c | §7Share your coordinates to everyone");
				    		sender.sendMessage("/c [username] | §7Share your coordinates to a single player");
	    					// Operators see the reload line, matching the reload test used in this
	    					// mode.
	    					if(sender.isOp()) {
	    						sender.sendMessage("/c reload | §7Reload the config");
	    					}
	    					sender.sendMessage(" ");
	    					return true;
			    		} else if (args.length == 1 && !args[0].equalsIgnoreCase("reload")) {
		    					Player p = Bukkit.getServer().getPlayer(args[0]);
		    					if(p != null && p.isOnline()) {
		    						String s = this.getConfig().getString("private-message");
		    						if(s.contains("%u%")) {
		    							s = s.replace("%u%", player.getName());
		    						} if(s.contains("%c%")) {
		    							s = s.replace("%c%", player.getLocation().getBlockX() + " " + player.getLocation().getBlockY() + " " + player.getLocation().getBlockZ());
		    						} if(s.contains("%w%")) {
		    							s = s.replace("%w%", player.getLocation().getWorld().getName());
		    						}
		    						if(!"".equals(this.getConfig().getString("player-command-click-message"))) {
		            					String command = this.getConfig().getString("player-command-click-message");
			            				if(command.contains("%pc%")) {
			            					command = command.replace("%pc%", p.getName());
			            				} if(command.contains("%p%")) {
			            					command = command.replace("%p%", player.getName());
			            				}
			            				//Sending the message
			            				TextComponent message = new TextComponent(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("tag-prefix")) + ChatColor.translateAlternateColorCodes('&', s));
			            				if(!"".equals(this.getConfig().getString("player-command-hover-message"))) {
				            				message.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("player-command-hover-message"))).create() ) );
				            			}
			            				message.setClickEvent( new ClickEvent( ClickEvent.Action.RUN_COMMAND, command) );
			            				p.spigot().sendMessage(message);
		            				} else {
		            					p.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("tag-prefix")) + ChatColor.translateAlternateColorCodes('&', s));
		            				}
		    						//Playing sound
		    						try {
		    	        				p.playSound(p.getLocation(), Sound.valueOf(this.getConfig().getString("sound-notification-private")), 1, 1);
		    	        				} catch(Exception e) {
		    	        					if(player.hasPermission("c.admin") || player.isOp()) {
    		            						player.sendMessage("§cYou set an Invalid Sound maybe you wrote it wrongly or your server version doesn't support it.");
    		            					}
		    	        				}
		    						// As in the permission mode, %u% in this confirmation is the
		    						// recipient's name.
		    						String sentP = this.getConfig().getString("send-private-message");
		    						if(sentP.contains("%u%")) {
		    							sentP = sentP.replace("%u%", p.getName());
		    						}
		    						player.sendMessage(ChatColor.translateAlternateColorCodes('&', sentP));
		    					} else {
		            				String s = this.getConfig().getString("player-not-found");
		            				if(s.contains("%u%")) {
		            					s = s.replace("%u%", args[0]);
		            				}
		            				player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("tag-prefix")) + ChatColor.translateAlternateColorCodes('&', s));
		            			}
		    					return true;
		    				}
		    			}
    			}
        }
        // Reached for other command names, console senders asking for anything but reload, and
        // argument lists no branch above accepts.
        return false;
    }
}
