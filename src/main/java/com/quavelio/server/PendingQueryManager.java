package com.quavelio.server;

import com.quavelio.QuaveLio;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_2487;
import net.minecraft.class_3222;

/**
 * Manages pending query responses.
 * Uses UUID to match requests with their async callbacks.
 *
 * Queries expire after 10 seconds to prevent memory leaks.
 */
public class PendingQueryManager {

    /**
     * Entries older than this are dropped by cleanup(); a response that arrives after that is
     * logged as unknown and its callback never runs.
     */
    private static final long TIMEOUT_MS = 10000;

    private static final Map<UUID, PendingQuery> pending = new ConcurrentHashMap<>();

    /**
     * Register a pending query. When the response arrives, the callback is invoked.
     */
    public static void registerQuery(UUID queryId, Consumer<class_2487> callback) {
        // Reusing an id replaces the earlier entry, so the earlier callback is never invoked.
        pending.put(queryId, new PendingQuery(callback, System.currentTimeMillis()));
    }

    /**
     * Complete a pending query with a result.
     */
    public static void completeQuery(UUID queryId, class_2487 response, class_3222 sender) {
        // Removing before invoking means each callback runs at most once, even if two responses
        // arrive for the same id.
        PendingQuery query = pending.remove(queryId);
        if (query != null) {
            try {
                query.callback.accept(response);
            } catch (Exception e) {
                QuaveLio.LOGGER.error("Error in query callback for {}", queryId, e);
            }
        } else {
            QuaveLio.LOGGER.warn("Received response for unknown/expired query: {}", queryId);
        }
    }

    /**
     * Clean up expired queries.
     */
    public static void cleanup() {
        long now = System.currentTimeMillis();
        pending.entrySet().removeIf(e -> {
            // Strictly greater: an entry exactly 10000 ms old survives. Expired callbacks are
            // discarded without being called.
            if (now - e.getValue().timestamp > TIMEOUT_MS) {
                QuaveLio.LOGGER.debug("Query {} timed out", e.getKey());
                return true;
            }
            return false;
        });
    }

    private static class PendingQuery {
        final Consumer<class_2487> callback;
        final long timestamp;

        PendingQuery(Consumer<class_2487> callback, long timestamp) {
            this.callback = callback;
            this.timestamp = timestamp;
        }
    }
}
