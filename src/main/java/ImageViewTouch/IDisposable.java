/*
 * Marks objects that can be told to dispose of themselves.
 */
package ImageViewTouch;

public interface IDisposable {

	void dispose ();

}
