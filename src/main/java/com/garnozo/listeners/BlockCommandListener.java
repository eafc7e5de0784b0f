package com.garnozo.listeners;

import com.garnozo.GarnoZoPlugin;

/**
 * Public entry point; all behavior lives in BlockCommandListenerImpl.
 */
public class BlockCommandListener extends BlockCommandListenerImpl {
    public BlockCommandListener(GarnoZoPlugin plugin) { super(plugin); }
}
