/*
 * Cubic easing curves: each maps time t within duration d to a value that starts at b and ends at
 * b+c, e.g. easeOut at t=d/2 gives b+0.875c.
 */
package ImageViewTouch;

public class Cubic implements Easing {

	@Override
	public double easeOut(double t, double b, double c, double d) {
		return c * ((t = t / d - 1) * t * t + 1) + b;
	}

	@Override
	public double easeIn(double t, double b, double c, double d) {
		return c * (t /= d) * t * t + b;
	}

	@Override
	public double easeInOut(double t, double b, double c, double d) {
		if ((t /= d / 2) < 1)
			return c / 2 * t * t * t + b;
		return c / 2 * ((t -= 2) * t * t + 2) + b;
	}
}
