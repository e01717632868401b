/*
 * Enumerates the closed sets of a generating context built from two contexts and turns each into a
 * relation from the first context's objects to the second context's attributes, then prints,
 * counts or collects those relations. The two-argument constructor replaces both contexts by their
 * contraordinal scales and builds the generating context once into _gen. Every enumeration starts
 * at firstClosure(false) and calls nextClosure until it returns a set equal to its input, which
 * marks the last one. The no-argument constructor leaves all fields null, so the enumerating
 * methods need the two-argument form.
 */
package fca.util;

import fca.core.Context;
import fca.core.ContextEntity;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class BondGenerator {
	private Context _K1;
	private Context _K2;
	private Context _gen;
	
	
	public BondGenerator() {
	}
	
	
	public BondGenerator( Context K1, Context K2 ) {
		_K1 = K1.contraordinalScale();
		_K2 = K2.contraordinalScale();
		
		_gen = bondGeneratingContext();
	}
	

	/**
	 * Builds a new generating context from the stored scales on each call rather than returning
	 * _gen.
	 */
	public Context bondGeneratingContext() {
		return bondGeneratingContext( _K1, _K2 );
	}
	
	
	public void listBonds() {
		Context B = null;
		ContextSet actual = _gen.firstClosure( false );
		ContextSet next = null;
		
		// generate the first extent
		B = createBondFromExtent( _K1.getObjects(), _K2.getAttributes(), actual );
		
		System.out.println( B );
		// Prints whether the relation built from this extent passes isBond against the two scaled
		// contexts.
		System.out.println( B.isBond( _K1, _K2 ) );
		System.out.println();
		
		// now, create all other formal concepts
		while( !actual.equals( next = _gen.nextClosure( actual ) ) ) {
			actual = next;
			B = createBondFromExtent( _K1.getObjects(), _K2.getAttributes(), actual );
			
			System.out.println( B );
			System.out.println( B.isBond( _K1, _K2 ) );
			System.out.println();
		}
	}
	
	
	/**
	 * Starts at 1 for the first closure. If closures A and B are followed by nextClosure(B) equal
	 * to B, the count is 2.
	 */
	public int countBonds() {
		ContextSet actual = _gen.firstClosure( false );
		ContextSet next = null;
		int cnt = 1;
		
		while( !actual.equals( next = _gen.nextClosure( actual ) ) ) {
			actual = next;
			cnt++;
		}
		
		return cnt;
	}
	
	
	public Set<ContextSet> getExtents() {
		// A LinkedHashSet keeps the extents in generation order and keeps only one copy of any
		// repeated extent.
		Set<ContextSet> exts = new LinkedHashSet<ContextSet>();

		ContextSet actual = _gen.firstClosure( false );
		ContextSet next = null;
		
		exts.add( actual );
		
		while( !actual.equals( next = _gen.nextClosure( actual ) ) ) {
			actual = next;
			
			exts.add( actual );
		}
		
		return exts;
	}
	
	
	/**
	 * A null prev yields the bond from the first closure. Otherwise every incidence (g,m) of prev
	 * is encoded as a pair entity, and nextClosure of that set gives the next bond, so prev's
	 * object and attribute names must match those of the scaled contexts.
	 */
	public Context nextBond( Context prev ) {
		Context c = null;
		
		if ( prev == null || c != null && c.isEmpty() ) {
			// bonds are not yet generated, thus we generate the first one
			c = createBondFromExtent( _K1.getObjects(), _K2.getAttributes(), _gen.firstClosure( false ) );
		} else {
			// bonds already generated, thus we generate the next one
			ContextSet cl = new ContextSet();

			for ( ContextEntity g : prev.getObjects() ) {
				for( ContextEntity m : prev.getAttributes() ) {
					if ( prev.getEntry( g, m ) == 1 ) {
						cl.add( new ContextEntity( "(" + g.getName() + "," + m.getName() + ")", false ) );
					}
				}
			}
			
			c = createBondFromExtent( _K1.getObjects(), _K2.getAttributes(), _gen.nextClosure( cl ) );
		}
		
		return c;
	}
	
	
	/**
	 * Each extent element named "(g,m)" sets the cell of object g in G and attribute m in M to 1;
	 * all other cells stay 0.
	 */
	private Context createBondFromExtent( ContextSet G, ContextSet M, ContextSet ex ) {
		double[][] I = new double[ G.size() ][ M.size() ];
		
		for ( ContextEntity e : ex ) {
			String s = e.getName();
			
			int i = G.indexOfName( s.substring( s.indexOf( "(" ) + 1, s.indexOf( "," ) ) );
			int j = M.indexOfName( s.substring( s.indexOf( "," ) + 1, s.indexOf( ")" ) ) );
			I[ i ][ j ] = 1;
		}
		
		return new Context( G, M, I );
	}

	
	/**
	 * Objects are the pairs of K1 and K2 objects, and attributes are the pairs of K1 and K2
	 * attributes. A cell is set when K1 has the entry for the first components or K2's dual has
	 * the entry at (iq, jq). For example, a 0 in K1 and a 1 in the dual give a 1.
	 */
	private Context bondGeneratingContext( Context K1, Context K2 ) {
		ContextSet G = new ContextSet();
		
		for ( ContextEntity g1 : K1.getObjects() ) {
			for ( ContextEntity g2 : K2.getObjects() ) {
				G.add( new ContextEntity( "(" + g1.getName() + "," + g2.getName() + ")", false ) );
			}
		}
		
		ContextSet M = new ContextSet();

		for ( ContextEntity m1 : K1.getAttributes() ) {
			for ( ContextEntity m2 : K2.getAttributes() ) {
				M.add( new ContextEntity( "(" + m1.getName() + "," + m2.getName() + ")", true ) );
			}
		}

		double[][] I = new double[ G.size() ][ M.size() ];
		int ip, iq, jp, jq;
		
		ContextEntity g, m;
		
		for ( Iterator<ContextEntity> itG = G.iterator(); itG.hasNext(); ) {
			g = itG.next();
			
			for ( Iterator<ContextEntity> itM = M.iterator(); itM.hasNext(); ) {
				m = itM.next();
				
				ip = K1.getObjects().indexOfName( g.getName().substring( g.getName().indexOf( "(" ) + 1, g.getName().indexOf( "," ) ) );
				iq = K2.getObjects().indexOfName( g.getName().substring( g.getName().indexOf( "," ) + 1, g.getName().indexOf( ")" ) ) );
				jp = K1.getAttributes().indexOfName( m.getName().substring( m.getName().indexOf( "(" ) + 1, m.getName().indexOf( "," ) ) );
				jq = K2.getAttributes().indexOfName( m.getName().substring( m.getName().indexOf( "," ) + 1, m.getName().indexOf( ")" ) ) );
				
				if ( K1.getEntry( ip, jp ) == 1 || K2.dual().getEntry( iq, jq ) == 1 )
					I[ G.indexOfName( g.getName() ) ][ M.indexOfName( m.getName() ) ] = 1;
			}
		}
		
		return new Context( G, M, I );
	}
}
