// Stand-in for the Paper API: only what the plugin and the stand-in server call, with plain in-memory behaviour.
package org.bukkit.attribute;

public final class AttributeInstance {
    /**
     * Fixed here; Paper's instance has a settable base value and modifiers.
     */
    private final double value;

    public AttributeInstance(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
