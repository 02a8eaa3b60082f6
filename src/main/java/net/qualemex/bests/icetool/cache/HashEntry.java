/*
 * Node in an IntHashTable bucket chain, linked to the next node through next.
 */
package net.qualemex.bests.icetool.cache;

class HashEntry {
	int hash;
	int key;
	Object value;
	HashEntry next;
	protected HashEntry(int hash, int key, Object value, HashEntry next){
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}	
}
