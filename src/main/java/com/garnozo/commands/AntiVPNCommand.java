package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;

/**
 * Public entry point. All behaviour is in the package-private AntiVPNCommandImpl.
 */
public class AntiVPNCommand extends AntiVPNCommandImpl {
    public AntiVPNCommand(GarnoZoPlugin plugin) { super(plugin); }
}
