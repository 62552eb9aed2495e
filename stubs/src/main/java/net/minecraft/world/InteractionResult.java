// Stand-in for the game's type net.minecraft.world.InteractionResult (the outcome of using an item or block): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world;

public interface InteractionResult {
    /** Done; both sides swing. */
    InteractionResult SUCCESS = new Success("success");
    /** Done; the server swings. */
    InteractionResult SUCCESS_SERVER = new Success("success_server");
    /** Done, without a swing. */
    InteractionResult CONSUME = new Success("consume");
    /** Refused; nothing else is tried. */
    InteractionResult FAIL = new Fail();
    /** Not handled; the next handler is tried. */
    InteractionResult PASS = new Pass();
    /** Not handled with the item; the block is tried as with an empty hand. */
    InteractionResult TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() {
        return false;
    }

    record Success(String kind) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }

    record TryEmptyHandInteraction() implements InteractionResult {
    }
}
