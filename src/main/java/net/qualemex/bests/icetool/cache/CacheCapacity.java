/*
 * Extends MapIntStore with a capacity field that starts at 256.
 */
package net.qualemex.bests.icetool.cache;

class CacheCapacity extends MapIntStore {

	private int capacity = 256;
}
