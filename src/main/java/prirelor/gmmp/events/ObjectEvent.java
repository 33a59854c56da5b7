package prirelor.gmmp.events;

import de.greenrobot.event.EventBus;

/**
 * An eventbus for any kind of object, along with an integer type signifier
 * for the handler
 */
public class ObjectEvent
{
	private int code;
	private Object payload;
	
	/**
	 * The payload stays null with this constructor; handlers tell events apart by code.
	 */
	public ObjectEvent(int code)
	{
		this.code = code;
	}
	
	public ObjectEvent(int code, Object object)
	{
		this.code = code;
		this.payload = object;
	}

	public int getCode() {
		return code;
	}

	public Object getPayload() {
		return payload;
	}
	
	public static void post(int code)
	{
		EventBus.getDefault().post(new ObjectEvent(code));
	}
	
	public static void post(int code, Object object)
	{
		EventBus.getDefault().post(new ObjectEvent(code, object));
	}
}
