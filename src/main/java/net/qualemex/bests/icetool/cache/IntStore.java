/*
 * Contract for storing int values under string keys and reading them back.
 */
package net.qualemex.bests.icetool.cache;

interface IntStore {
	public void store(String k, int v);
	public int lookup(String k);
}
