// Stand-in for the Paper server's API (see README.md): only what GarnoZo calls.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
}
