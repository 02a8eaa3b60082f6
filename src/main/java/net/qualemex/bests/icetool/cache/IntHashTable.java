/*
 * Int-keyed hash table whose buckets are chains of HashEntry nodes. put overwrites the value of an
 * entry with an equal hash, or else prepends a new entry. Before adding a new entry it grows the
 * array to 2n+1 buckets once count has reached threshold.
 */
package net.qualemex.bests.icetool.cache;

class IntHashTable {
	private float loadFactor;
	private transient HashEntry table[];
	private transient int count;
	private int threshold;
	
	public IntHashTable(){
		this(20, 0.75f);
	}
	public IntHashTable(int initialCapacity, float loadFactor){
		if(initialCapacity < 0){
			throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
		}
		if(loadFactor <= 0){
			throw new IllegalArgumentException("Illegal Load: " + loadFactor);
		}
		if(initialCapacity == 0){
			initialCapacity = 1;
		}
		this.loadFactor = loadFactor;
		table = new HashEntry[initialCapacity];
		// The default 20 buckets at load 0.75 give a threshold of 15.
		threshold = (int)(initialCapacity * loadFactor);
	}
	
	public Object put(int hash, Object value){
		HashEntry tab[] = table;
		// Clearing the sign bit keeps the index non-negative: hash -1 becomes 2147483647, which is
		// bucket 7 of 20.
		int index = (hash & 0x7FFFFFFF) % tab.length;
		HashEntry e = tab[index];
		
		for(;e != null; e = e.next) {
			if(e.hash == hash) {
				Object old = e.value;
				e.value = value;
				return old;
			}
		}
		if (count >= threshold){
			rehash();
			// The table was just replaced, so the bucket index is recomputed against the new
			// length.
			tab = table;
			index = (hash & 0x7FFFFFFF) % tab.length;
		}
		tab[index] = new HashEntry(hash, hash, value, tab[index]);
		++count;
		return null;
	}
	protected void rehash(){
		int oldCapacity = table.length;
		HashEntry oldTable[] = table;
		// 20 buckets grow to 41, with threshold 30.
		int newCapacity = (oldCapacity * 2) + 1;
		HashEntry newTable[] = new HashEntry[newCapacity];
		threshold = (int)(newCapacity * loadFactor);
		table = newTable;
		HashEntry old = null, e = null;
		for(int i = oldCapacity; i-- > 0; ) {
			for(old = oldTable[i]; old != null; ) {
				e = old;
				old = old.next;
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}
}
