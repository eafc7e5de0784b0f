package com.garnozo.listeners;

import com.garnozo.GarnoZoPlugin;

/**
 * Public entry point; behavior lives in AntiSpamListenerImpl.
 */
public class AntiSpamListener extends AntiSpamListenerImpl {
    public AntiSpamListener(GarnoZoPlugin plugin) { super(plugin); }
}
