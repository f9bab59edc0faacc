/*
 * Direction of a swipe gesture, with None meaning no swipe.
 */
package app.quiz;

public enum SwipeDirection {
	None,
	
	Left,
	
	Right;
}
