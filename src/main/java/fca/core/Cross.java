package fca.core;

/**
 * A cross between an object and an attribute.
 * 
 */
public class Cross {

	//ContextEntity object
	private ContextEntity _g;
	//ContextEntity attribute
	private ContextEntity _m;
	
	public Cross(){}
	public Cross(ContextEntity g, ContextEntity m){
		this();
		if(!g.isAttribute() && m.isAttribute()){
			this._g = g;
			this._m = m;
		}
	}
	public Cross(Cross gm){
		this(gm.getObject(), gm.getAttribute());
	}
	
	//Attribute getters and setters.
	//ContextEntity object.
	public ContextEntity getObject(){
		return this._g;
	}
	//ContextEntity attribute
	public ContextEntity getAttribute(){
		return this._m;
	}
	
	//Object.
	public void setObject(ContextEntity g){
		this._g = g;
	}
	//Attribute
	public void setAttribute(ContextEntity m){
		this._m = m;
	}
	
	//Checks whether two crosses are equal.
	//Param: Cross c
	//Return: boolean
	public boolean equals(Cross c){
		if((this._g.equals(c.getObject()) && this._m.equals(c.getAttribute())) || this == c){
			return true;
		}
		return false;
	}
	
	//ToString method.
	//Return: (object, attribute) pair
	@Override
	public String toString(){
		return new StringBuilder("(").append(this._g.toString()).append(",").append(this._m.toString()).append(")").toString();
	}
}
