// Stand-in for the loader's interface net.neoforged.neoforge.capabilities.ICapabilityProvider: gives an object's handler for a context.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
