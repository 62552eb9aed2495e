// Stand-in for the game's type net.minecraft.world.DifficultyInstance (the difficulty felt at a place): a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    protected DifficultyInstance() {
        this(Difficulty.NORMAL, 0.0F);
    }

    public DifficultyInstance(Difficulty base, float effectiveDifficulty) {
        this.base = base;
        this.effectiveDifficulty = effectiveDifficulty;
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }
}
