package DE.zenlara.followme.useraccess;

public class MimeType implements java.io.Serializable
{
  /** This is usually the Mime Type such as text/plain.
   */
  public String type;
  
  /** Empty constructor
   */
  public MimeType()
  {
  }


  public MimeType(String type)
  {
      this.type=type;
  }
  public String toString() {
    return type;
  }
    /**
     * return whether other type is equivalent to this one
     * @invariant (this.equals(type)) == (type.equals(this))
     */
    public boolean equals(MimeType type) {
        // Takes a MimeType, so it overloads equals(Object) rather than replacing it. Throws if
        // this type is null.
        return this.type.equals(type.toString());
    }

    /**
     * Shared constants. type is public, so changing it affects every user.
     */
    public static final MimeType textMimeType = new MimeType("text/plain"); 
    public static final MimeType xmlMimeType = new MimeType("text/xml"); 
    public static final MimeType htmlMimeType = new MimeType("text/html"); 
    public static final MimeType gifMimeType = new MimeType("image/gif"); 
    public static final MimeType jpegMimeType = new MimeType("image/jpeg"); 
}
