// Stand-in for DataFixerUpper's type com.mojang.datafixers.util.Either (one of two values): a plain replacement written from the mod's calls, not the real code.
package com.mojang.datafixers.util;

import java.util.Optional;

/** Either a left value or a right value. */
public final class Either<L, R> {
    private final L left;
    private final R right;

    private Either(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value);
    }

    public Optional<L> left() {
        return Optional.ofNullable(left);
    }

    public Optional<R> right() {
        return Optional.ofNullable(right);
    }
}
