/*
 * Runs experiments on formal contexts: main prints the concept count of a merging context and then
 * a small random context with its concepts. initMergeTest picks two context files and a proper
 * flag and hands them to mergeTest. mergeTest builds pair-named entities "(a,b)", reads a
 * preconcept X, Y from standard input until one is accepted, and derives an interval context from
 * closures and psi-derivations of X and Y. It then writes one plan file per concept of that
 * interval. Pair names are split back at "(", "," and ")", so entity names must not contain those
 * characters.
 */
package fca.test;

import fca.core.Context;
import fca.core.ContextEntity;
import fca.util.BondGenerator;
import fca.util.ContextFactory;
import fca.util.ContextSet;
import fca.util.SetOperations;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TestArea {

	public static void main( String[] args ) {
		Context c1 = new Context( "S:/Java/net.core.editor.custom/example_base.cex" );
		Context c2 = new Context( "S:/Java/net.core.editor.custom/example_role.cex" );
	
		// With proper set to false, the psi relation built inside also accepts pairs whose
		// components compare as equal.
		Context merge = ContextFactory.createMergingContext( c1, c2, false );
		
		System.out.println( merge.numberOfConcepts() );
		
		// Five objects g1..g5 and three attributes m1..m3, each entry drawn as 0 or 1, so the
		// output differs from run to run.
		Context c = ContextFactory.random( 5, 3 );
		
		System.out.println( c );
		System.out.println( c.concepts( false ) );
	}

	
	public static void initMergeTest( String[] args ) {
		boolean proper = true;
		
		// load context arguments from command line
		Context egg;
		Context coffee;
		
		// With fewer than two arguments the defaults egg.csv and coffee.csv are read. Only an
		// exact "true" in the third argument keeps proper on; any other text turns it off, and
		// with just two arguments proper stays true.
		if ( args.length < 2 ) {
			egg = new Context( "egg.csv" );
			coffee = new Context( "coffee.csv" );
		} else {
			egg = new Context( args[0] );
			coffee = new Context( args[1] );
			
			if ( args.length > 2 ) {
				proper = args[2].equals( "true" );
			}
		}
		
		mergeTest( egg, coffee, proper );
	}
	
	
	public static void mergeTest( Context egg, Context coffee, boolean proper ) {
		Context eggfee = ContextFactory.createMergingContext( egg, coffee, proper );
		
		// The merging context is written out before anything is read from the user, so
		// mergings.cex exists even if the interactive loop never ends.
		eggfee.printToCEX( "mergings.cex" );
		
		/* define GG and MM */
		ContextSet GG = new ContextSet();
		
		// One object for every ordered pair of an egg object and a coffee object; 3 and 4 objects
		// give 12 pairs. Objects are created with the false flag and attributes with true, as in
		// MM below.
		for ( ContextEntity g : egg.getObjects() ) {
			for ( ContextEntity h : coffee.getObjects() ) {
				GG.add( new ContextEntity( "(" + g.getName() + "," + h.getName() + ")", false ) );
			}
		}
		
		ContextSet MM = new ContextSet();
		
		for ( ContextEntity m : egg.getAttributes() ) {
			for ( ContextEntity n : coffee.getAttributes() ) {
				MM.add( new ContextEntity( "(" + m.getName() + "," + n.getName() + ")", true ) );
			}
		}

		/* init preconcepts */
		ContextSet X = null;
		ContextSet Y = null;
		
		// GG is used as objects and MM as attributes. isPreConcept tests the user's X and Y
		// against this context, and the psi-derivations at the end are taken in it.
		Context eggfee_psi = ContextFactory.createPsiContext( GG, MM, egg, coffee, proper );
		
		eggfee_psi.printToCEX( "eggfee_psi.cex" );
		
		/* incidence of (p1,q1) and (p2,q2): p1' contains p2' and q2' contains q1' */
		double[][] II = new double[ GG.size() ][ MM.size() ];
		
		for ( ContextEntity g : GG ) {
			for ( ContextEntity m : MM ) {
				String p1 = g.getName().substring( g.getName().indexOf( "(" ) + 1, g.getName().indexOf( "," ) );
				String q1 = g.getName().substring( g.getName().indexOf( "," ) + 1, g.getName().indexOf( ")" ) );
				String p2 = m.getName().substring( m.getName().indexOf( "(" ) + 1, m.getName().indexOf( "," ) );
				String q2 = m.getName().substring( m.getName().indexOf( "," ) + 1, m.getName().indexOf( ")" ) );
				
				boolean v1 = egg.derivation( egg.getObjects().getByName( p1 ) ).containsAll( egg.derivation( egg.getObjects().getByName( p2 ) ) );
				boolean v2 = coffee.derivation( coffee.getObjects().getByName( q2 ) ).containsAll( coffee.derivation( coffee.getObjects().getByName( q1 ) ) );
				
				if ( v1 && v2 ) {
					// Cells are located by name, so the pair names in GG and MM must be unique for
					// each cell to land at its own position.
					II[ GG.indexOfName( g.getName() ) ][ MM.indexOfName( m.getName() ) ] = 1.0;
				}
			}
		}

		Context PQ = new Context( GG, MM, II );
		// Only this contraordinal scale is used afterwards, to close X and Y; PQ itself is just
		// written to eggfee.cex.
		Context PQ_cos = PQ.contraordinalScale();
		
		PQ.printToCEX( "eggfee.cex" );
		
		try {
			// Repeats until the two entered sets pass isPreConcept. Closing the reader on success
			// also closes System.in, because closing a BufferedReader closes the stream it wraps.
			while( true ) {
				BufferedReader reader = new BufferedReader( new InputStreamReader( System.in ) );
				
				/* define preconcept */
				X = new ContextSet( false );
				Y = new ContextSet( true );
				
				for ( ContextEntity g : GG ) {
					System.out.print( GG.indexOfName( g.getName() ) + ": " + g + "; " );
				}
				
				System.out.println();
				System.out.println( "X = (Enter comma-separated numbers between 0 and " + ( GG.size() - 1 ) + ")" );
				
				// An empty line leaves X empty. Otherwise each comma-separated token is parsed as
				// an index, so "0,2" picks entries 0 and 2. A non-numeric token throws
				// NumberFormatException, which the IOException handler does not catch.
				String s = reader.readLine();

				if ( !s.equals( "" ) ) {
					String[] indX = s.split( "," );
					
					for ( String t : indX ) {
						X.add( eggfee.getObjects().getByIndex( Integer.parseInt( t ) ) );
					}
				}
		
				for ( ContextEntity m : MM ) {
					System.out.print( MM.indexOfName( m.getName() ) + ": " + m + "; " );
				}
				
				System.out.println();
				System.out.println( "Y = (Enter comma-separated numbers between 0 and " + ( MM.size() - 1 ) + ")" );
				
				s = reader.readLine();
				
				if ( !s.equals( "" ) ) {
					String[] indY = s.split( "," );
					
					for ( String t : indY ) {
						Y.add( eggfee.getAttributes().getByIndex( Integer.parseInt( t ) ) );
					}
				}
		
				// test if X and Y can be pre-concept
				if ( isPreConcept( eggfee_psi, X, Y ) ) {
					reader.close();
					
					break;
				}
				
				System.out.println( "X and Y do not form a preconcept." );
			}
		} catch ( IOException e ) {
			e.printStackTrace();
		}

		// X and Y are closed in the contraordinal scale but derived in the psi context. The two
		// differences keep only the derived pairs that are not already in the closure of the other
		// set.
		ContextSet Xd = PQ_cos.closure( X );
		ContextSet Yd = PQ_cos.closure( Y );
		
		ContextSet Xpsi = eggfee_psi.derivation( X );
		ContextSet Ypsi = eggfee_psi.derivation( Y );

		ContextSet XpsiYd = SetOperations.difference( Xpsi, Yd );
		ContextSet YpsiXd = SetOperations.difference( Ypsi, Xd );

		System.out.println();
		
		/* init interval */
		Context c1 = ContextFactory.createPsiContext( YpsiXd, XpsiYd, egg, coffee, proper );
		Context c2 = ContextFactory.createNsqgeqContext( YpsiXd, YpsiXd, egg, coffee );
		Context c3 = ContextFactory.createNsqgeqContext( XpsiYd, XpsiYd, egg, coffee );
		Context c4 = ContextFactory.full( XpsiYd, YpsiXd );
		
		// The interval context has c1 top-left, c2 top-right, c3 bottom-left and c4 bottom-right,
		// with c3's objects and c2's attributes renamed to square brackets.
		Context CC = ContextFactory.combineContexts( c1, c2, c3, c4 );
		CC.printToCEX( "interval.cex" );

		/* every concept of the interval context corresponds to one merging */
		System.out.println( "There are " + CC.numberOfConcepts() + ( proper ? " proper" : "" ) + " mergings, satisfying the given constraints." );
		System.out.println();
		
		int n = 1;
		
		// Each concept yields one plan. R starts from every pair in Xd, and S starts from every
		// pair in Yd.
		for ( ContextSet c : CC.concepts( false ) ) {
			//
			// R
			//
			double[][] IR = new double[ egg.getObjects().size() ][ coffee.getAttributes().size() ];
			
			for ( ContextEntity ce : Xd ) {
				String g = ce.getName().substring( ce.getName().indexOf( "(" ) + 1, ce.getName().indexOf( "," ) ) ;
				String m = ce.getName().substring( ce.getName().indexOf( "," ) + 1, ce.getName().indexOf( ")" ) ) ;
				
				IR[ egg.getObjects().indexOfName( g ) ][ coffee.getAttributes().indexOfName( m ) ] = 1;
			}
			
			// The parenthesis test skips the entities that combineContexts renamed to square
			// brackets, so only the c1 part of the concept adds pairs to R.
			for ( ContextEntity ce : c ) {
				if ( ce.getName().contains( "(" ) && ce.getName().contains( ")" ) ) {
					String g = ce.getName().substring( ce.getName().indexOf( "(" ) + 1, ce.getName().indexOf( "," ) ) ;
					String m = ce.getName().substring( ce.getName().indexOf( "," ) + 1, ce.getName().indexOf( ")" ) ) ;
					
					IR[ egg.getObjects().indexOfName( g ) ][ coffee.getAttributes().indexOfName( m ) ] = 1;
				}
			}
			
			Context R = new Context( egg.getObjects(), coffee.getAttributes(), IR );

			//
			// S
			//
			double[][] IS = new double[ coffee.getObjects().size() ][ egg.getAttributes().size() ];
		
			for ( ContextEntity ce : Yd ) {
				String g = ce.getName().substring( ce.getName().indexOf( "(" ) + 1, ce.getName().indexOf( "," ) ) ;
				String m = ce.getName().substring( ce.getName().indexOf( "," ) + 1, ce.getName().indexOf( ")" ) ) ;
				
				// S runs from coffee objects to egg attributes, so the pair's second component
				// picks the row and the first component picks the column.
				IS[ coffee.getObjects().indexOfName( m ) ][ egg.getAttributes().indexOfName( g ) ] = 1;
			}
			
			for ( ContextEntity ce : CC.derivation( c ) ) {
				if ( ce.getName().contains( "(" ) && ce.getName().contains( ")" ) ) {
					String g = ce.getName().substring( ce.getName().indexOf( "(" ) + 1, ce.getName().indexOf( "," ) ) ;
					String m = ce.getName().substring( ce.getName().indexOf( "," ) + 1, ce.getName().indexOf( ")" ) ) ;
					
					IS[ coffee.getObjects().indexOfName( m ) ][ egg.getAttributes().indexOfName( g ) ] = 1;
				}
			}

			Context S = new Context( coffee.getObjects(), egg.getAttributes(), IS );

			// The plan is the block context [[egg, R], [S, coffee]], written as Plan_1.cex,
			// Plan_2.cex and so on in concept order.
			Context pl = ContextFactory.combineContexts( egg, R, S, coffee );
			pl.printToCEX( "Plan_" + n + ".cex" );
			
			n++;
		}
	}
	
	
	/**
	 * Returns true only when every element of A has a nonzero entry with every element of B in K;
	 * an empty A or B gives true. On the first zero for an object the loop jumps to the next
	 * object, so var cannot turn back to true.
	 */
	private static boolean isPreConcept( Context K, ContextSet A, ContextSet B ) {
		boolean var = true;
		
		l1: for ( ContextEntity g : A ) {
			for ( ContextEntity m : B ) {
				if ( K.getEntry( g, m ) == 0 ) {
					var = false;

					continue l1;
				}
			}
		}

		return var;
	}


	/**
	 * Builds two fixed three-element contexts and prints every relation BondGenerator derives
	 * between them. K1 relates p1 to p2 and p3 and p2 to p3; K2 relates q2 to q1 and q3 to q1 and
	 * q2.
	 */
	public static void bondTest() {
		ContextSet G1 = new ContextSet();
		ContextSet M1 = new ContextSet();
		
		for ( int i = 0; i < 3; i++ ) {
			G1.add( new ContextEntity( "p" + ( i + 1 ), false ) );
			M1.add( new ContextEntity( "p" + ( i + 1 ), true ) );
		}
		
		//
		// K1
		//
		double[][] I1 = new double[ G1.size() ][ M1.size() ];
		I1[0][1] = 1;
		I1[0][2] = 1;
		I1[1][2] = 1;
		
		Context K1 = new Context( G1, M1, I1 );

		ContextSet G2 = new ContextSet();
		ContextSet M2 = new ContextSet();

		for ( int i = 0; i < 3; i++ ) {
			G2.add( new ContextEntity( "q" + ( i + 1 ), false ) );
			M2.add( new ContextEntity( "q" + ( i + 1 ), true ) );
		}
		
		//
		// K2
		//
		double[][] I2 = new double[ G1.size() ][ M1.size() ];
		I2[1][0] = 1;
		I2[2][0] = 1;
		I2[2][1] = 1;
		
		Context K2 = new Context( G2, M2, I2 );
		
		System.out.println( K1 );
		System.out.println( K2 );
		System.out.println( "--" );
		
		BondGenerator BG = new BondGenerator( K1, K2 );
		
		BG.listBonds();
	}
}
