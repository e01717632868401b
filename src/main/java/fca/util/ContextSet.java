package fca.util;

import fca.core.ContextEntity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An ordered set of objects or attributes of a context. The iteration order
 * is the index order of the incidence relation. Equality is the set equality
 * of the entities themselves.
 */
public class ContextSet extends LinkedHashSet<ContextEntity> {

	private static final long serialVersionUID = 1L;

	// Object set (false) || Attribute set (true)
	private boolean _isAttribute;
	
	
	public ContextSet() {
		super();
	}
	
	
	public ContextSet( boolean isAttribute ) {
		this();
		setAsAttribute( isAttribute );
	}
	
	
	public ContextSet( ContextEntity g ) {
		this();
		add( g );
	}
	
	
	/**
	 * Adds an entity; the set takes the kind of the entity.
	 */
	@Override
	public boolean add( ContextEntity g ) {
		setAsAttribute( g.isAttribute() );
		return super.add( g );
	}
	
	
	public boolean isAttribute() {
		return _isAttribute;
	}
	
	
	public void setAsAttribute( boolean isAttribute ) {
		_isAttribute = isAttribute;
	}
	
	
	/**
	 * @return Position of the entity with the given name, or -1.
	 */
	public int indexOfName( String name ) {
		int i = 0;
		
		for ( ContextEntity g : this ) {
			if ( g.getName().equals( name ) )
				return i;
			i++;
		}
		
		return -1;
	}
	
	
	public ContextEntity getByIndex( int i ) {
		int k = 0;
		
		for ( ContextEntity g : this ) {
			if ( k == i )
				return g;
			k++;
		}
		
		throw new IndexOutOfBoundsException( "Index: " + i + ", Size: " + size() );
	}
	
	
	/**
	 * @return The entity with the given name, or null.
	 */
	public ContextEntity getByName( String name ) {
		int i = indexOfName( name );
		
		return i == -1 ? null : getByIndex( i );
	}
	
	
	/**
	 * @return Length of the longest name, 0 for the empty set.
	 */
	public int maxLenEntry() {
		int max = 0;
		
		for ( ContextEntity g : this )
			max = Math.max( max, g.getName().length() );
		
		return max;
	}
	
	
	/**
	 * @param ref Reference set.
	 * @return One character per entity of ref, in its order: "1" where this set holds an entity of that name, "0" otherwise.
	 */
	public String getBitSequence( ContextSet ref ) {
		StringBuilder s = new StringBuilder();
		
		for ( ContextEntity g : ref )
			s.append( indexOfName( g.getName() ) == -1 ? "0" : "1" );
		
		return s.toString();
	}
	
	
	/**
	 * @return The entities of s as a set of the given kind.
	 */
	public static ContextSet cast( Set<ContextEntity> s, boolean isAttribute ) {
		ContextSet c = new ContextSet();
		
		c.addAll( s );
		c.setAsAttribute( isAttribute );
		
		return c;
	}
	
	
	/**
	 * @return New entities with the same names, of the other kind.
	 */
	public ContextSet dual() {
		ContextSet d = new ContextSet( !_isAttribute );
		
		for ( ContextEntity g : this )
			d.add( new ContextEntity( g.getName(), !_isAttribute ) );
		
		return d;
	}
}
