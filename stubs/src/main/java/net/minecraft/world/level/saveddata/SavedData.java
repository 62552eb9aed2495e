// Stand-in for the game's (or its loader's) type net.minecraft.world.level.saveddata.SavedData: a plain replacement written from the mod's calls, not the real code.
package net.minecraft.world.level.saveddata;

/** Data a level keeps beside its blocks; marked dirty when it changes so it is saved. */
public abstract class SavedData {
    private boolean dirty;

    protected SavedData() {
    }

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
