// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.command;

public abstract class Command {}
