// Stand-in for the loader's event net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: posted on the mod buses once the
// registries are filled; work a listener enqueues runs right after the event, on the loading thread. A plain replacement, not
// the real code (no parallel dispatch).
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public FMLCommonSetupEvent() {}

    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            task.run();
            done.complete(null);
        });
        return done;
    }

    /** Runs the enqueued work, in order. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
