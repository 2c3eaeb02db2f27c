// Stand-in for Vault's permission service (no registry serves Vault): the stand-in server registers
// one, as Vault would; the plugin only looks it up.
package net.milkbowl.vault.permission;

public abstract class Permission {
}
