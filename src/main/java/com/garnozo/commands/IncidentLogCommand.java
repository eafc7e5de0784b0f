/*
 * Public executor for /cslog; all behaviour comes from IncidentLogCommandImpl.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;

public class IncidentLogCommand extends IncidentLogCommandImpl {
    public IncidentLogCommand(GarnoZoPlugin plugin) { super(plugin); }
}
