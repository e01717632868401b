package fca.core;

/**
 * Context entity. An entity to a context
 * can be an object or an attribute, 
 * depending on the attribute flag given below.
 * 
 */
public class ContextEntity {

	//Human readable name of a context entity
	private String _name;
	
	//Attributes of ContextEntity.
	//Object (false) || Attribute (true)
	private boolean _isAttribute;
	
	//Constructors.
	public ContextEntity(){}
	public ContextEntity(String name, boolean isAttribute){
		this();
		this.setName(this.clearSpaces(name));
		this.setAsAttribute(isAttribute);
	}
	public ContextEntity(ContextEntity entity){
		this(entity.getName(), entity.isAttribute());
	}
	
	//Remove trailing spaces in a String
	//Param: String name
	//Return: String name
	private String clearSpaces(String name){
		while(name.endsWith(" ")){
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}
	
	//Attribute setters and getters.
	//Name.
	public void setName(String name){
		this._name = name;
	}
	public String getName(){
		return this._name;
	}
	//Attribute flag.
	public void setAsAttribute(boolean isAttribute){
		this._isAttribute = isAttribute;
	}
	public boolean isAttribute(){
		return this._isAttribute;
	}
	
	//ToString method.
	//Return: Context entity name
	@Override
	public String toString(){
		return this._name;
	}
}
