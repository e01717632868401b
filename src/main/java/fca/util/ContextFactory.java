/*
 * Static builders for contexts. createMergingContext crosses the objects of two contexts into pair
 * names, builds a psi relation and an nsqgeq relation over those pairs, and joins them with an
 * all-ones block by append and suspend. combineContexts lays four contexts out as a 2×2 block
 * matrix. full and random build an all-ones context and a random one. Pair names "(a,b)" are
 * parsed by position, and both components are looked up in the reference contexts' object lists.
 */
package fca.util;

import fca.core.Context;
import fca.core.ContextEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ContextFactory {
	/**
	 * Lists every ordered pair with G1 in the outer loop, giving |G1|·|G2| arrays in G1-then-G2
	 * order.
	 */
	private static ArrayList<ContextEntity[]> getProducts( ContextSet G1, ContextSet G2 ) {
		ArrayList<ContextEntity[]> product = new ArrayList<ContextEntity[]>();

		ContextEntity entity1, entity2;
		
		for( Iterator<ContextEntity> itG1 = G1.iterator(); itG1.hasNext(); ) {
			entity1 = itG1.next();		

			for( Iterator<ContextEntity> itG2 = G2.iterator(); itG2.hasNext(); ) {
				entity2 = itG2.next();
				
				ContextEntity[] s = new ContextEntity[] { entity1, entity2 };
				product.add( s );
			}
		}
		
		return product;
	}

	
	/**
	 * Builds the psi-relation between the pairs in Gp and the pairs in Mp,
	 * comparing the first components in ref1 and the second components in ref2.
	 * 
	 * @param Gp
	 * @param Mp
	 * @param ref1
	 * @param ref2
	 * @param proper
	 * @return
	 */
	public static Context createPsiContext( ContextSet Gp, ContextSet Mp, Context ref1, Context ref2, boolean proper ) {
		// A cell is 1 when two conditions hold. First: q1 is neither smaller than nor equal to q2,
		// or p1 is smaller than p2 (or equal when not proper). Second: p1 is neither greater than
		// nor equal to p2, or q1 is greater than q2 (or equal when not proper). With all
		// components equal, proper gives 0 and non-proper gives 1.
		double[][] Ipsi = new double[ Gp.size() ][ Mp.size() ];

		for ( ContextEntity g : Gp ) {
			for ( ContextEntity m : Mp ) {
				// substring(1, …) and length() - 1 rely on every name starting with "(" and ending
				// with ")".
				ContextEntity p1 = ref1.getObjects().getByIndex( ref1.getObjects().indexOfName( g.getName().substring( 1, g.getName().indexOf( "," ) ) ) );
				ContextEntity q1 = ref2.getObjects().getByIndex( ref2.getObjects().indexOfName( g.getName().substring( g.getName().indexOf( "," ) + 1, g.getName().length() - 1 ) ) );
				ContextEntity p2 = ref1.getObjects().getByIndex( ref1.getObjects().indexOfName( m.getName().substring( 1, m.getName().indexOf( "," ) ) ) );
				ContextEntity q2 = ref2.getObjects().getByIndex( ref2.getObjects().indexOfName( m.getName().substring( m.getName().indexOf( "," ) + 1, m.getName().length() - 1 ) ) );

				int v = ref2.compare( q1, q2 );
				boolean fp = ( v ==  Context.ENTITY_IS_SMALLER || v ==  Context.ENTITY_IS_EQUAL );

				v = ref1.compare( p1, p2 );
				boolean fc = ( v == Context.ENTITY_IS_SMALLER || !proper && v == Context.ENTITY_IS_EQUAL );
				
				v = ref1.compare( p1, p2 );
				boolean sp = ( v == Context.ENTITY_IS_GREATER || v == Context.ENTITY_IS_EQUAL );

				v = ref2.compare( q1, q2 );
				boolean sc = ( v == Context.ENTITY_IS_GREATER || !proper && v == Context.ENTITY_IS_EQUAL );
				
				boolean first = !fp || ( fp && fc );
				boolean second = !sp || ( sp && sc );

				if ( first && second )
					Ipsi[ Gp.indexOfName( g.getName() ) ][ Mp.indexOfName( m.getName() ) ] = 1;
			}
		}
		
		return new Context( Gp, Mp.isAttribute() ? Mp : Mp.dual(), Ipsi );
	}

	
	/**
	 * A cell is 1 when comparing p1 with p2 gives anything other than GREATER or EQUAL, or
	 * comparing q1 with q2 gives anything other than SMALLER or EQUAL. Equal pairs therefore get
	 * 0.
	 */
	public static Context createNsqgeqContext( ContextSet Gp, ContextSet Mp, Context ref1, Context ref2 ) {
		double[][] Insqgeq = new double[ Gp.size() ][ Mp.size() ];
		
		for ( ContextEntity g : Gp ) {
			for ( ContextEntity m : Mp ) {
				ContextEntity p1 = ref1.getObjects().getByIndex( ref1.getObjects().indexOfName( g.getName().substring( 1, g.getName().indexOf( "," ) ) ) );
				ContextEntity q1 = ref2.getObjects().getByIndex( ref2.getObjects().indexOfName( g.getName().substring( g.getName().indexOf( "," ) + 1, g.getName().length() - 1 ) ) );
				ContextEntity p2 = ref1.getObjects().getByIndex( ref1.getObjects().indexOfName( m.getName().substring( 1, m.getName().indexOf( "," ) ) ) );
				ContextEntity q2 = ref2.getObjects().getByIndex( ref2.getObjects().indexOfName( m.getName().substring( m.getName().indexOf( "," ) + 1, m.getName().length() - 1 ) ) );

				int v = ref1.compare( p1, p2 );
				boolean f = ( v != Context.ENTITY_IS_GREATER && v != Context.ENTITY_IS_EQUAL );

				v = ref2.compare( q1, q2 );
				boolean s = ( v != Context.ENTITY_IS_SMALLER && v != Context.ENTITY_IS_EQUAL );
				
				if ( f || s )
					Insqgeq[ Gp.indexOfName( g.getName() ) ][ Mp.indexOfName( m.getName() ) ] = 1;
			}
		}

		return new Context( Gp, Mp.isAttribute() ? Mp : Mp.dual(), Insqgeq );
	}

	
	public static Context createMergingContext( Context c1, Context c2, boolean proper ) {
		ContextSet Gp = new ContextSet();
		
		// make Gp
		for ( ContextEntity g : c1.getObjects() ) {
			for ( ContextEntity h : c2.getObjects() ) {
				Gp.add( new ContextEntity( "(" + g.getName() + "," + h.getName() + ")", false ) );
			}
		}
		
		// Gp serves as both objects and attributes, so sqn, psi and the all-ones block are all
		// square |Gp|×|Gp| and can be joined edge to edge.
		Context sqn = createNsqgeqContext( Gp, Gp, c1, c2 );
		Context psi = createPsiContext( Gp, Gp, c1, c2, proper );

		Context cu = psi.append( sqn );
		Context cl = sqn.append( full( Gp, Gp ) );
		
		return cu.suspend( cl );
	}

	
	/**
	 * c1's objects and attributes keep their names. c3's objects and c2's attributes get square
	 * brackets so they differ from c1's names. The matrix rows and columns follow that order: c1,
	 * then c3 for objects, and c1, then c2 for attributes.
	 */
	public static Context combineContexts( Context c1, Context c2, Context c3, Context c4 ) {
		ContextSet GG = new ContextSet( false );
		
		GG.addAll( c1.getObjects() );
		
		for ( ContextEntity g : c3.getObjects() ) {
			String s = g.getName();
			s = s.replace( "(", "[" );
			s = s.replace( ")", "]" );
			
			GG.add( new ContextEntity( s, false ) );
		}
	
		ContextSet MM = new ContextSet( true );
		
		MM.addAll( c1.getAttributes() );
			
		for ( ContextEntity m : c2.getAttributes() ) {
			String s = m.getName();
			s = s.replace( "(", "[" );
			s = s.replace( ")", "]" );
			
			MM.add( new ContextEntity( s, true ) );
		}
		
		double[][] II = new double[ GG.size() ][ MM.size() ];
		
		for ( int i = 0; i < c1.getObjects().size(); i++ )
			for ( int j = 0; j < c1.getAttributes().size(); j++ )
				II[ i ][ j ] = c1.getEntry( i, j );

		for ( int i = 0; i < c2.getObjects().size(); i++ )
			for ( int j = 0; j < c2.getAttributes().size(); j++ )
				II[ i ][ c1.getAttributes().size() + j ] = c2.getEntry( i, j );

		for ( int i = 0; i < c3.getObjects().size(); i++ )
			for ( int j = 0; j < c3.getAttributes().size(); j++ )
				II[ c1.getObjects().size() + i ][ j ] = c3.getEntry( i, j );
		
		// c4 is offset by c1's size in both directions. With a 2×3 c1, c4's entry (0,1) goes to
		// II[2][4].
		for ( int i = 0; i < c4.getObjects().size(); i++ )
			for ( int j = 0; j < c4.getAttributes().size(); j++ )
				II[ c1.getObjects().size() + i ][ c1.getAttributes().size() + j ] = c4.getEntry( i, j );
		
		return new Context( GG, MM, II );
	}
	
	
	public static Context full( ContextSet G, ContextSet M ) {
		double[][] I = new double[ G.size() ][ M.size() ];
		
		for ( int i = 0; i < G.size(); i++ )
			for ( int j = 0; j < M.size(); j++ )
				I[ i ][ j ] = 1;
		
		// All entries are 1. M is passed through dual() whenever isAttribute() is false, as in the
		// other builders.
		return new Context( G, M.isAttribute() ? M : M.dual(), I );
	}
	
	
	public static Context random( int m, int n ) {
		ContextSet G = new ContextSet();
		ContextSet M = new ContextSet();
		Random rand = new Random();
		
		double[][] I = new double[ m ][ n ];
		
		// Attributes are added only during the first object's pass, so m = 0 leaves M empty while
		// the matrix still has n columns per row.
		for ( int i = 0; i < m; i++ ) {
			G.add( new ContextEntity( "g" + ( i + 1 ), false ) );
			
			for ( int j = 0; j < n; j++ ) {
				if ( i == 0 )
					M.add( new ContextEntity( "m" + ( j + 1 ), true ) );
				
				I[ i ][ j ] = rand.nextInt( 2 );
			}
		}
		
		return new Context( G, M, I );
	}
}
