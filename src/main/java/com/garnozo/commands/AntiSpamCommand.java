/*
 * Public executor for /csspam; all behaviour comes from AntiSpamCommandImpl.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;

public class AntiSpamCommand extends AntiSpamCommandImpl {
    public AntiSpamCommand(GarnoZoPlugin plugin) { super(plugin); }
}
