/*
 * Public executor for /scanplugins; all behaviour comes from ScanPluginsCommandImpl.
 */
package com.garnozo.commands;

import com.garnozo.GarnoZoPlugin;

public class ScanPluginsCommand extends ScanPluginsCommandImpl {
    public ScanPluginsCommand(GarnoZoPlugin plugin) { super(plugin); }
}
