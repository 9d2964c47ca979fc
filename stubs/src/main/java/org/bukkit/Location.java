// Stand-in for the Paper API: a place, only passed through here.
package org.bukkit;

public class Location {
}
