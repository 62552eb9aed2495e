// Stand-in for the loader's interface net.neoforged.neoforge.transfer.ResourceHandler: a set of slots that resources move in and out of, inside transactions.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    /** Puts up to {@code amount} of the resource into the slot and returns how much went in. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Takes up to {@code amount} of the resource out of the slot and returns how much came out. */
    int extract(int index, T resource, int amount, TransactionContext transaction);
}
