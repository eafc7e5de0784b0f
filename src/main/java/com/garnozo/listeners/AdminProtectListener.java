/*
 * Public listener class whose only code passes the plugin to the AdminProtectListenerImpl
 * constructor.
 */
package com.garnozo.listeners;

import com.garnozo.GarnoZoPlugin;

public class AdminProtectListener extends AdminProtectListenerImpl {
    public AdminProtectListener(GarnoZoPlugin plugin) { super(plugin); }
}
