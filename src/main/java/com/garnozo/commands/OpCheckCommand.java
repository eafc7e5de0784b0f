/*
 * Public executor for /opcheck; all behaviour comes from OpCheckCommandImpl.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;

public class OpCheckCommand extends OpCheckCommandImpl {
    public OpCheckCommand(GarnoZoPlugin plugin) { super(plugin); }
}
