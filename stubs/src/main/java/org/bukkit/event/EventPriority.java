// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.event;

/** Handlers run in this order, LOWEST first. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
