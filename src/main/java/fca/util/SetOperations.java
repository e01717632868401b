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
		ContextSet C = new ContextSet( A.isAttribute() );
		
		for ( ContextEntity g : A ) {
			if ( B.indexOfName( g.getName() ) != -1 )
				C.add( g );
		}
		
		return C;
	}
	
	
	/**
	 * @return The entities of A whose name is not in B.
	 */
	public static ContextSet difference( ContextSet A, ContextSet B ) {
		ContextSet C = new ContextSet( A.isAttribute() );
		
		for ( ContextEntity g : A ) {
			if ( B.indexOfName( g.getName() ) == -1 )
				C.add( g );
		}
		
		return C;
	}
	
	
	/**
	 * @return The entities of A but the one named as g.
	 */
	public static ContextSet difference( ContextSet A, ContextEntity g ) {
		return difference( A, new ContextSet( g ) );
	}
}
