package network365.management.slee.agent;

/**
 * Statistics of a thread pool.
 */
class Stats {
}
