package com.garnozo.listeners;

import com.garnozo.GarnoZoPlugin;

/**
 * Public entry point; all behavior lives in OpMonitorListenerImpl.
 */
public class OpMonitorListener extends OpMonitorListenerImpl {
    public OpMonitorListener(GarnoZoPlugin plugin) { super(plugin); }
}
