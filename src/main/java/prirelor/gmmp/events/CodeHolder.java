package prirelor.gmmp.events;

/**
 * An eventbus to hold an integer and has a getter
 */
public class CodeHolder
{	
	/**
	 * Fixed after construction; no post helper is defined here.
	 */
	private int code;	
	
	public CodeHolder(int code){
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
