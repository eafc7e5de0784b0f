/*
 * Public executor for /cspin; all behaviour comes from AdminPinCommandImpl.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;

public class AdminPinCommand extends AdminPinCommandImpl {
    public AdminPinCommand(GarnoZoPlugin plugin) { super(plugin); }
}
