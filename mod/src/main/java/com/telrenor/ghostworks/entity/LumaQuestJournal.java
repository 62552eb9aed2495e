/*
 * Tracks quest state for several branches whose stages share one flat id space, plus a five-slot
 * board that offers some of those ids. A quest must be on the board to be accepted, and must be
 * accepted and still on the board to be completed; completing it frees its slot. refill rebuilds
 * the board against a caller-supplied unlock test: it keeps valid assignments, re-seats accepted
 * quests, then fills the rest with the lowest open stages. The restore methods and clear write
 * saved state directly, without the offer and accept checks.
 */
package com.telrenor.ghostworks.entity;

import java.util.function.IntPredicate;

/** Shared branch storage for Luma's five-slot rotating quest board. */
public final class LumaQuestJournal {
    public static final int CAPACITY = 5;
    private final int[] counts;
    private final int[] progress;
    private final boolean[] completed;
    private final boolean[] accepted;
    private final int[] board = new int[CAPACITY];

    /**
     * Ids run branch after branch, so each per-quest array is sized to the sum of all stage
     * counts; -1 marks an empty board slot.
     */
    public LumaQuestJournal(int... counts) {
        this.counts = counts.clone();
        int total = java.util.Arrays.stream(counts).sum();
        progress = new int[total];
        completed = new boolean[total];
        accepted = new boolean[total];
        java.util.Arrays.fill(board, -1);
    }

    public int size(){ return progress.length; }
    public boolean valid(int id){ return id >= 0 && id < size(); }
    /**
     * Adds the stage to the counts of every earlier branch: with counts (3,2,4), branch 1 stage 1
     * gives 3+1 = 4. Out-of-range input gives -1.
     */
    public int id(int branch, int stage){
        if(branch < 0 || branch >= counts.length || stage < 0 || stage >= counts[branch]) return -1;
        int id = stage; for(int b=0;b<branch;b++) id += counts[b]; return id;
    }
    /**
     * Subtracts each branch's count until the remainder fits: for id 4 with counts (3,2,4), 4 is
     * not below 3, the remainder 1 is below 2, so branch 1. stage() runs the same walk and returns
     * that remainder, 1.
     */
    public int branch(int id){
        if(!valid(id)) return -1; int rest=id;
        for(int b=0;b<counts.length;b++){ if(rest < counts[b]) return b; rest -= counts[b]; }
        return -1;
    }
    public int stage(int id){
        if(!valid(id)) return -1; int rest=id;
        for(int count : counts){ if(rest < count) return rest; rest -= count; }
        return -1;
    }
    public int slot(int slot){ return slot >= 0 && slot < CAPACITY ? board[slot] : -1; }
    public boolean offered(int id){ return valid(id) && java.util.Arrays.stream(board).anyMatch(value -> value == id); }
    public boolean accepted(int id){ return valid(id) && accepted[id] && !completed[id]; }
    public boolean completed(int id){ return valid(id) && completed[id]; }
    public int progress(int id){ return valid(id) ? progress[id] : 0; }
    public void progress(int id, int value){ if(valid(id)) progress[id] = Math.max(0, value); }
    /**
     * Counts board slots that hold an accepted quest, not every accepted flag in the arrays.
     */
    public int activeCount(){ int n=0; for(int id : board) if(accepted(id)) n++; return n; }

    /** Accepts an offered quest while fewer than CAPACITY quests are active. */
    public boolean accept(int id){
        if(!offered(id) || accepted(id) || completed(id) || activeCount() >= CAPACITY) return false;
        accepted[id] = true; return true;
    }
    public boolean complete(int id){
        if(!accepted(id) || !offered(id)) return false;
        completed[id] = true; accepted[id] = false; progress[id] = 0;
        for(int s=0; s<CAPACITY; s++) if(board[s] == id) board[s] = -1;
        return true;
    }

    public int prefix(int branch){
        // Counts completed stages from stage 0 up to the first gap, unlike completedCount, which
        // counts them all. branch must be in range or counts[branch] throws.
        int n=0; while(n < counts[branch] && completed(id(branch, n))) n++; return n;
    }
    public int completedCount(int branch){
        int n=0; for(int i=0;i<counts[branch];i++) if(completed(id(branch,i))) n++; return n;
    }

    public void restoreQuest(int id, boolean done, boolean active, int value){
        if(!valid(id)) return;
        // A done quest is stored as not accepted with zero progress, matching what complete()
        // leaves.
        completed[id] = done; accepted[id] = active && !done; progress[id] = done ? 0 : Math.max(0, value);
    }
    /**
     * slot must be 0 to 4; an invalid id stores an empty slot.
     */
    public void restoreSlot(int slot, int id){ board[slot] = valid(id) ? id : -1; }
    public void clear(){ java.util.Arrays.fill(completed,false); java.util.Arrays.fill(accepted,false); java.util.Arrays.fill(progress,0); java.util.Arrays.fill(board,-1); }

    /** Preserve live assignments, promote claimed offers, and fill empty slots by branches' oldest open stage. */
    public void refill(IntPredicate unlocked){
        boolean[] assigned = new boolean[size()];
        // Pass one keeps each slot whose quest is valid, open, unlocked and not already held by an
        // earlier slot, and empties the rest.
        for(int s=0; s<CAPACITY; s++){
            int id=board[s];
            if(valid(id) && !completed(id) && !assigned[id] && unlocked.test(id)) assigned[id] = true;
            else board[s] = -1;
        }
        // Accepted quests that are still unlocked but off the board take the first empty slot; if
        // none is free they stay unassigned.
        for(int id=0; id<size(); id++) if(accepted(id) && !assigned[id] && unlocked.test(id))
            for(int s=0;s<CAPACITY;s++) if(board[s] < 0){ board[s]=id; assigned[id]=true; break; }
        // Any quest left off the board loses its accepted flag, so after refill every accepted
        // quest sits on the board.
        for(int id=0; id<size(); id++) if(!assigned[id]) accepted[id] = false;
        for(int s=0; s<CAPACITY; s++) if(board[s] < 0){
            int best=-1, priority=Integer.MAX_VALUE;
            for(int id=0; id<size(); id++){
                if(completed(id) || assigned[id] || !unlocked.test(id)) continue;
                // Ranks by stage first, then branch: with 3 branches, branch 2 stage 0 ranks 2 and
                // beats branch 0 stage 1 at 3. Ranks are unique, so lower stage numbers across all
                // branches fill first.
                int rank = stage(id) * counts.length + branch(id);
                if(rank < priority){ best=id; priority=rank; }
            }
            if(best >= 0){ board[s]=best; assigned[best]=true; }
        }
    }
}
