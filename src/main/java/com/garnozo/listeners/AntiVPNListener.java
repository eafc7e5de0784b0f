package com.garnozo.listeners;

import com.garnozo.GarnoZoPlugin;

/**
 * Public entry point; behavior lives in AntiVPNListenerImpl.
 */
public class AntiVPNListener extends AntiVPNListenerImpl {
    public AntiVPNListener(GarnoZoPlugin plugin) { super(plugin); }
}
