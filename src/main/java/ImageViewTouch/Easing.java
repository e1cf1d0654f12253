/*
 * Easing curves giving a value at time t of duration d.
 */
package ImageViewTouch;

public interface Easing {

	double easeOut(double t, double b, double c, double d);
	double easeIn(double t, double b, double c, double d);
	double easeInOut(double t, double b, double c, double d);

}
