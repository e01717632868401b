package fca.util;

import fca.core.ContextEntity;

/**
 * Set operations on context sets, comparing the entities by name.
 */
public class SetOperations {
	
	/**
	 * @return The entities of A whose name is in B, in the order of A.
	 */
	public static ContextSet meet( ContextSet A, ContextSet B ) {
		return select( A, B, true );
	}
	
	
	/**
	 * @return The entities of A whose name is not in B.
	 */
	public static ContextSet difference( ContextSet A, ContextSet B ) {
		return select( A, B, false );
	}
	
	
	/**
	 * @return The entities of A but the one named as g.
	 */
	public static ContextSet difference( ContextSet A, ContextEntity g ) {
		return difference( A, new ContextSet( g ) );
	}
	
	
	// The entities of A, in its order, whose name is in B (inB) or is not in B (!inB), as a set of A's kind.
	private static ContextSet select( ContextSet A, ContextSet B, boolean inB ) {
		ContextSet C = new ContextSet( A.isAttribute() );
		
		for ( ContextEntity g : A ) {
			if ( ( B.indexOfName( g.getName() ) != -1 ) == inB )
				C.add( g );
		}
		
		return C;
	}
}
