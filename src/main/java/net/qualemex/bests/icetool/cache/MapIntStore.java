/*
 * Keeps string-to-int pairs in a HashMap and also records each key under its int value in an
 * IntHashTable; lookup gives -1 for absent keys.
 */
package net.qualemex.bests.icetool.cache;

import java.util.HashMap;
import java.util.Map;

class MapIntStore implements IntStore{
	
	private Map map = new HashMap();
	private IntHashTable index = new IntHashTable();
	@Override
	public int lookup(String k){
		Object v = map.get(k);
		return (v == null) ? (-1) : ((Integer) v).intValue();
	}
	@Override
	public void store(String k, int v){
		map.put(k, new Integer(v));
		index.put(v, k);
	}
}
