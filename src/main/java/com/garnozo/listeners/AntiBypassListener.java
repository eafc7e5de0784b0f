package com.garnozo.listeners;

import com.garnozo.GarnoZoPlugin;

/**
 * Public entry point; all behavior lives in AntiBypassListenerImpl.
 */
public class AntiBypassListener extends AntiBypassListenerImpl {
    public AntiBypassListener(GarnoZoPlugin plugin) { super(plugin); }
}
