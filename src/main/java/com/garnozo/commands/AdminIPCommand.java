/*
 * Public executor for /csip; all behaviour comes from the package-private AdminIPCommandImpl.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;

public class AdminIPCommand extends AdminIPCommandImpl {
    public AdminIPCommand(GarnoZoPlugin plugin) { super(plugin); }
}
