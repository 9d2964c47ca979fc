// Stand-in for the Paper API: the keys of a plug-in's config.yml.
package org.bukkit.configuration.file;

import java.util.Map;
import java.util.Objects;

public record FileConfiguration(Map<String, Object> values) {
    public String getString(String path, String def) {
        return Objects.toString(values.get(path), def);
    }

    public double getDouble(String path, double def) {
        return values.get(path) instanceof Number number ? number.doubleValue() : def;
    }
}
