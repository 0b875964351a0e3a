/*
 * Contract for a pool that accepts Runnable jobs and reports its Stats.
 */
package network365.management.slee.agent;

interface ThreadPool {

	void addJob(Runnable job);

	Stats getStats();

}
